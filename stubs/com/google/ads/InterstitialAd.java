// Stand-in for the Google AdMob SDK (ads): no ad server here, so a request never fills and
// onReceiveAd is never called.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
