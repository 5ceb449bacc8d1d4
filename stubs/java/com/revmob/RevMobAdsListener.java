package com.revmob;

/** RevMob ad listener. Stand-in, not the vendor's code: no registry serves this SDK version. */
public interface RevMobAdsListener {
	void onRevMobAdDisplayed();
	void onRevMobAdReceived();
	void onRevMobAdNotReceived(String message);
	void onRevMobAdDismiss();
	void onRevMobAdClicked();
}
