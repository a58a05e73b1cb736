/*
 * Splash screen that prepares one city's metro data and tries for a location fix before opening
 * the map. onCreate starts location updates, applies a saved or device-derived locale, and then
 * starts three threads that share state only through volatile fields. PositionThread polls the
 * application object for coordinates, CopyAssetThread copies and unpacks city data from assets
 * when files are missing or outdated, and CopyEndMonitorThread waits on both results before
 * calling openMapActivity. A main-thread handler shows toasts when copying starts or fails, and an
 * interstitial ad is shown as soon as it loads.
 */
package info.britenix.hzmtr.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the interstitial's AdListener; of the listener callbacks, only onReceiveAd
 * does any work.
 */
public class BriteNixLoading extends Activity implements AdListener {

	/**
	 * Static and created in onCreate on the main thread, so copyDataFromAssets can post to it from
	 * CopyAssetThread and the toasts still run on the UI thread.
	 */
	private static Handler mHandler;
	/**
	 * Set to 11 in onCreate before any thread starts; it names the asset, the zip file and the
	 * data folder.
	 */
	private static int CITY_ID;
	private CityManager mCM;
	
	public LocationClient mLocClient;
	
	/**
	 * -1.0 means no fix. CopyEndMonitorThread compares against -1, and the map receives -1 when no
	 * fix arrived in time.
	 */
	private volatile double mdLatitude = -1.0;
	private volatile double mdLongitude = -1.0;

	/**
	 * Written by CopyAssetThread and read by CopyEndMonitorThread, hence volatile.
	 */
	private volatile boolean mbFileReady = false;
	private String adKey = "YOUR_AD_UNIT_ID";
	/**
	 * Set by the handler when a copy starts; onKeyDown uses it to choose whether to explain why
	 * back is blocked.
	 */
	private boolean isCopyFile = false;
	private InterstitialAd interstitial;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		
		// Create an ad.
	    interstitial = new InterstitialAd(this, adKey);
	    
	    // Create ad request.
	    AdRequest adRequest = new AdRequest();
		
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	    
	    interstitial.setAdListener(this);
	    
