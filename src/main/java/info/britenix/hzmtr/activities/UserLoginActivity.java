/*
 * Starts the Sina Weibo login and relays the results. onActivityResult passes authorization
 * results to SinaWeiboManager, and showModifyActivity opens the nickname screen for a user not yet
 * logged in. When that screen returns 1000, this one also returns 1000 and closes.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

/**
 * Login with Sina Weibo; a new user then picks a nickname, and the screen returns 1000.
 */
public class UserLoginActivity extends Activity {
	private SinaWeiboManager sinaWeiboManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_login);
		sinaWeiboManager = SinaWeiboManager.getSingleton(this);
		// Set here and again in onResume, so the shared manager acts for this screen while it is
		// shown.
		sinaWeiboManager.setContext(this);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaWeiboManager.weiboLogin();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sinaWeiboManager.setContext(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 comes from ModifyActivity after a saved nickname; it is checked first so it never
		// reaches the authorize callback.
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		} else if (resultCode != RESULT_CANCELED) {
			sinaWeiboManager.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void showModifyActivity() {
		// A user who is already logged in skips the nickname step; 0 is the request code.
		if (false == UserInfoManager.getSingleton().getUserInfo().isLogin()) {
			startActivityForResult(new Intent(this, ModifyActivity.class), 0);
		}
	}
}
