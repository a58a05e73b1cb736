// Stand-in for the Sina Weibo SDK (share): one message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
