package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Millennial Media banner view, shown empty. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "MillennialMedia". */
public class MMAdView extends View {
	public MMAdView(Context context) {
		super(context);
		Log.i("MillennialMedia", "MMAdView");
	}

	public void setApid(String apid) {
		Log.i("MillennialMedia", "setApid " + apid);
	}

	public void setWidth(int width) {
		Log.i("MillennialMedia", "setWidth " + width);
	}

	public void setHeight(int height) {
		Log.i("MillennialMedia", "setHeight " + height);
	}

	public void setListener(RequestListener listener) {
		Log.i("MillennialMedia", "setListener " + (listener != null));
	}

	public void setMMRequest(MMRequest request) {
		Log.i("MillennialMedia", "setMMRequest");
	}

	public void getAd() {
		Log.i("MillennialMedia", "getAd");
	}
}
