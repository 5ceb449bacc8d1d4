package com.millennialmedia.android;

/** Millennial Media SDK facts. Stand-in, not the vendor's code: no registry serves this SDK version. */
public class MMSDK {
	/** The view id that ad views take. */
	public static int getDefaultAdId() {
		return 1;
	}
}
