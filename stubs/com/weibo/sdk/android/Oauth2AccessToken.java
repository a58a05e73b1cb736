// Stand-in for the Sina Weibo SDK (sign-in): an access token, valid while it has a token and is
// not expired.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token == null ? "" : token;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
