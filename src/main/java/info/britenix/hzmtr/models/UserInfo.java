package info.britenix.hzmtr.models;

import android.graphics.Bitmap;

/**
 * 用户信息类
 * 
 *
 */
public class UserInfo {
	
	/**
	 * 用户是否已经登陆
	 */
	private Boolean isLogin = false;
	/**
	 * 用户ID
	 */
	private String userID;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 用户的头像的URL
	 */
	private String userIconUrlStr;
	/**
	 * 用户的头像
	 */
	private Bitmap userIcon;
	private int rUid;
	
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserIconUrlStr() {
		return userIconUrlStr;
	}
	public void setUserIconUrlStr(String userIconUrlStr) {
		// Swaps each "/50/" size segment for "/180/" in the stored URL, e.g.
		// ".../50/a.jpg" becomes ".../180/a.jpg"; a null argument throws NullPointerException.
		this.userIconUrlStr = userIconUrlStr.replace("/50/", "/180/");		
	}
	public int getRUid() {
		return rUid;
	}
	public void setRUid(int rUid) {
		this.rUid = rUid;
	}
	public Bitmap getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(Bitmap userIcon) {
		this.userIcon = userIcon;
	}
	/**
	 * Boxed flag that starts false; setLogin(null) makes callers that unbox it throw.
	 */
	public Boolean isLogin() {
		return isLogin;
	}
	public void setLogin(Boolean isLogin) {
		this.isLogin = isLogin;
	}

}