		mLocClient = ((MyLocation) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("gcj02");
		// The location client refreshes every 5000 ms; PositionThread reads the results from the
		// application object.
		option.setScanSpan(5000);
		option.setPriority(2);
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is stored globally in Constants for other code to read.
		Constants.setPhoneIMEI(tm.getDeviceId());

		// With CITY_ID fixed at 11, the 97/98/99 tests below always pick simplified Chinese.
		CITY_ID = 11;

		SharedPreferences settings = getSharedPreferences("SettingInfo",
				MODE_PRIVATE);
		// The default "null" string means no language was saved, so the device locale decides
		// below.
		String language = settings.getString("language_key", "null");
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		if (language.equals("ZHS")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(config, dm);
		} else if (language.equals("ZHT")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(config, dm);
		} else if (language.equals("null")) {
			config.locale = Locale.getDefault();
			// Chinese device locales map to their own script; every other locale falls through to
			// the city-based choice.
			if (config.locale.equals(Locale.CHINA)
					|| config.locale.equals(Locale.CHINESE)
					|| config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
				resources.updateConfiguration(config, dm);
			} else if (config.locale.equals(Locale.TRADITIONAL_CHINESE)
					|| config.locale.equals(Locale.TAIWAN)) {
				config.locale = Locale.TRADITIONAL_CHINESE;
				resources.updateConfiguration(config, dm);
			} else if (config.locale.equals(Locale.ENGLISH)
					|| config.locale.equals(Locale.TRADITIONAL_CHINESE)
					|| config.locale.equals(Locale.TAIWAN)
					|| config.locale.equals(Locale.US)) {

				if (CITY_ID == 99 || CITY_ID == 98 || CITY_ID == 97) {
					config.locale = Locale.TRADITIONAL_CHINESE;
					resources.updateConfiguration(config, dm);
				} else {
					config.locale = Locale.SIMPLIFIED_CHINESE;
					resources.updateConfiguration(config, dm);
				}
			} else {
				if (CITY_ID == 99 || CITY_ID == 98 || CITY_ID == 97) {
					config.locale = Locale.TRADITIONAL_CHINESE;
					resources.updateConfiguration(config, dm);
				} else {
					config.locale = Locale.SIMPLIFIED_CHINESE;
					resources.updateConfiguration(config, dm);
				}
			}
		}

		// Message 0 marks the start of a copy and -1 marks an IOException during it; other codes
		// are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(BriteNixLoading.this,
							R.string.copyfilewaitnotify, Toast.LENGTH_LONG)
							.show();
					isCopyFile = true;
				} else if (msg.what == -1) {
					Toast.makeText(BriteNixLoading.this,
							"Error occured while preparing data.",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		mCM = CityManager.getSingleton();

		// None of the threads is joined. They meet only through mdLatitude, mdLongitude and
		// mbFileReady.
		PositionThread pt = new PositionThread();
		pt.start();

		CopyAssetThread ct = new CopyAssetThread();
		ct.start();

		CopyEndMonitorThread cemt = new CopyEndMonitorThread();
		cemt.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed in both branches, so the user cannot leave the loading screen; during
		// a copy a toast explains why.
		if (keyCode == KeyEvent.KEYCODE_BACK && isCopyFile) {
			Toast.makeText(this, R.string.copyfilebacknotify, Toast.LENGTH_LONG)
					.show();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !isCopyFile) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This session is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.getPhoneId();
		FlurryAgent.logEvent("loading");

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Author", "John Q"); // Capture author info
		articleParams.put("User_Status", "Registered"); // Capture user
														// status

		FlurryAgent.logEvent("loading", articleParams, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Called from CopyEndMonitorThread. It passes the coordinates (-1 when no fix arrived), and
	 * finish removes the loader from the back stack.
	 */
	private void openMapActivity() {
		Intent intent = new Intent().setClass(BriteNixLoading.this,
				MetroMap.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}

	/**
	 * Runs on CopyAssetThread. mbFileReady is set only if copying, extraction and parsing all
	 * succeed; on IOException it stays false and the monitor keeps polling.
	 */
	private void copyDataFromAssets() {
		File cityZipfile = new File(Constants.getDataPath(this) + '/'
				+ CITY_ID + ".zip");
		String dbFileName = CITY_ID + ".zip.3";

		// Posted before the copy so that the wait toast appears and isCopyFile is set while the
		// copy is running.
		mHandler.sendEmptyMessage(0);

		AssetManager am = this.getAssets();

		try {
			File parentDir = new File(cityZipfile.getParent());
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}

			OutputStream out = new FileOutputStream(cityZipfile);

			byte[] buffer = new byte[1024];

			// Numbered asset parts are appended in order into one zip. With CITY_ID 11 and a bound
			// of 1, only "11.zip.30" is read.
			for (int i = 0; i < 1; i++) {
				int length;
				InputStream in = am.open(dbFileName + i);
				while ((length = in.read(buffer)) > 0)
					out.write(buffer, 0, length);
				in.close();
			}
			out.close();

			Constants.extractStationFile(this, CITY_ID);
			mCM.parseLocationCityList(BriteNixLoading.this, CITY_ID);

			mbFileReady = true;
		} catch (IOException e) {
			mHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Polls the application's coordinates every 500 ms. The checks run at time 0, 1, 2 and 3, so
	 * after about 1.5 s the thread returns and leaves both fields at -1.
	 */
	class PositionThread extends Thread {

		@Override
		public void run() {

			Looper.prepare();
			int time = 0;
			while(true){
				double lat = ((MyLocation) getApplication()).latitude;
				double lon = ((MyLocation) getApplication()).lontitude;
				// Only positive latitude and longitude count as a fix.
				if(lat > 0 && lon > 0)
				{
					break;
				}
				if(time > 2)
				{
					return;
				}
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Re-read after the loop so that the fields are written only once a fix exists.
			mdLatitude = ((MyLocation) getApplication()).latitude;
			mdLongitude = ((MyLocation) getApplication()).lontitude;

		}
	}

	/**
	 * Copies when any of four files under <data path>/11/ is missing: the .rgd file, both route
	 * map pages, and a file named "6.32".
	 */
	class CopyAssetThread extends Thread {

		@Override
		public void run() {

			File OneCityRGDfile = new File(Constants.getDataPath(BriteNixLoading.this)+"/"+ CITY_ID +"/" + CITY_ID +".rgd");
			File OneCityHTMfile = new File(Constants.getDataPath(BriteNixLoading.this)+"/"+ CITY_ID +"/" + CITY_ID +"_b/route_map_v5.htm");
			File OneCityHTM_zht_file = new File(Constants.getDataPath(BriteNixLoading.this)+"/"+ CITY_ID +"/" + CITY_ID +"_b/route_map_v5_zht.htm");
			File dataVerInfoFile = new File(Constants.getDataPath(BriteNixLoading.this)+"/"+ CITY_ID +"/" +"6.32");

			if (!OneCityRGDfile.exists() || !OneCityHTMfile.exists() || 
				!OneCityHTM_zht_file.exists()|| !dataVerInfoFile.exists()) {
				
				copyDataFromAssets();
			} else {
				
				// The city list must be parsed first, because getLocalVersion reads from it.
				mCM.parseLocationCityList(BriteNixLoading.this, CITY_ID);

				/* Check the local data is a new version or not. */
				boolean bNewVer = Constants.isNewVer(BriteNixLoading.this,
						CITY_ID, Float.parseFloat(mCM.getLocalVersion()));
				if (bNewVer == false) {
					
					copyDataFromAssets();
				} else {
					
					// The local data is current, so no copy is needed.
					mbFileReady = true;
				}
			}
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		
		// Shows the interstitial over the loading screen as soon as it is received.
		if(ad == interstitial){
			interstitial.show();
		}
	}

	class CopyEndMonitorThread extends Thread {

		/**
		 * Counts the one-second waits that ended without both the data and a fix being ready.
		 */
		private int mSleptTime;

		@Override
		public void run() {
			mSleptTime = 0;

			while (true) {
				// After five one-second waits the map opens without a location, but only once the
				// files are ready; until then it looks again every 100 ms.
				if (mSleptTime > 4) {
					if (mbFileReady == false) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
						continue;
					}

					openMapActivity();
					break;
				}

				// When both are ready, the loader waits one more second before opening. For
				// example, data and a fix ready on the first pass open the map after about 1 s.
				if (mbFileReady && mdLatitude != -1 && mdLongitude != -1) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
					openMapActivity();
					break;
				} else {
					try {
						sleep(1000);
						mSleptTime++;
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
