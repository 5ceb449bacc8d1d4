/*
 * Holds the compile-time settings the activity reads: the debug flag, analytics and ad network
 * keys, and the action, extra and permission names that tie the push token broadcast to the
 * receiver in ZombieActivity.
 */
package es.no2.zombie;

public final class Constants {
	static final boolean DEBUG = false;

	/**
	 * Google Cloud Messaging sender id; null disables push support.
	 */
	static final String GCM_SENDER_ID = null;
	
	static final String PUSH_PARAM_MESSAGE = "message";

	static final String GOOGLE_ANALYTICS_UA = "YOUR_GOOGLE_ANALYTICS_UA";
	
	/* Ad network keys */
	static final String REVMOB_API_KEY = "YOUR_REVMOB_API_KEY";
	static final String TAPFORTAP_API_KEY = "YOUR_TAPFORTAP_API_KEY";
	static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	/* Notifications */
	static final String INTENT_FILTER_ACTION_TOKEN = "es.no2.zombie.INTENT_FILTER_ACTION_TOKEN";
	/**
	 * Extra key under which the token broadcast carries the registration id that the activity's
	 * receiver forwards.
	 */
	static final String INTENT_EXTRA_PUSH_TOKEN = "es.no2.zombie.INTENT_EXTRA_PUSH_TOKEN";
	static final String PERMISSION_CDM_REGISTERED_TOKEN = "es.no2.zombie.permission.CDM_REGISTERED_TOKEN";
	static final String INTENT_EXTRA_PUSH_MESSAGE = "es.no2.zombie.INTENT_EXTRA_PUSH_MESSAGE";
}
