// Stand-in for the Sina Weibo SDK (share): makes the link to the Weibo app.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;

public class WeiboSDK {
	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI();
	}
}
