package com.revmob;

/** RevMob testing modes. Stand-in, not the vendor's code: no registry serves this SDK version. */
public enum RevMobTestingMode {
	DISABLED
}
