// Stand-in for the Tencent Weibo SDK: no Tencent server answers here, so the token requests hand
// the OAuth back with what the authorize screen put in it.
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV1Client {
	private static QHttpClient mClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return mClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		mClient = client;
	}

	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		return oAuth;
	}

	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		return oAuth;
	}
}
