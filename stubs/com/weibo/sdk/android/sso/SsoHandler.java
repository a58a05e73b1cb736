// Stand-in for the Sina Weibo SDK (sign-in): no Weibo app answers here, so authorize opens
// nothing; the host's result intent, handed to authorizeCallBack, completes or cancels it.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		mListener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}
