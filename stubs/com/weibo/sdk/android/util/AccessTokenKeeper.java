// Stand-in for the Sina Weibo SDK (sign-in): keeps the access token in SharedPreferences.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(prefs(context).getString("token", ""));
		token.setExpiresTime(prefs(context).getLong("expiresTime", 0));
		return token;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
