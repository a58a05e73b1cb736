/*
 * Composes a post with a title and content and submits it to a remote API, either as the logged-in
 * user or, when logged out, as a guest. onCreate shows one of two button panels depending on
 * UserInfoManager's login state. Both send buttons call commitPost, which validates the fields and
 * starts CommitPostThread. commitPostToServer builds a JSON body, POSTs it and sends 0 or -1 to
 * mHandler. mHandler dismisses the progress dialog, shows a toast, may share the content through
 * SinaWeiboManager and clears the fields, and Weibo login comes back through onActivityResult.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

//新建用户主动添加的帖子,默认使用新浪认证用户身份登录，其次游客身份，
//用户可选同步到新浪微博，
//用户未登录时可提交帖子，默认游客身份，无同步新浪微博，审核后可见
public class AddPostActivity extends Activity {

	private EditText titleEdit;
	private EditText contentEdit;
	/**
	 * Whether to also share to Weibo after posting. It is set true whenever the logged-in panel is
	 * shown, and the select button toggles it.
	 */
	private Boolean isSelected;
	private RelativeLayout postByLoginView, postByLogoutView;
	private SinaWeiboManager sinaWeiboManager;
	private UserInfoManager userManager;
	private Handler mHandler;
	private ProgressDialog mPDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_post);
		userManager = UserInfoManager.getSingleton();
		sinaWeiboManager = SinaWeiboManager.getSingleton(AddPostActivity.this);
		sinaWeiboManager.setContext(AddPostActivity.this);		//在单例模式中保存此Context
		postByLoginView = (RelativeLayout) findViewById(R.id.post_by_login);
		postByLogoutView = (RelativeLayout) findViewById(R.id.post_by_logout);
		titleEdit = (EditText) findViewById(R.id.edtTitle);
		contentEdit = (EditText) findViewById(R.id.edtContent);

		// Created once and reused, so commitPost can check isShowing() to block a second submit
		// while one is in flight.
		mPDialog = new ProgressDialog(AddPostActivity.this);
		mPDialog.setTitle(R.string.commit_post); 
		mPDialog.setMessage(getResources().getString(R.string.posting));

		// Makes the same panel choice as showPostLogInOrLogoutView, here for the initial state.
		if (userManager.getUserInfo().isLogin()) {
			postByLoginView.setVisibility(View.VISIBLE);
			postByLogoutView.setVisibility(View.GONE);
			isSelected = true;
		} else {
			postByLoginView.setVisibility(View.GONE);
			postByLogoutView.setVisibility(View.VISIBLE);
		}

		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//未登录时的新浪登录按钮，进入登录页面
		Button loginButton = (Button)findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaWeiboManager.weiboLogin();
			}
		});
		//未登录时的发送按钮，进行未登录发帖
		Button postByGeustButton = (Button)findViewById(R.id.postByGeustButton);
		postByGeustButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitPost();
			}
		});
		//登录时的发送按钮,以用户身份发帖，并可同步新浪微博
		Button postButton = (Button)findViewById(R.id.postButton);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitPost();
			}
		});

		ImageButton selecteButton = (ImageButton)findViewById(R.id.selectButton);
		selecteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the bitmap null clears the check icon; the selected state shows the
				// selected_icon image.
				Bitmap tmpBitmap = null;
				if (isSelected == true) {
					isSelected = false;
				} else {
					tmpBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.selected_icon)).getBitmap();
					isSelected = true;
				}
				((ImageButton) v).setImageBitmap(tmpBitmap);
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 0 means the server answered 201 Created; any other value shows the
				// failure toast.
				if (msg.what == 0) {
					//登录和未登录的区别是，登录后直接可见，提示文本提醒未登录后审核才可见，发帖后分享到新浪微博功能仅对新浪认证登录用户有效
					if (userManager.getUserInfo().isLogin()) {
						Toast.makeText(AddPostActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AddPostActivity.this, R.string.post_success_and_review, Toast.LENGTH_LONG).show();
					}

					mPDialog.dismiss();

					// Sharing happens only for a logged-in user with the option selected, and
					// sends only the content, not the title.
					if (userManager.getUserInfo().isLogin() && isSelected) {
						sinaWeiboManager.reqSingleMsg(contentEdit.getText().toString(), null);
					}
					//提交成功后清空标题和内容
					titleEdit.setText("");
					contentEdit.setText("");
				} else {
					Toast.makeText(AddPostActivity.this, R.string.post_failed, Toast.LENGTH_LONG).show();
					mPDialog.dismiss();
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sinaWeiboManager.setContext(AddPostActivity.this);		//在单例模式中保存此Context
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1000 only refreshes the panels. Other results that are not cancelled go
        // to SinaWeiboManager to finish authorization.
        if (resultCode != RESULT_CANCELED) {
        	if (resultCode == 1000) {
        		showPostLogInOrLogoutView();
        	} else {
        		sinaWeiboManager.authorizeCallBack(requestCode, resultCode, data);
        	}
        }
    }
	
	// 显示修改个人信息页面
	public void showModifyActivity(){
		// Opens ModifyActivity only when not logged in; its result comes back through
		// onActivityResult with request code 0.
		if (false == userManager.getUserInfo().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(this, ModifyActivity.class);
			startActivityForResult(intent, 0);	
		}
	}
	
	public void showPostLogInOrLogoutView() {
		if (userManager.getUserInfo().isLogin()) {
			postByLoginView.setVisibility(View.VISIBLE);
			postByLogoutView.setVisibility(View.GONE);
			isSelected = true;
		} else {
			postByLoginView.setVisibility(View.GONE);
			postByLogoutView.setVisibility(View.VISIBLE);
		}
	}
	
	private void commitPost() {
		if (!mPDialog.isShowing()) {
			// Only the space character is removed, so tabs and newlines still count toward the
			// limits.
			int noBlankTitleLength = titleEdit.getText().toString().replace(" ", "").length();			//去除所有空格后的标题长度
			int noBlankContentLength = contentEdit.getText().toString().replace(" ", "").length();		//去除所有空格后的内容长度
			//标题长度2-15，内容长度2-800，均不计空格
			if (titleEdit.getText().toString().length() == 0) {
				Toast.makeText(AddPostActivity.this, R.string.input_title, Toast.LENGTH_LONG).show();
			} else {
				if (contentEdit.getText().toString().length() == 0) {
					Toast.makeText(AddPostActivity.this, R.string.input_content, Toast.LENGTH_LONG).show();
				} else {
					if (noBlankTitleLength < 2 || noBlankTitleLength > 15) {
						Toast.makeText(AddPostActivity.this, R.string.title_enter_2to15_characters, Toast.LENGTH_LONG).show();
					}
					else if (noBlankContentLength < 2 || noBlankContentLength > 800) {
						Toast.makeText(AddPostActivity.this, R.string.content_enter_2to800_characters, Toast.LENGTH_LONG).show();
					}
					else {
						// The dialog is shown right after the thread starts and stays up until
						// mHandler gets the thread's message.
						CommitPostThread commitThread = new CommitPostThread();
						commitThread.start();
						mPDialog.show();
					}
				}
			}
		}
	}
	
	private class CommitPostThread extends Thread {
		public void run() {
			// Runs the request off the UI thread. Thread.run() does nothing here because no
			// Runnable was given.
			super.run();
			commitPostToServer();
		}
	}
	
	private void commitPostToServer() {
		JSONObject param = new JSONObject();
		try {
			// A logged-in user sends their RUid as text; otherwise a fixed user_id of "1" is sent.
			if (userManager.getUserInfo().isLogin()) {
				param.put("user_id", String.valueOf(userManager.getUserInfo().getRUid()));
			} else {
				param.put("user_id", "1");
			}
			param.put("cityid", "11");
			param.put("category", "0");
			param.put("title", titleEdit.getText().toString());
			param.put("content", contentEdit.getText().toString());
			param.put("access_key", "YOUR_ACCESS_KEY");
			param.put("is_ios", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String baseUrl = "http://api.transitguide.example/api/v3/rlife/";
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(baseUrl);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			StringEntity se = new StringEntity(param.toString(), "UTF-8");
			httpPost.setEntity(se);

			HttpResponse response = client.execute(httpPost);
			// 检验状态码
			int resCode = response.getStatusLine().getStatusCode();
			Log.i("resCode = ", "resCode = " + resCode);
			// Success requires 201 Created. Any other status, a protocol error or an I/O error
			// sends -1.
			if (resCode == HttpStatus.SC_CREATED) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (ClientProtocolException e) {
			mHandler.sendEmptyMessage(-1);
		} catch (IOException e) {
			mHandler.sendEmptyMessage(-1);
		}
	}
}
