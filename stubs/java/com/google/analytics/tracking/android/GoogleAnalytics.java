package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

/** Google Analytics v2. Stand-in, not the vendor's code: no registry serves this SDK version. It sends nothing; each called member logs one line under the tag "GoogleAnalytics". */
public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		Log.i("GoogleAnalytics", "getInstance");
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		Log.i("GoogleAnalytics", "getTracker " + trackingId);
		return new Tracker();
	}
}
