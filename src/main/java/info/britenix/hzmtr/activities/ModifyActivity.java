/*
 * Lets the user set a nickname, checks its length locally, sends it to the server with a PUT on a
 * background thread and applies the answer on the UI thread through mHandler. On acceptance the
 * name goes into the shared UserInfo, the user is marked logged in and saved, and result 1000 is
 * returned. On refusal or any failure a toast reports the name as taken and the screen stays open.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.models.UserInfo;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A new user picks a nickname (1-20 characters); once the server takes it the user is logged in
 * and saved, and the screen returns 1000.
 */
public class ModifyActivity extends Activity {
	private UserInfoManager userManager;
	private EditText mNameEdit;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify);
		userManager = UserInfoManager.getSingleton();
		// Points the shared SinaWeiboManager at this screen; onResume repeats this each time the
		// screen comes back.
		SinaWeiboManager.getSingleton(this).setContext(this);
		mNameEdit = (EditText) findViewById(R.id.edtName);
		mNameEdit.setText(userManager.getUserInfo().getUserName());
		showUserIcon();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what 0 means the server accepted the name carried in obj; -1 covers a refusal
				// and any network or JSON failure alike, all shown with the same message.
				if (msg.what == 0) {
					UserInfo user = userManager.getUserInfo();
					user.setUserName((String) msg.obj);
					user.setLogin(true);
					userManager.saveUserInfo(ModifyActivity.this);
					// 1000 is the code UserLoginActivity checks to return 1000 and close as well.
					setResult(1000);
					finish();
				} else {
					Toast.makeText(ModifyActivity.this, R.string.nickname_repeat, Toast.LENGTH_LONG).show();
				}
			}
		};

		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so "  ab  " counts as 2 characters and input of only spaces fails
				// the 1-character minimum.
				final String name = mNameEdit.getText().toString().trim();
				if (name.length() < 1 || name.length() > 20) {
					Toast.makeText(ModifyActivity.this, R.string.nickname_enter_1to20_characters,
							Toast.LENGTH_LONG).show();
				} else {
					new Thread() {
						public void run() {
							// The network call runs off the UI thread; the outcome travels back as
							// a message whose what marks success.
							mHandler.obtainMessage(modifyUserName(name) ? 0 : -1, name).sendToTarget();
						}
					}.start();
				}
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
		SinaWeiboManager.getSingleton(this).setContext(this);
	}

	public void showUserIcon() {
		// With no icon the layout's default image stays.
		if (userManager.getUserInfo().getUserIcon() != null) {
			((ImageView) findViewById(R.id.user_icon_img)).setImageBitmap(userManager.getUserInfo().getUserIcon());
		}
	}

	/**
	 * Sends the name with the icon's address, as SinaWeiboManager does; true when the server took it.
	 */
	private boolean modifyUserName(String name) {
		UserInfo user = userManager.getUserInfo();
		try {
			// The current icon address is sent again alongside the new name.
			String jsonString = new JSONStringer().object()
					.key("headurl").value(user.getUserIconUrlStr())
					.key("name").value(name)
					.key("access_key").value("YOUR_ACCESS_KEY").endObject().toString();
			// The user's remote id forms the last part of the path.
			HttpPut httpPut = new HttpPut("http://api.transit.example/api/v3/user/name/" + user.getRUid() + "/");
			StringEntity entity = new StringEntity(jsonString, "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");
			httpPut.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(httpPut);
			// Only 202 Accepted counts as success; any other status, 200 included, returns false.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED;
		} catch (IOException | JSONException e) {
			// Network and JSON errors give the same false as a refused name.
			return false;
		}
	}
}
