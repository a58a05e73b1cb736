// Stand-in for the Sina Weibo SDK (share): hands a message to the Weibo app's share screen by an
// intent; with no Weibo app installed nothing answers it and false is returned.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class IWeiboAPI {
	public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

	public boolean registerApp() {
		return true;
	}

	public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
		Intent intent = new Intent(ACTION_SHARE).putExtra("transaction", request.transaction);
		BaseMediaObject media = request.message.mediaObject;
		if (media instanceof TextObject) {
			intent.putExtra("text", ((TextObject) media).text);
		} else if (media instanceof ImageObject) {
			intent.putExtra("image", ((ImageObject) media).imageData);
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
