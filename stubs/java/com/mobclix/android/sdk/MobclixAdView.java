package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** Mobclix banner view. Stand-in, not the vendor's code: no registry serves this SDK version. It reaches no network, fills no ad and calls no listener on its own; each called member logs one line under the tag "Mobclix". */
public class MobclixAdView extends View {
	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("Mobclix", "MobclixAdView");
	}
}
