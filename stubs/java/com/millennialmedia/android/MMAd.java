package com.millennialmedia.android;

/** A Millennial Media ad. Stand-in, not the vendor's code: no registry serves this SDK version. */
public interface MMAd {
}
