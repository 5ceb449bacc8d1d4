package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

/** RevMob ads. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "RevMob". */
public class RevMob {
	public static RevMob start(Activity activity, String appId) {
		Log.i("RevMob", "start " + appId);
		return new RevMob();
	}

	public void setTestingMode(RevMobTestingMode mode) {
		Log.i("RevMob", "setTestingMode " + mode);
	}

	public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
		Log.i("RevMob", "createBanner");
		return new RevMobBanner(activity);
	}

	public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
		Log.i("RevMob", "createFullscreen");
		return new RevMobFullscreen();
	}

	public void showFullscreen(Activity activity, RevMobAdsListener listener) {
		Log.i("RevMob", "showFullscreen");
	}
}
