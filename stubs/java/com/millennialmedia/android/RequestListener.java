package com.millennialmedia.android;

/** Millennial Media request listener. Stand-in, not the vendor's code: no registry serves this SDK version. */
public interface RequestListener {
	void MMAdOverlayLaunched(MMAd ad);
	void MMAdRequestIsCaching(MMAd ad);
	void requestCompleted(MMAd ad);
	void requestFailed(MMAd ad, MMException exception);
	void MMAdOverlayClosed(MMAd ad);
	void onSingleTap(MMAd ad);
}
