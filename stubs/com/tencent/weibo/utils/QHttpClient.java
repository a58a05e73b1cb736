// Stand-in for the Tencent Weibo SDK: its HTTP client, which holds no connection here.
package com.tencent.weibo.utils;

public class QHttpClient {
	public void shutdownConnection() {
	}
}
