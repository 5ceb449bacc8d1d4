package com.millennialmedia.android;

/** A Millennial Media ad request. Stand-in, not the vendor's code: no registry serves this SDK version. */
public class MMRequest {
}
