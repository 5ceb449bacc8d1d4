package com.google.analytics.tracking.android;

import android.util.Log;

/** Google Analytics v2 tracker. Stand-in, not the vendor's code: no registry serves this SDK version. It sends nothing; each called member logs one line under the tag "GoogleAnalytics". */
public class Tracker {
	public void sendView(String page) {
		Log.i("GoogleAnalytics", "sendView " + page);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("GoogleAnalytics", "sendEvent " + category + " " + action + " " + label + " " + value);
	}
}
