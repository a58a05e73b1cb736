// Stand-in for the Sina Weibo SDK (sign-in): an error of the Weibo service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
