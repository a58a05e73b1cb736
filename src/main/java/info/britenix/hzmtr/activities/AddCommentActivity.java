/*
 * Lets the user write a comment for one station and posts it as JSON to a remote API. onCreate
 * finds the station from the "station_id" extra, builds a Handler on the UI thread and wires the
 * buttons. The commit button validates the input, starts CommitPOIThread and shows a progress
 * dialog. The thread calls commitComment, which sets the shared mbPOIsPosted flag, then sends
 * message 0. The Handler then shows either the audit notice or a failure toast.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.models.Station;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.StationManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends Activity {
	private EditText medtContent;
	private EditText medtName;
	private Station mStation;
	private StationManager               mSM;
	private Handler	mHandler;
	private ProgressDialog		mPDialog;
	/**
	 * Written by the worker thread and read by the Handler, which decides success from this flag
	 * alone.
	 */
	private boolean				mbPOIsPosted;
	private CityManager	mCM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_comment);
		mCM = CityManager.getSingleton();
		if (mCM.getCityName(this) == null) {
			Intent intent = new Intent();
			intent.setClass(this, BriteNixLoading.class);
			startActivity(intent);
			finish();
		} else {
			Bundle bundle = this.getIntent().getExtras();
			// The extra is read as an int and turned back into a String because getStationByID
			// takes a string ID.
			int staID = bundle.getInt("station_id");
			mSM = StationManager.getSingleton();
			mStation = mSM.getStationByID(String.valueOf(staID));
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(mStation.getName(AddCommentActivity.this));
			// Message -1 is ignored, and the outcome is decided only when message 0 arrives.
			// Example: a 500 response sends -1, which is skipped, then 0 with mbPOIsPosted still
			// false, so the failure toast shows.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {          
					if (msg.what != -1) {
						if (mbPOIsPosted) {
							mPDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(AddCommentActivity.this);  
							// The dialog cannot be cancelled, so the page closes only after OK is
							// pressed.
							builder.setMessage(R.string.commenttobeaudited).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog, int id) {  
									dialog.dismiss();
									finish();
								}  
							});
							builder.show();
						} else {
							mPDialog.dismiss();
							Toast.makeText(AddCommentActivity.this, R.string.post_failed, Toast.LENGTH_LONG).show();
						}
					}
				}  
			};
			initListeners();		
		}
	}
	
	@Override  
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("添加攻略页面");
	}


	@Override  
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override  
	protected void onResume() {
		super.onResume();
	}
	

	@Override  
	public void onPause() {
		super.onPause();
	}

	private void initListeners() {
		medtContent = (EditText) findViewById(R.id.edtContent);
		medtName = (EditText) findViewById(R.id.edtName);
		Button btnBack = (Button)findViewById(R.id.list_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}	
		});

		Button btnCommit = (Button)findViewById(R.id.btnOk);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Content shorter than 10 characters is rejected before the name is checked, so at
				// most one toast shows per tap.
				if (medtContent.getText().length() < 10) {
					Toast.makeText(AddCommentActivity.this, R.string.contentmorethan10char, Toast.LENGTH_LONG).show();
				} else if (medtName.getText().length() < 1) {
					Toast.makeText(AddCommentActivity.this, R.string.entername, Toast.LENGTH_LONG).show();
				} else {
					JSONObject param = new JSONObject();
					try {
						param.put("username", medtName.getText());
						param.put("content", medtContent.getText());
						// The city ID is a fixed value rather than one taken from CityManager.
						param.put("cityid", "11");
						param.put("stationid", mStation.getStationID());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommitPOIThread commitPOIThread = new CommitPOIThread(param.toString());
					commitPOIThread.start();
					// The dialog is created just after the thread starts, and the Handler
					// dismisses it when the thread's message 0 arrives.
					mPDialog = new ProgressDialog(AddCommentActivity.this);
					mPDialog.setTitle(R.string.commitingpoi); 
					mPDialog.setMessage(getResources().getString(R.string.commitingpoicontent));
					mPDialog.show();
				}
			}	
		});
	}

	private class CommitPOIThread extends Thread {
		private String msParam;

		public CommitPOIThread(String sParam) { msParam = sParam; }

		public void run() {			
			// Reset first, so a failed retry is not reported with an earlier attempt's success.
			mbPOIsPosted = false;
			commitComment(msParam);
			super.run();
			// Sent after commitComment returns, whether the request succeeded, got another status
			// or threw one of the caught exceptions.
			mHandler.sendEmptyMessage(0);
		}   
	}

	protected void commitComment(String msParam) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost("http://api.transitguide.example/api/raider/");
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			StringEntity se = new StringEntity(msParam, "UTF-8");
			httpPost.setEntity(se);
			HttpResponse response = client.execute(httpPost);
			// Only status 200 counts as posted. Protocol, I/O and argument exceptions are
			// swallowed and leave the flag false, so the Handler reports failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				mbPOIsPosted = true;
			}  else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (ClientProtocolException e) {}
		catch (IOException e) {}
		catch (IllegalArgumentException e){}
	}
}
