// Stand-in for the WeChat SDK: registering keeps the app id in the "wxapi" preferences.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return context.getSharedPreferences("wxapi", Context.MODE_PRIVATE).edit()
						.putString("app_id", id).commit();
			}
		};
	}
}
