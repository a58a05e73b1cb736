/*
 * Shows an about page with a back button and records each visit as a Flurry event. If CityManager
 * has no city name yet, it opens BriteNixLoading and closes itself instead.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.CityManager;

public class AboutUsActivity extends Activity{
	private CityManager	mCM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		mCM = CityManager.getSingleton();
		// A null city name sends the user to the loading screen first, and finish() removes this
		// page so Back does not return to it.
		if (mCM.getCityName(this) == null) {
			Intent intent = new Intent();
			intent.setClass(this, BriteNixLoading.class);
			startActivity(intent);
			finish();
		} else {
			Button setBt = (Button) findViewById(R.id.btnBack_about);

			setBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AboutUsActivity.this.finish();

				}
			});
		}
	}
	@Override  
	protected void onStart() {
		super.onStart();
		// Session start and end are paired in onStart and onStop, so each visible period counts as
		// one Flurry session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("关于我们页面");
	}


	@Override  
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
}
