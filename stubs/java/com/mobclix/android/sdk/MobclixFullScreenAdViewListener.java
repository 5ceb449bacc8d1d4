package com.mobclix.android.sdk;

/** Mobclix fullscreen ad listener. Stand-in, not the vendor's code: no registry serves this SDK version. */
public interface MobclixFullScreenAdViewListener {
	String keywords();
	String query();
	void onDismissAd(MobclixFullScreenAdView adView);
	void onFailedLoad(MobclixFullScreenAdView adView, int errorCode);
	void onFinishLoad(MobclixFullScreenAdView adView);
	void onPresentAd(MobclixFullScreenAdView adView);
}
