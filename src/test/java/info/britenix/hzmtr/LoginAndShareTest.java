/*
 * Covers five flows. Sharing a post's text through the share screen to both Weibo targets.
 * Tencent's OAuth v1 authorization, kept in the "QQWeibo" preferences. Sina login against a local
 * Weibo user API on port 443, followed by forum registration and choosing a nickname. Sending a
 * changed user icon to the forum. The WeChat registration broadcast. Each test that starts
 * WeiboUserApi stops it in finally, so port 443 is freed even when an assertion fails.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import forum.ForumServer;

import info.britenix.hzmtr.activities.DetailPostActivity;
import info.britenix.hzmtr.activities.ModifyActivity;
import info.britenix.hzmtr.activities.QQWeiboActivity;
import info.britenix.hzmtr.activities.ShareToAllActivity;
import info.britenix.hzmtr.activities.UserLoginActivity;
import info.britenix.hzmtr.simcpux.AppRegister;
import info.britenix.hzmtr.util.AsyncImageTask;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import weibo.WeiboUserApi;

import xlistView.XListView;

public class LoginAndShareTest extends ForumTestCase {
	@Test
	public void postDetailSharesItsTextToBothWeibos() throws Exception {
		ForumServer.Post post = addPost(addUser("作者"), "末班车");
		DetailPostActivity detail = open(DetailPostActivity.class, new Intent().putExtra("post_id", post.id));
		XListView list = (XListView) detail.findViewById(R.id.xListView);
		// A count of 1 means only the post row, since this post has no comments.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// Full position 1 is the post row under the header, where the share button sits.
		list.getAdapter().getView(1, null, list).findViewById(R.id.share_layout).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("末班车的内容", share.getStringExtra("content"));

		ShareToAllActivity sina = open(ShareToAllActivity.class, share);
		sina.findViewById(R.id.btn_share_weibo).performClick();
		Intent weibo = shadowOf(sina).getNextStartedActivity();
		assertEquals(IWeiboAPI.ACTION_SHARE, weibo.getAction());
		assertEquals("末班车的内容", weibo.getStringExtra("text"));

		// A separate screen instance is opened for each button, using the same share intent.
		ShareToAllActivity qq = open(ShareToAllActivity.class, share);
		qq.findViewById(R.id.btn_share_weibo_qq).performClick();
		Intent tencent = shadowOf(qq).getNextStartedActivity();
		assertEquals(QQWeiboActivity.class.getName(), tencent.getComponent().getClassName());
		assertEquals("末班车的内容", tencent.getStringExtra("content"));
	}

	@Test
	public void tencentAuthorizesOnceThenSendsTheEditedText() throws Exception {
		startApp();
		Intent share = new Intent().putExtra("content", "分享");
		QQWeiboActivity first = open(QQWeiboActivity.class, share);
		Intent authorize = shadowOf(first).getNextStartedActivity();
		assertEquals(OAuthV1AuthorizeWebView.class.getName(), authorize.getComponent().getClassName());
		// The OAuth object sent to the authorization page is filled in as an approved login would
		// leave it, then returned as the result.
		OAuthV1 oauth = (OAuthV1) authorize.getSerializableExtra("oauth");
		oauth.setOauthToken("token");
		oauth.setOauthTokenSecret("secret");
		oauth.setOauthVerifier("verifier");
		shadowOf(first).receiveResult(authorize, 1, new Intent().putExtra("oauth", oauth));
		SharedPreferences saved = app.getSharedPreferences("QQWeibo", 0);
		assertEquals("token", saved.getString("accessToken", null));
		assertEquals("secret", saved.getString("accessSecret", null));
		assertEquals("verifier", saved.getString("verifier", null));

		QQWeiboActivity later = open(QQWeiboActivity.class, share);
		// Once a token is saved, opening the screen again starts no authorization page.
		assertEquals(null, shadowOf(later).getNextStartedActivity());
		EditText text = (EditText) later.findViewById(R.id.edtContent);
		assertEquals("分享", text.getText().toString());
		text.setText("分享一下");
		later.findViewById(R.id.btnSend).performClick();
		// Sending finishes the screen and shows the success toast.
		assertTrue(later.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// An emptied access token makes the next send refused, so the screen stays open.
		saved.edit().putString("accessToken", "").commit();
		QQWeiboActivity refused = open(QQWeiboActivity.class, share);
		refused.findViewById(R.id.btnSend).performClick();
		assertFalse(refused.isFinishing());
	}

	@Test
	public void sinaLoginLooksTheUserUpRegistersAndPicksANickname() throws Exception {
		WeiboUserApi weibo = new WeiboUserApi(443);
		try {
			addUser("作者");
			UserLoginActivity login = open(UserLoginActivity.class, new Intent());
			SinaWeiboManager sina = SinaWeiboManager.getSingleton(login);
			// The Sina sign-in ends on ModifyActivity, the screen for choosing a nickname.
			Intent pick = signIn(login);
			assertTrue(sina.isAuthorized());
			assertEquals("5001", server.users.get(2).aid);
			assertEquals(ModifyActivity.class.getName(), pick.getComponent().getClassName());
			// The icon downloads in the background, so the test waits for it before checking the
			// nickname screen's image.
			waitUntil(() -> UserInfoManager.getSingleton().getUserInfo().getUserIcon() != null);

			ModifyActivity modify = open(ModifyActivity.class, pick);
			EditText name = (EditText) modify.findViewById(R.id.edtName);
			// The default nickname is built from the Weibo uid 5001.
			assertEquals("微博用户5001", name.getText().toString());
			assertSame(UserInfoManager.getSingleton().getUserInfo().getUserIcon(),
					((BitmapDrawable) ((ImageView) modify.findViewById(R.id.user_icon_img)).getDrawable()).getBitmap());
			assertNotNull(AsyncImageTask.loadImageByUrl(server.users.get(2).headurl));
			// An empty name and a 21-character name both get the 1-to-20-character toast without
			// reaching the server.
			for (String refused : new String[] { "", "一二三四五六七八九十一二三四五六七八九十一" }) {
				name.setText(refused);
				modify.findViewById(R.id.commit).performClick();
				assertEquals(app.getString(R.string.nickname_enter_1to20_characters), ShadowToast.getTextOfLatestToast());
			}
			// "作者" already belongs to the first server user, so the server answers that the name
			// is taken.
			name.setText("作者");
			modify.findViewById(R.id.commit).performClick();
			String taken = app.getString(R.string.nickname_repeat);
			waitUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(taken, ShadowToast.getTextOfLatestToast());
			name.setText("地铁迷");
			modify.findViewById(R.id.commit).performClick();
			waitUntil(modify::isFinishing);
			assertEquals("地铁迷", server.users.get(2).name);
			// The nickname screen's result code is handed back to the login screen, which then
			// finishes with its own result code.
			shadowOf(login).receiveResult(pick, shadowOf(modify).getResultCode(), null);
			assertTrue(login.isFinishing());
			assertEquals(1000, shadowOf(login).getResultCode());
			assertTrue(UserInfoManager.getSingleton().getUserInfo().isLogin());
			// The saved "ruid" is 3, the forum ID of the newly registered user.
			assertEquals(3, app.getSharedPreferences("UserInfo", 0).getInt("ruid", 0));

			UserInfoManager.getSingleton().clearUserInfo(app);
			// After logout and a cleared user, signing in again finds the existing account. No
			// nickname screen opens, the name stays 地铁迷, and no server user is added.
			sina.weiboLogout();
			assertFalse(sina.isAuthorized());
			UserLoginActivity again = open(UserLoginActivity.class, new Intent());
			assertNull(signIn(again));
			assertTrue(UserInfoManager.getSingleton().getUserInfo().isLogin());
			assertEquals("地铁迷", UserInfoManager.getSingleton().getUserInfo().getUserName());
			assertEquals(3, server.users.size());
		} finally {
			weibo.stop();
		}
	}

	@Test
	public void loggedInUsersChangedIconIsSentToTheServer() throws Exception {
		WeiboUserApi weibo = new WeiboUserApi(443);
		try {
			ForumServer.User me = addUser("地铁迷");
			// The user already exists with an old icon URL. The Weibo API returns a new one, so
			// sign-in sends the change and leaves the name unchanged.
			me.aid = "5001";
			me.headurl = "https://api.weibo.com/2/users/icon/1.png";
			logIn(me);
			UserInfoManager.getSingleton().getUserInfo().setUserIconUrlStr(me.headurl);
			signIn(open(UserLoginActivity.class, new Intent()));
			String changed = "https://api.weibo.com/2/users/icon/5001.png";
			waitUntil(() -> changed.equals(me.headurl));
			assertEquals(changed, me.headurl);
			assertEquals("地铁迷", me.name);
		} finally {
			weibo.stop();
		}
	}

	/** The login button and the sign-in result; returns the screen that the login opens, if any. */
	private Intent signIn(UserLoginActivity login) throws Exception {
		login.findViewById(R.id.login_btn).performClick();
		// The authorization result is delivered straight to onActivityResult, with request code
		// 32973 and a token, expiry and uid.
		shadowOf(login).callOnActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("access_token", "2.00abc")
				.putExtra("expires_in", "86400").putExtra("uid", "5001"));
		// ruid > 0 shows that the forum lookup or registration has answered.
		waitUntil(() -> UserInfoManager.getSingleton().getUserInfo().getRUid() > 0);
		// Waits up to one second for a following screen, and gives null when none opens.
		return waitForActivity(login, 1000);
	}

	@Test
	public void weChatRegistersTheAppWhenItsBroadcastArrives() {
		new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The receiver stores the app ID under "app_id" in the "wxapi" preferences.
		assertEquals("YOUR_WX_APP_ID", app.getSharedPreferences("wxapi", 0).getString("app_id", null));
	}
}
