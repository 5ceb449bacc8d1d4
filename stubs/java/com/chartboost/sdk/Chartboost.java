package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/** Chartboost interstitials. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "Chartboost". */
public class Chartboost {
	private static final Chartboost shared = new Chartboost();

	public static Chartboost sharedChartboost() {
		Log.i("Chartboost", "sharedChartboost");
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		Log.i("Chartboost", "onCreate " + appId);
	}

	public void startSession() {
		Log.i("Chartboost", "startSession");
	}

	public void cacheInterstitial() {
		Log.i("Chartboost", "cacheInterstitial");
	}

	public boolean hasCachedInterstitial() {
		Log.i("Chartboost", "hasCachedInterstitial false");
		return false;
	}

	public void showInterstitial() {
		Log.i("Chartboost", "showInterstitial");
	}

	public void onStart(Activity activity) {
		Log.i("Chartboost", "onStart");
	}

	public void onStop(Activity activity) {
		Log.i("Chartboost", "onStop");
	}

	public boolean onBackPressed() {
		Log.i("Chartboost", "onBackPressed false");
		return false;
	}

	public void onDestroy(Activity activity) {
		Log.i("Chartboost", "onDestroy");
	}
}
