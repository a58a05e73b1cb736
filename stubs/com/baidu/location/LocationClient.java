// Stand-in for the Baidu location SDK (device location): asks Android's LocationManager for GPS
// fixes at the option's scan span and hands each one to the listeners as a TypeGpsLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.scanSpan, 0, this);
		} catch (SecurityException | IllegalArgumentException e) {
			// No permission or no GPS: no fixes arrive, as with the SDK.
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
				BDLocation.TypeGpsLocation);
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(fix);
		}
	}
}
