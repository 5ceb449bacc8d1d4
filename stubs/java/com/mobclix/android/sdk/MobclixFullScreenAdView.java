package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

/** Mobclix fullscreen ad. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "Mobclix". */
public class MobclixFullScreenAdView {
	public MobclixFullScreenAdView(Activity activity) {
		Log.i("Mobclix", "MobclixFullScreenAdView");
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		Log.i("Mobclix", "addMobclixAdViewListener");
	}

	public void requestAd() {
		Log.i("Mobclix", "requestAd");
	}

	public boolean hasAd() {
		Log.i("Mobclix", "hasAd false");
		return false;
	}

	public void displayRequestedAd() {
		Log.i("Mobclix", "displayRequestedAd");
	}
}
