// Stand-in for the Sina Weibo SDK (sign-in): the app's key, redirect and scope.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo mInstance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}
}
