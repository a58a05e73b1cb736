// Stand-in for the Flurry analytics SDK: sessions and events are only logged here.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * Only logs here, whereas the Flurry SDK starts an analytics session and reports it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static String getPhoneId() {
		return null;
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, eventId + " " + parameters);
	}
}
