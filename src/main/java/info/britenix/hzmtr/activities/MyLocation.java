/*
 * Application class that loads saved user info at startup and keeps the latest coordinates
 * reported by Baidu's location client in public fields.
 */
package info.britenix.hzmtr.activities;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import info.britenix.hzmtr.util.UserInfoManager;

public class MyLocation extends Application {

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Both coordinates stay 0 until the first network or GPS fix arrives.
	 */
	public double latitude = 0; // 纬度
	public double lontitude = 0; // 经度

	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		UserInfoManager.getSingleton().readUserInfo(this);
		super.onCreate();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			int resultCode = location.getLocType();
			// Only network and GPS fixes update the coordinates; any other result type keeps the
			// previous values.
			if (resultCode == BDLocation.TypeNetWorkLocation || resultCode == BDLocation.TypeGpsLocation) {
				latitude = location.getLatitude();
				lontitude = location.getLongitude();
			}
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
