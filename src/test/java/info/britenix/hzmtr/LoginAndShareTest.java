package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import forum.ForumServer;

import info.britenix.hzmtr.activities.AddPostActivity;
import info.britenix.hzmtr.activities.DetailPostActivity;
import info.britenix.hzmtr.activities.ModifyActivity;
import info.britenix.hzmtr.activities.QQWeiboActivity;
import info.britenix.hzmtr.activities.ShareToAllActivity;
import info.britenix.hzmtr.simcpux.AppRegister;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xlistView.XListView;

public class LoginAndShareTest extends ForumTestCase {
	@Test
	public void postDetailSharesItsTextToBothWeibos() throws Exception {
		ForumServer.Post post = addPost(addUser("作者"), "末班车");
		DetailPostActivity detail = open(DetailPostActivity.class, new Intent().putExtra("post_id", post.id));
		XListView list = (XListView) detail.findViewById(R.id.xListView);
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.share_layout).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("末班车的内容", share.getStringExtra("content"));

		ShareToAllActivity sina = open(ShareToAllActivity.class, share);
		sina.findViewById(R.id.btn_share_weibo).performClick();
		Intent weibo = shadowOf(sina).getNextStartedActivity();
		assertEquals(IWeiboAPI.ACTION_SHARE, weibo.getAction());
		assertEquals("末班车的内容", weibo.getStringExtra("text"));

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
		assertEquals(null, shadowOf(later).getNextStartedActivity());
		EditText text = (EditText) later.findViewById(R.id.edtContent);
		assertEquals("分享", text.getText().toString());
		text.setText("分享一下");
		later.findViewById(R.id.btnSend).performClick();
		assertTrue(later.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		saved.edit().putString("accessToken", "").commit();
		QQWeiboActivity refused = open(QQWeiboActivity.class, share);
		refused.findViewById(R.id.btnSend).performClick();
		assertFalse(refused.isFinishing());
	}

	@Test
	public void sinaLoginRegistersANewUserWhoPicksANickname() throws Exception {
		addUser("作者");
		AddPostActivity add = open(AddPostActivity.class, new Intent());
		SinaWeiboManager sina = SinaWeiboManager.getSingleton(add);
		add.findViewById(R.id.loginButton).performClick();
		shadowOf(add).callOnActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("access_token", "2.00abc")
				.putExtra("expires_in", "86400").putExtra("uid", "5001"));
		assertTrue(sina.isAuthorized());
		assertEquals("5001", app.getSharedPreferences("com_weibo_sdk_android", 0).getString("user_id", null));

		// The Weibo user lookup is offline here: go on from the user that it would give.
		Class<?> lookup = Class.forName(SinaWeiboManager.class.getName() + "$GetUserInfoThread");
		Constructor<?> make = lookup.getDeclaredConstructor(SinaWeiboManager.class, String.class);
		make.setAccessible(true);
		Method parse = lookup.getDeclaredMethod("paseUserInfo", String.class);
		parse.setAccessible(true);
		parse.invoke(make.newInstance(sina, "5001"),
				"{\"id\":\"5001\",\"name\":\"微博用户\",\"profile_image_url\":\"http://tp.example/50/a.jpg\"}");
		idle();
		assertEquals("5001", server.users.get(2).aid);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(ModifyActivity.class.getName(), pick.getComponent().getClassName());

		ModifyActivity modify = open(ModifyActivity.class, pick);
		EditText name = (EditText) modify.findViewById(R.id.edtName);
		assertEquals("微博用户", name.getText().toString());
		for (String refused : new String[] { "", "一二三四五六七八九十一二三四五六七八九十一" }) {
			name.setText(refused);
			modify.findViewById(R.id.commit).performClick();
			assertEquals(app.getString(R.string.nickname_enter_1to20_characters), ShadowToast.getTextOfLatestToast());
		}
		name.setText("作者");
		modify.findViewById(R.id.commit).performClick();
		String taken = app.getString(R.string.nickname_repeat);
		waitUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(taken, ShadowToast.getTextOfLatestToast());
		name.setText("地铁迷");
		modify.findViewById(R.id.commit).performClick();
		waitUntil(modify::isFinishing);
		assertEquals(1000, shadowOf(modify).getResultCode());
		assertEquals("地铁迷", server.users.get(2).name);
		assertTrue(UserInfoManager.getSingleton().getUserInfo().isLogin());
		assertEquals(3, app.getSharedPreferences("UserInfo", 0).getInt("ruid", 0));

		shadowOf(add).receiveResult(pick, 1000, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.post_by_login).getVisibility());

		sina.weiboLogout();
		assertFalse(sina.isAuthorized());
		assertFalse(app.getSharedPreferences("com_weibo_sdk_android", 0).contains("user_id"));
	}

	@Test
	public void weChatRegistersTheAppWhenItsBroadcastArrives() {
		new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		assertEquals("YOUR_WX_APP_ID", app.getSharedPreferences("wxapi", 0).getString("app_id", null));
	}
}
