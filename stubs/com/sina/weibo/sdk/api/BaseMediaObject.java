// Stand-in for the Sina Weibo SDK (share): what a message carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
