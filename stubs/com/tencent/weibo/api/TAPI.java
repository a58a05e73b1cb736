// Stand-in for the Tencent Weibo SDK: posting a text succeeds only for an OAuth that carries an
// access token and secret.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.utils.QHttpClient;

public class TAPI extends QHttpClient {
	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV1 oAuth, String format, String content, String clientIp) throws Exception {
		if (isEmpty(oAuth.getOauthToken()) || isEmpty(oAuth.getOauthTokenSecret())) {
			return "{\"ret\":3,\"msg\":\"check sign error\"}";
		}
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
