package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

/**
 * The forum's entrance, with the user's icon.
 */
public class ForumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forum);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserIcon();
		SinaWeiboManager.getSingleton(this).setContext(this);
	}

	public void showUserIcon() {
		Bitmap icon = UserInfoManager.getSingleton().getUserInfo().getUserIcon();
		if (icon != null && UserInfoManager.getSingleton().getUserInfo().isLogin()) {
			((ImageView) findViewById(R.id.user_icon_img)).setImageBitmap(icon);
		}
	}
}
