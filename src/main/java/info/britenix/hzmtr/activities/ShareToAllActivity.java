/*
 * Offers two share targets for the text in the content extra, and closes itself after either
 * choice or after cancel.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.SinaWeiboManager;

/**
 * Shares the "content" extra to Sina Weibo or to Tencent Weibo.
 */
public class ShareToAllActivity extends Activity {
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_alert_dialog);
		// Null when the extra is absent; it is passed on as it is to either target.
		mContent = getIntent().getStringExtra("content");

		findViewById(R.id.btn_share_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setContext comes before reqSingleMsg so the shared manager acts for this screen
				// rather than the last one that set it.
				SinaWeiboManager sinaWeiboManager = SinaWeiboManager.getSingleton(ShareToAllActivity.this);
				sinaWeiboManager.setContext(ShareToAllActivity.this);
				sinaWeiboManager.reqSingleMsg(mContent, null);
				finish();
			}
		});
		findViewById(R.id.btn_share_weibo_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is handed on unchanged to QQWeiboActivity, and this screen finishes
				// right after starting it.
				Intent intent = new Intent(ShareToAllActivity.this, QQWeiboActivity.class);
				intent.putExtra("content", mContent);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
