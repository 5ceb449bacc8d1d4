package com.airpush.android;

import android.content.Context;
import android.util.Log;

/** Airpush push ads. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "Airpush". */
public class Airpush {
	public Airpush(Context context, String appId, String apiKey, boolean first, boolean second, boolean third) {
		Log.i("Airpush", "Airpush " + appId);
	}
}
