// Stand-in for the Sina Weibo SDK (share): a request to share one message.
package com.sina.weibo.sdk.api;

public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
