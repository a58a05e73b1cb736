/*
 * Manages Sina Weibo sign-in and sharing through one shared instance: the constructor loads a
 * stored access token and user ID, and weiboLogin either reuses them or starts SDK authorization,
 * whose listener stores the new credentials. Either path then starts a background thread. That
 * thread fetches the Weibo profile, registers the user with the app server or updates the stored
 * avatar URL, and downloads the avatar. Results reach the UI through a Handler: message 0 means
 * registration finished and message 1 means the avatar is ready. The screen that gets them is
 * whichever context was last passed to setContext.
 */
package info.britenix.hzmtr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import info.britenix.hzmtr.activities.AddPostActivity;
import info.britenix.hzmtr.activities.ForumActivity;
import info.britenix.hzmtr.activities.ModifyActivity;
import info.britenix.hzmtr.activities.MyHomeActivity;
import info.britenix.hzmtr.activities.UserLoginActivity;
import info.britenix.hzmtr.models.UserInfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SinaWeiboManager {

	/**
	 * Built once by getSingleton; later callers get the same instance whatever context they pass.
	 */
	private static SinaWeiboManager mSinaWeiboManager;// 单例
	private Weibo mWeibo;// 新浪微博操作对象
	private SsoHandler mSsoHandler;// 新浪微博授权管理对象
	private Context mContext;// 主Activity上下文
	/**
	 * Share API registered in the constructor; reqSingleMsg sends through it.
	 */
	IWeiboAPI mWeiboAPI = null;
	private static Handler mHandler;
	private Oauth2AccessToken mAccessToken;// 新浪微博注册帐号的access_token
	/**
	 * Both null and the empty string count as no user in isAuthorized; weiboLogout sets null.
	 */
	private String mUserID;// 新浪微博注册的userID
	private final static String PREFERENCES_NAME = "com_weibo_sdk_android";

	private SinaWeiboManager(Context context) {

		mContext = context;
		mWeibo = Weibo.getInstance("YOUR_APP_KEY", "http://redirect.example/",
				"follow_app_official_microblog");
		// The cast requires the first context to be an Activity, or construction throws
		// ClassCastException.
		mSsoHandler = new SsoHandler((Activity) mContext, mWeibo);

		mWeiboAPI = WeiboSDK.createWeiboAPI(mContext, "YOUR_APP_KEY");
		mWeiboAPI.registerApp();
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// Defaults to the empty string when no ID was ever saved, which isAuthorized treats as not
		// authorized.
		mUserID = preferences.getString("user_id", "");
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		mAccessToken.isSessionValid();
		// The no-argument Handler binds to the looper of the constructing thread, so the singleton
		// must be built on a looper thread, normally the main one; messages posted from
		// GetUserInfoThread are handled there, where views may be touched.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// mContext is read when the message is delivered, so callbacks go to the screen
				// most recently set. A context of any other type ignores the message; for example,
				// message 0 arriving while MyHomeActivity is current does nothing.
				if (msg.what == 0) {
					if (mContext instanceof UserLoginActivity) {// 注册新浪微博用户后更新UI
						UserLoginActivity context = (UserLoginActivity) mContext;
						context.showModifyActivity();
					} else if (mContext instanceof AddPostActivity) {
						AddPostActivity context = (AddPostActivity) mContext;
						context.showModifyActivity();
					}

				} else if (msg.what == 1) {
					// Posted after the avatar bitmap is stored in UserInfo; AddPostActivity
					// switches its login view instead of drawing an icon.
					if (mContext instanceof MyHomeActivity) {
						MyHomeActivity context = (MyHomeActivity) mContext;
						context.showUserIcon();
					} else if (mContext instanceof ForumActivity) {// 帖子列表界面
						ForumActivity context = (ForumActivity) mContext;
						context.showUserIcon();
					} else if (mContext instanceof ModifyActivity) {
						ModifyActivity context = (ModifyActivity) mContext;
						context.showUserIcon();
					} else if (mContext instanceof AddPostActivity) {
						AddPostActivity context = (AddPostActivity) mContext;
						context.showPostLogInOrLogoutView();
					}
				}
			}

		};
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * unchanged, so screens switch it with setContext.
	 */
	public static SinaWeiboManager getSingleton(Context context) {
		if (mSinaWeiboManager == null) {
			mSinaWeiboManager = new SinaWeiboManager(context);
		}
		return mSinaWeiboManager;
	}

	/**
	 * Must be called when another activity becomes current, because the handler, toasts, share
	 * requests and authorization all read this field.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/*
	 * 获取用户是否已经授权
	 */
	public Boolean isAuthorized() {

		// Needs both an unexpired token and a non-empty user ID; a valid token with a null or
		// empty ID still returns false.
		if (mAccessToken.isSessionValid() && mUserID != null
				&& mUserID.length() > 0) {

			return true;
		}
		return false;
	}

	/*
	 * 调用sdk的授权管理，弹出授权界面 授权成功后，回调授权监听器返回新浪微博用户数据
	 */
	public void weiboLogin() {

		// With stored credentials no dialog appears; the profile fetch starts at once on a new
		// thread.
		if (isAuthorized()) {
			GetUserInfoThread thread = new GetUserInfoThread(mUserID);
			thread.start();
		} else {
			// Rebuilt with the current context so the authorization result returns to the activity
			// now showing, not the one from construction.
			mSsoHandler = new SsoHandler((Activity) mContext, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener(), null);
		}
	}

	/*
	 * 新浪微博退出登录 清除本地的指定的键值对
	 */
	public void weiboLogout() {
		// 清除本地保存的key-value
		AccessTokenKeeper.clear(mContext);
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// clear removes every key in this preferences file, including user_id.
		editor.clear();
		editor.commit();
		// Re-read from the cleared store rather than set to null, so isAuthorized can still call
		// isSessionValid on it.
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		mUserID = null;
	}

	/*
	 * authorize回调事件
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

		// The activity's result must be forwarded here for the SSO handler to complete
		// authorization and reach the listener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/*
	 * 微博开发平台授权管理监听器 当授权结束时，Oauth2AccessToken里面返回的键值对有用户Id 、过期时间、accesstoken等
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			// Values arrive as strings; expires_in goes unparsed into the token constructor.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String user_id = values.getString("uid");
			mAccessToken = new Oauth2AccessToken(token, expires_in);

			// 保存用户id和access_token
			if (mAccessToken.isSessionValid() && user_id != null) {
				// Only a valid token that has a uid is kept and persisted; an invalid token has
				// still replaced mAccessToken above.
				mUserID = user_id;
				AccessTokenKeeper.keepAccessToken(mContext, mAccessToken);
				Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
			}

			// 保存用户user_id
			if (user_id != null) {
				// The uid is saved even when the token is invalid, so isAuthorized then fails on
				// the token check alone.
				SharedPreferences preferences = mContext.getSharedPreferences(
						PREFERENCES_NAME, Context.MODE_APPEND);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("user_id", user_id);
				editor.commit();
			}

			// 注册新浪微博用户
			if (user_id != null && mAccessToken.isSessionValid()) {
				// Same condition as the save above, so the profile request always carries a valid
				// token.
				GetUserInfoThread thread = new GetUserInfoThread(mUserID);
				thread.start();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext, "Auth error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * 发送微博消息（图片或文本）
	 */
	public void reqSingleMsg(String text, Bitmap bitmap) {

		WeiboMessage weiboMessage = new WeiboMessage();

		if (text != null) {
			// 文本消息
			weiboMessage.mediaObject = getTextObj(text);
		}
		// Checked after text, so when both are given the image replaces the text; with neither,
		// mediaObject stays unset.
		if (bitmap != null) {
			// 图片消息
			weiboMessage.mediaObject = getImageObj(bitmap);
		}

		// 发送消息
		SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
		// Current time in milliseconds serves as the request's transaction ID.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = weiboMessage;
		// The cast requires mContext to be an Activity at send time.
		mWeiboAPI.sendRequest((Activity)mContext, req);
	}

	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/*
	 * 访问新浪微博并且解析json数据
	 */
	class GetUserInfoThread extends Thread {
		String userID;

		private GetUserInfoThread(String userID) {
			this.userID = userID;
		}

		@Override
		public void run() {
			// Runs off the main thread because the HTTP calls block; UI updates go only through
			// mHandler.
			getUserInfo(userID);
		}

		private void getUserInfo(String userID) {

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_token", mAccessToken
					.getToken()));
			params.add(new BasicNameValuePair("uid", userID));
			// Both pairs are URL-encoded as UTF-8 into a query string such as
			// access_token=…&uid=123.
			String param = URLEncodedUtils.format(params, "UTF-8");

			String baseUrl = "https://api.weibo.com/2/users/show.json";

			HttpGet httpGet = new HttpGet(baseUrl + "?" + param);
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connecting and reading each time out after 3000 ms; the resulting IOException is
			// caught and nothing is posted to the UI.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			try {
				HttpResponse response = client.execute(httpGet);

				int status = response.getStatusLine().getStatusCode();
				// Any other status ends the flow here: no registration, no avatar.
				if (status == 200) {
					String jsonStr = EntityUtils.toString(response.getEntity(),
							"utf-8");
					paseUserInfo(jsonStr);
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

		}

		// 解析json格式的用户信息
		private void paseUserInfo(String jsonStr) {

			try {
				JSONObject jsonObj = new JSONObject(jsonStr);

				UserInfo tmpUserInfo = new UserInfo();
				tmpUserInfo.setUserID(jsonObj.getString("id"));
				tmpUserInfo.setUserName(jsonObj.getString("name"));
				tmpUserInfo.setUserIconUrlStr(jsonObj
						.getString("profile_image_url"));

				// The fetched profile becomes the current user only when no user ID is stored yet;
				// an existing user is kept.
				if (UserInfoManager.getSingleton().getUserInfo().getUserID() == null
						|| UserInfoManager.getSingleton().getUserInfo()
								.getUserID().length() <= 0) {
					UserInfoManager.getSingleton().setUserInfo(tmpUserInfo);
				}
				// A user not logged in has not been registered with the app server, so
				// registration runs. Otherwise only a changed avatar URL is pushed; for example,
				// stored URL a and fetched URL b update the stored value to b and send the PUT.
				if (UserInfoManager.getSingleton().getUserInfo() != null
						&& !UserInfoManager.getSingleton().getUserInfo()
								.isLogin()) {
					registerToServer();

				} else if (UserInfoManager.getSingleton().getUserInfo()
						.getUserIconUrlStr() != null
						&& !UserInfoManager.getSingleton().getUserInfo()
								.getUserIconUrlStr()
								.equals(tmpUserInfo.getUserIconUrlStr())) {
					UserInfoManager.getSingleton().getUserInfo()
							.setUserIconUrlStr(tmpUserInfo.getUserIconUrlStr());
					modifyUserIconUrl();
				}

				// Downloaded after every successful fetch, from the fetched URL.
				getUserIcon(tmpUserInfo.getUserIconUrlStr());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 注册新浪微博用户
		private void registerToServer() {
			JSONObject param = new JSONObject();
			try {
				param.put("name", UserInfoManager.getSingleton().getUserInfo()
						.getUserName());
				param.put("aid", UserInfoManager.getSingleton().getUserInfo()
						.getUserID());
				// If a put throws, the request is still sent with the fields added before it.
				param.put("account_type", "1");
				param.put("access_key", "YOUR_ACCESS_KEY");
				param.put("headurl", UserInfoManager.getSingleton()
						.getUserInfo().getUserIconUrlStr());
				param.put("is_ios", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String baseUrl = "http://api.transit.example/api/v3/user/register/";

			HttpPost httpPost;
			HttpClient client = new DefaultHttpClient();
			try {
				httpPost = new HttpPost(baseUrl);

				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type",
						"application/json");
				StringEntity se = new StringEntity(param.toString(), "UTF-8");

				httpPost.setEntity(se);
				HttpResponse response = client.execute(httpPost);
				int status = response.getStatusLine().getStatusCode();
				// Only 201 counts as success; other statuses post -1, which matches none of the
				// handler's branches.
				if (status == 201) {

					JSONObject jsonObj = new JSONObject(EntityUtils.toString(
							response.getEntity(), "utf-8"));
					String tmpName = jsonObj.getString("name");
					UserInfoManager.getSingleton().getUserInfo()
							.setRUid(jsonObj.getInt("id"));

					// An empty returned name leaves the user logged out and unsaved, so the next
					// profile fetch tries registration again.
					if (tmpName.length() > 0) {
						UserInfoManager.getSingleton().getUserInfo()
								.setLogin(true);
						UserInfoManager.getSingleton().getUserInfo()
								.setUserName(tmpName);
						UserInfoManager.getSingleton().saveUserInfo(mContext);
					} else {
						UserInfoManager.getSingleton().getUserInfo()
								.setLogin(false);
					}

					// Posted whether or not the returned name was empty, telling the login or post
					// screen to open the modify screen.
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);

				}

				else {
					mHandler.sendEmptyMessage(-1);
				}
			} catch (ClientProtocolException e) {

			} catch (IOException | JSONException e) {

			}

		}

		/*
		 * 修改用户名和头像地址
		 */
		private void modifyUserIconUrl() {

			// The path uses the server-side ID stored by registerToServer.
			String baseUrl = "http://api.transit.example/api/v3/user/name/"
					+ UserInfoManager.getSingleton().getUserInfo().getRUid()
					+ "/";

			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();

			StringEntity entity = null;

			String jsonString = null;
			try {
				// The body carries headurl, name and access_key.
				jsonString = new JSONStringer()
						.object()
						.key("headurl")
						.value(UserInfoManager.getSingleton().getUserInfo()
								.getUserIconUrlStr())
						.key("name")
						.value(UserInfoManager.getSingleton().getUserInfo()
								.getUserName()).key("access_key")
						.value("YOUR_ACCESS_KEY").endObject().toString();

				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);

				HttpPut httpPut = new HttpPut(baseUrl);

				entity = new StringEntity(jsonString, "UTF-8");
				entity.setContentType("application/json;charset=UTF-8");
				httpPut.setEntity(entity);
				// The response is not read and errors are caught, so the avatar URL already
				// changed locally in paseUserInfo stays changed.
				client.execute(httpPut);
			} catch (ClientProtocolException e) {
			} catch (IOException | IllegalArgumentException e) {
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// 获取用户头像
		private void getUserIcon(String userIconUrl) {
			HttpGet httpGet = new HttpGet(userIconUrl);
			DefaultHttpClient client = new DefaultHttpClient();

			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);

			try {
				HttpResponse response = client.execute(httpGet);
				int status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					byte[] data = EntityUtils
							.toByteArray(response.getEntity());
					// decodeByteArray returns null for undecodable bytes; that null is stored as
					// the icon and message 1 is still sent.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					UserInfoManager.getSingleton().getUserInfo()
							.setUserIcon(bitmap);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

	}
}
