package com.revmob.ads.banner;

import android.content.Context;
import android.view.View;

/** RevMob banner view, shown empty. Stand-in, not the vendor's code: no registry serves this SDK version. */
public class RevMobBanner extends View {
	public RevMobBanner(Context context) {
		super(context);
	}
}
