/*
 * Posts text to Tencent Weibo using OAuth 1.0 tokens kept in the "QQWeibo" preferences. When no
 * city is loaded, it sends the user to the loading screen instead. Without stored tokens, it
 * requests a token and opens the authorize web view, and onActivityResult exchanges the result for
 * an access token and saves it. The send button posts the editor's text and finishes only when the
 * reply reports success.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.CityManager;

import org.json.JSONObject;

public class QQWeiboActivity extends Activity {

	private OAuthV1 oAuth;
	private String oauthCallback = "null";
	private String oauthConsumeKey = "YOUR_APP_KEY";
	private String oauthConsumerSecret = "YOUR_APP_SECRET";

	private String content;
	private EditText editTxt;
	private CityManager mCM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mCM = CityManager.getSingleton();
		// A null city name sends the user to BriteNixLoading, and this screen closes without
		// inflating its layout.
		if (mCM.getCityName(QQWeiboActivity.this) == null) {
			Intent intent = new Intent();
			intent.setClass(QQWeiboActivity.this, BriteNixLoading.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.weibo_share);

			Bundle extras = getIntent().getExtras();
			// The starting intent must carry extras, because getExtras is dereferenced directly;
			// "content" pre-fills the editor.
			content = extras.getString("content");

			SharedPreferences sp_IsAccess = getSharedPreferences("QQWeibo",
					Activity.MODE_PRIVATE);

			// "-1" marks a missing value for each of the three stored fields.
			String accessToken = sp_IsAccess.getString("accessToken", "-1");
			String accessSecret = sp_IsAccess.getString("accessSecret", "-1");
			String verfier = sp_IsAccess.getString("verifier", "-1");

			// Authorization starts only when all three values are missing; if any one is stored,
			// the else branch is used.
			if (accessToken.equals("-1") && accessSecret.equals("-1")
					&& verfier.equals("-1")) {
				oAuth = new OAuthV1(oauthCallback);
				oAuth.setOauthConsumerKey(oauthConsumeKey);
				oAuth.setOauthConsumerSecret(oauthConsumerSecret);
				// Replaces the library's shared HTTP client with a fresh one before requesting a
				// token.
				OAuthV1Client.getQHttpClient().shutdownConnection();
				OAuthV1Client.setQHttpClient(new QHttpClient());
				try {
					// If the request throws, the exception is only printed, and the web view still
					// receives the current oAuth object.
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Intent intent = new Intent(QQWeiboActivity.this,
						OAuthV1AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			} else {
				oAuth = new OAuthV1("null");
				oAuth.setOauthConsumerKey(oauthConsumeKey);
				oAuth.setOauthConsumerSecret(oauthConsumerSecret);
				try {
					// Requests a token and then overwrites it with the stored access token, secret
					// and verifier.
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				oAuth.setOauthVerifier(verfier);
				oAuth.setOauthToken(accessToken);
				oAuth.setOauthTokenSecret(accessSecret);
			}

			Button btn = (Button) findViewById(R.id.btnSend);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TAPI tAPI = new TAPI("1.0");

					try {
						// Sends the editor's current text, which may differ from content. editTxt
						// is assigned in onCreate before the user can click.
						String response = tAPI.add(oAuth, "json", editTxt
								.getText().toString(), "127.0.0.1");

						JSONObject jsonObject = new JSONObject(response);
						// Only msg "ok" with ret 0 counts as success; any other reply keeps the
						// screen open, with a failure notice below.
						if (jsonObject.get("msg").equals("ok")
								&& jsonObject.get("ret").equals(0)) {
							Toast.makeText(QQWeiboActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
							QQWeiboActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This shows the failure toast for exceptions and for any reply other than
					// ok/0; a successful send has already called finish, so it is skipped.
					if (!QQWeiboActivity.this.isFinishing()) {
						Toast.makeText(QQWeiboActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
					}

					// Each send closes its own API connection.
					tAPI.shutdownConnection();
				}
			});

			Button btnCancel = (Button) findViewById(R.id.btnBack);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QQWeiboActivity.this.finish();
				}
			});
			editTxt = (EditText) findViewById(R.id.edtContent);
			editTxt.setText(content);
		}
	}

	@Override
	public void onBackPressed() {
		// Shuts down the shared OAuth HTTP client before leaving.
		OAuthV1Client.getQHttpClient().shutdownConnection();
		QQWeiboActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects result code 1 from the authorize web view, not RESULT_OK.
		if (requestCode == 1 && resultCode == 1) {
			Bundle extras = data.getExtras();
			oAuth = (OAuthV1) extras.getSerializable("oauth");

			try {
				// The saved token, secret and verifier make later launches skip the web view.
				oAuth = OAuthV1Client.accessToken(oAuth);

				SharedPreferences sp = getSharedPreferences("QQWeibo",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putString("accessToken", oAuth.getOauthToken());
				editor.putString("accessSecret", oAuth.getOauthTokenSecret());
				editor.putString("verifier", oAuth.getOauthVerifier());

				editor.commit();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
