package com.millennialmedia.android;

/** A Millennial Media failure. Stand-in, not the vendor's code: no registry serves this SDK version. */
public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
