/*
 * Keeps the current user in memory and mirrors it in a private SharedPreferences file under five
 * keys. setUserInfo changes only memory, and saveUserInfo writes that state out. readUserInfo
 * restores a saved user, and clearUserInfo wipes both the file and memory.
 */
package info.britenix.hzmtr.util;

import android.content.Context;
import android.content.SharedPreferences;

import info.britenix.hzmtr.models.UserInfo;

/**
 * 用户信息管理器: the user, kept in the "UserInfo" preferences.
 */
public class UserInfoManager {
	private static final String PREFERENCES_NAME = "UserInfo";
	private static UserInfoManager mSingleton;
	/**
	 * Starts as a blank UserInfo, so getUserInfo returns null only after setUserInfo(null).
	 */
	private UserInfo mUserInfo = new UserInfo();

	private UserInfoManager() {}

	public static UserInfoManager getSingleton() {
		if (mSingleton == null) {
			mSingleton = new UserInfoManager();
		}
		return mSingleton;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public void saveUserInfo(Context context) {
		// commit writes synchronously, so the file holds the user as soon as this returns.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("login", mUserInfo.isLogin())
				.putString("id", mUserInfo.getUserID())
				.putString("name", mUserInfo.getUserName())
				.putString("icon", mUserInfo.getUserIconUrlStr())
				.putInt("ruid", mUserInfo.getRUid()).commit();
	}

	/**
	 * Reads back the saved user, if there is one.
	 */
	public void readUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The "ruid" key marks that a save happened: every save writes it, and clear removes it.
		// Without it, the in-memory user is left unchanged.
		if (sp.contains("ruid")) {
			mUserInfo = new UserInfo();
			mUserInfo.setLogin(sp.getBoolean("login", false));
			mUserInfo.setUserID(sp.getString("id", null));
			mUserInfo.setUserName(sp.getString("name", null));
			mUserInfo.setUserIconUrlStr(sp.getString("icon", ""));
			mUserInfo.setRUid(sp.getInt("ruid", 0));
		}
	}

	public void clearUserInfo(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		// Memory is reset too, so a later save cannot write the old user back.
		mUserInfo = new UserInfo();
	}
}
