// Stand-in for the Sina Weibo SDK (sign-in): an error of the authorize page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
