package com.revmob.ads.fullscreen;

import android.util.Log;

/** RevMob fullscreen ad. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "RevMob". */
public class RevMobFullscreen {
	public void show() {
		Log.i("RevMob", "fullscreen show");
	}

	public void hide() {
		Log.i("RevMob", "fullscreen hide");
	}
}
