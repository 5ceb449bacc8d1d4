/*
 * Declares interstitial and more-apps callbacks, mostly keyed by location, with no default bodies,
 * so a concrete implementer must define every one.
 */
package com.chartboost.sdk;

/** Chartboost delegate. Stand-in, not the vendor's code: no registry serves this SDK version. */
public interface ChartboostDelegate {
	void didClickInterstitial(String location);
	void didCloseInterstitial(String location);
	void didDismissInterstitial(String location);
	void didDismissMoreApps();
	void didFailToLoadInterstitial(String location);
	void didFailToLoadMoreApps();
	void didShowInterstitial(String location);
	boolean shouldDisplayInterstitial(String location);
	boolean shouldDisplayLoadingViewForMoreApps();
	void didCacheInterstitial(String location);
	void didCacheMoreApps();
	void didClickMoreApps();
	void didShowMoreApps();
	boolean shouldDisplayMoreApps();
	boolean shouldRequestInterstitial(String location);
	boolean shouldRequestMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
}
