/*
 * Runs the game's main activity and adds ads, push token forwarding and analytics to it, driven by
 * the hooks the native side calls through the base class. Banner and fullscreen ads follow two
 * priority lists read from native string values split on semicolons. Each attempt starts at the
 * first entry, and a network's failure callback resumes from the entry after its own name, so each
 * list works as a fallback chain. The previousCallToCache flag links preloadFullScreen to the next
 * show: while it is set, showing uses only an ad that is already cached and otherwise moves down
 * the list. Chartboost gets the activity's start, stop, destroy and back key events, so setupAds
 * has to run in onCreate before any of them.
 */
package es.no2.zombie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.RevMobTestingMode;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

import es.no2.no2gl.MainActivity;
import es.no2.no2gl.NativeLib;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own listener for banner requests, RevMob ads and Chartboost delegate calls, so every
 * network's failure routes back into the chains kept here.
 */
public class ZombieActivity extends MainActivity implements RequestListener, RevMobAdsListener, ChartboostDelegate {

	/**
	 * Base banner size: the RevMob banner height is scaled from it, and it is the Millennial Media
	 * size when neither larger size fits.
	 */
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int BANNER_AD_WIDTH = 320;
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;

	/**
	 * Banner order, null until loadBannerList finds a non-empty value; revmob and tapfortap name
	 * banners, and any other name is handed to the fullscreen chain.
	 */
	private ArrayList<String> mBannerList;
	/**
	 * Fullscreen order, loaded lazily by whichever fullscreen method runs first; while the native
	 * value is null or empty it stays null and every fullscreen path returns without doing
	 * anything.
	 */
	private ArrayList<String> mFullScreenList;
	private ViewGroup mRootGroup;
	private RevMobFullscreen revmobFullscreen;
	private RevMob revmob;
	/**
	 * Set by preloadFullScreen and cleared when a cached ad is shown; while true, showing takes
	 * only a cached ad, and a Chartboost load failure walks the cache chain instead of the show
	 * chain.
	 */
	boolean previousCallToCache;
	/**
	 * Tells presentFullScreenRevmob whether the cached RevMob fullscreen has arrived;
	 * onRevMobAdReceived sets it, and requesting, showing or a failure clears it.
	 */
	private boolean isRevmobFullscreenReady;
	/**
	 * Current Millennial Media banner, null when none is shown; requestFailed reads null as a view
	 * already removed.
	 */
	private MMAdView adView;

	private Chartboost cb;

	private Tracker mGaTracker;

	// Forwards a received push token to the native side
	private final BroadcastReceiver mHandleTokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.INTENT_FILTER_ACTION_TOKEN.equals(intent.getAction())) {
				String regId = intent.getExtras().getString(Constants.INTENT_EXTRA_PUSH_TOKEN);
				// The id reaches the native side as a JSON object under the key token, e.g.
				// {"token":"abc"} for the id abc.
				notificationPost("push_notification_token", "{\"token\":\"" + regId + "\"}");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main, R.id.glview);
		
		// Every banner is added to and removed from this view, so the layout passed above has to
		// contain it.
		mRootGroup = findViewById(R.id.strawberrysdk_root_view);
		
		setupAds();
		setupGCM();
		checkExtras(getIntent());
		
		// The tracker is created last in onCreate, and both statsReport methods use it without a
		// null check.
		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(Constants.GOOGLE_ANALYTICS_UA);
	}

	private void setupGCM() {
		// Only broadcasts sent by holders of the token permission reach the receiver; onDestroy
		// unregisters it again.
		registerReceiver(mHandleTokenReceiver, new IntentFilter(Constants.INTENT_FILTER_ACTION_TOKEN),
				Constants.PERMISSION_CDM_REGISTERED_TOKEN, null);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkExtras(intent);
	}

	private void checkExtras(Intent intent) {
		if (intent.hasExtra(Constants.INTENT_EXTRA_PUSH_MESSAGE)) {
			// Push message extras are currently ignored
		}
	}

	
	@Override
	protected void onDestroy() {
		
		// Banner removal is queued before the receiver is dropped and the base class tears down.
		hideBanner();
		unregisterReceiver(mHandleTokenReceiver);
		
		super.onDestroy();
		
		cb.onDestroy(this);
	}
	
	private void setupAds() {
		/* REVMOB */ 
		revmob = RevMob.start(this, Constants.REVMOB_API_KEY);
		revmob.setTestingMode(RevMobTestingMode.DISABLED);

		/* CHARTBOOST */ 
		cb = Chartboost.sharedChartboost();
		// The activity is the delegate here, so interstitial load failures come back to
		// didFailToLoadInterstitial.
		cb.onCreate(this, Constants.CHARTBOOST_APP_ID, Constants.CHARTBOOST_APP_SIGNATURE, this);
		cb.startSession();
	}
	

	
	// -------------------------------------------------------------------------------------------
	// BANNERS
	// -------------------------------------------------------------------------------------------
	@Override
	public void showBanner() {
		
		// Cargo las prioridades
		if (mBannerList == null) {
			// If the native value is empty the list stays null and presentBannerAfterMe returns,
			// so no banner appears; the load is retried on the next call.
			loadBannerList();
		}
		
		// Oculto los banners anteriores
		hideBanner();
		
		// Presento el banner
		presentBannerAfterMe(null);
	}
	
	private void loadBannerList() {
		String order = NativeLib.load_string_value("NO2_banner_order");
		if (order != null && order.length() != 0) {
			// Example: "revmob;tapfortap" gives [revmob, tapfortap], so RevMob is tried first and
			// the Millennial Media banner only after RevMob fails.
			String[] orderArray = order.split(";");
			if (orderArray != null && orderArray.length != 0) {
				mBannerList = new ArrayList<String>();
				Collections.addAll(mBannerList, orderArray);
			}
		}
	}

	@Override
	public void hideBanner() {
		// Removal and a later creation both go through runOnUiThread, so from either thread the
		// old banner is removed before the new one is added.
		removeRevmobBanner();
		removeMMediaBanner();
	}

	/**
	 * Tries the entry after me, or the first entry when me is null; a failure of the last entry,
	 * or a name missing from the list, ends the chain with no banner.
	 */
	private void presentBannerAfterMe(String me) {
		if (mBannerList == null) return;
		
		if (me != null) {
			// indexOf returns the first match, so a name listed twice always resumes after its
			// first position.
			if (mBannerList.contains(me) && (mBannerList.indexOf(me) < mBannerList.size()-1)) {
				presentBannerForAd(mBannerList.get(mBannerList.indexOf(me) + 1));
			}
		} else {
			if (mBannerList.size() > 0) {
				presentBannerForAd(mBannerList.get(0));
			}
		}
	}

	/**
	 * Any other name is looked up in the fullscreen list and the entry after it is shown; e.g.
	 * banner entry x with fullscreen order [x, chartboost] shows Chartboost, while a name absent
	 * from that list shows nothing.
	 */
	private void presentBannerForAd(String ad) { 
		if ("revmob".equals(ad)) {
			createRevmobBanner();
		} else if ("tapfortap".equals(ad)) {
			// The tapfortap entry is served by the Millennial Media banner.
			createMMediaBanner();
		} else {
			// All screen launcher
			presentFullScreenAfterMe(ad);
		}	
	}
	
	// -------------------------------------------------------------------------------------------
	// FULL SCREEN
	// -------------------------------------------------------------------------------------------
	@Override
	public void preloadFullScreen() {
		
		// Cargo las prioridades
		if (mFullScreenList == null) {
			loadFullScreenList();
			// Without a fullscreen order the flag stays unchanged and nothing is cached.
			if (mFullScreenList == null) return;
		}
		
		// Set before caching so the next show uses the cached ad instead of loading one on the
		// spot.
		previousCallToCache = true;
		
		// Cacheo el ad
		cacheFullScreenAfterMe(null);
	}
	
	private void loadFullScreenList() {
		String order = NativeLib.load_string_value("NO2_fullscreen_order");
		if (order != null && order.length() != 0) {
			String[] orderArray = order.split(";");
			if (orderArray != null && orderArray.length != 0) {
				mFullScreenList = new ArrayList<String>();
				Collections.addAll(mFullScreenList, orderArray);
			}
		}
	}

	/**
	 * Mirrors presentFullScreenAfterMe but only requests ads: null starts the chain, and a network
	 * name from a failure callback resumes after it.
	 */
	private void cacheFullScreenAfterMe(String me) {
		
		if (mFullScreenList == null) {
			// Cargo las prioridades
			loadFullScreenList();
			if (mFullScreenList == null) return;
		}
		
		if (me != null) {
			if (mFullScreenList.contains(me) && (mFullScreenList.indexOf(me) < mFullScreenList.size()-1)) {
				cacheFullScreenForAd(mFullScreenList.indexOf(me) + 1);
			}
		} else {
			if (mFullScreenList.size() > 0) {
				cacheFullScreenForAd(0);
			}
		}
	}
	
	/**
	 * Names other than chartboost and revmob, tapfortap included, are skipped by recursing to the
	 * next index, so [x, revmob] caches RevMob; the recursion stops at the last index.
	 */
	private void cacheFullScreenForAd(int index) {
		String ad = mFullScreenList.get(index);
		if ("chartboost".equals(ad)) {
			cacheChartboost();
		} else if ("revmob".equals(ad)) {
			cacheRevmob();
		} else {
			// All screen launcher
			if (index < mFullScreenList.size()-1) {
				cacheFullScreenForAd(index + 1);
			}
		}
	}

	
	@Override
	public void showFullScreen(int command) {
		// The command argument is not read; every call starts from the first fullscreen entry.
		presentFullScreenAfterMe(null);
	}
	
	private void presentFullScreenAfterMe(String me) {
		
		if (mFullScreenList == null) {
			// Cargo las prioridades
			loadFullScreenList();
			if (mFullScreenList == null) return;
		}
		
		if (me != null) {
			if (mFullScreenList.contains(me) && (mFullScreenList.indexOf(me) < mFullScreenList.size()-1)) {
				presentFullScreenForAd(mFullScreenList.indexOf(me) + 1);
			}
		} else {
			if (mFullScreenList.size() > 0) {
				presentFullScreenForAd(0);
			}
		}	
	}
	

	/**
	 * Same skipping rule as cacheFullScreenForAd: names other than chartboost and revmob pass to
	 * the next index.
	 */
	private void presentFullScreenForAd(int index) {
		String ad = mFullScreenList.get(index);
		if ("chartboost".equals(ad)) {
			presentFullScreenChartboost();
		} else if ("revmob".equals(ad)) {
			presentFullScreenRevmob();
		} else { 
			// All screen launcher
			if (index < mFullScreenList.size()-1) {
				presentFullScreenForAd(index + 1);
			}
		}
	}
	
	// -------------------------------------------------------------------------------------------
	// REVMOB
	// -------------------------------------------------------------------------------------------
	private void createRevmobBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity is the listener, so a failed banner reaches onRevMobAdNotReceived,
				// which tells it apart from a fullscreen failure by revmobFullscreen being null.
				RevMobBanner banner = revmob.createBanner(ZombieActivity.this, ZombieActivity.this);
				banner.setTag("revmob");

				int w = getResources().getDisplayMetrics().widthPixels;
				int h = getResources().getDisplayMetrics().heightPixels;
				// Scales the 320x50 banner to the shorter screen side, so it keeps one size in
				// both orientations. Example: bannerWidth = 720 px gives a height of
				// 50 * 720 / 320 = 112 px.
				int bannerWidth = Math.min(w, h);

				// Double division keeps the fraction; with int division 720 / 320 would give 2 and
				// a height of 100 instead of 112.
				int bannerHeight = (int)(BANNER_AD_HEIGHT * (bannerWidth / (double)BANNER_AD_WIDTH));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				mRootGroup.addView(banner, lp);
			}
		});
	}

	private void removeRevmobBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RevMobBanner banner = mRootGroup.findViewWithTag("revmob");
				if (banner != null) {
					mRootGroup.removeView(banner);
				}
			}
		});
	}


	private void cacheRevmob() {
		// Cleared first so the previous ad's ready state does not carry over to this request.
		isRevmobFullscreenReady = false;
		revmobFullscreen = revmob.createFullscreen(this, this);
	}

	private void presentFullScreenRevmob() {
		// After a preload only the cached ad is used; if it has not arrived, any RevMob banner is
		// removed and the next fullscreen entry is tried.
		if (previousCallToCache) {
			if (isRevmobFullscreenReady && revmobFullscreen != null) {
				previousCallToCache = false;
				// Presentar!
				revmobFullscreen.show();
				isRevmobFullscreenReady = false;
			} else {
				// Siguiente en cola
				// Oculto el banner si existe!
				removeRevmobBanner();
				presentFullScreenAfterMe("revmob");
			}
		} else {
			// Cargo y presento una pantalla completa de Revmob al vuelo
			revmob.showFullscreen(this, new RevMobAdsListener() {
				@Override
				public void onRevMobAdDisplayed() {
				}
				@Override
				public void onRevMobAdReceived() {
				}
				// A failed on-the-spot load moves on to the next fullscreen entry; the other
				// events are ignored.
				@Override
				public void onRevMobAdNotReceived(String message) {
					// Siguiente en cola
					presentFullScreenAfterMe("revmob");
				}
				@Override
				public void onRevMobAdDismiss() {
				}
				@Override
				public void onRevMobAdClicked() {
				}
			});
		}
	}

	// Callbacks for the cached fullscreen and the banner.
	@Override
	public void onRevMobAdDisplayed() {}
	@Override
	public void onRevMobAdReceived() {
		// Avisamos de que el fullscreen está cacheado
		isRevmobFullscreenReady = true;
	}
	@Override
	public void onRevMobAdNotReceived(String message) {
		// One listener serves both the cached fullscreen and the banner: a non-null
		// revmobFullscreen marks the failure as the fullscreen's, which is dropped before the next
		// entry is cached; otherwise the banner is removed and the next banner tried.
		isRevmobFullscreenReady = false;
		if (revmobFullscreen != null) {
			revmobFullscreen.hide();
			revmobFullscreen = null;
			cacheFullScreenAfterMe("revmob");
		} else {
			removeRevmobBanner();
			presentBannerAfterMe("revmob");
		}
	}
	@Override
	public void onRevMobAdDismiss() {}
	@Override
	public void onRevMobAdClicked() {}  
	
	
	
	// -------------------------------------------------------------------------------------------
	// TAPFORTAP
	// -------------------------------------------------------------------------------------------
	protected boolean canFit(int adWidth) {
		// Converts the dp width to px with the screen density; e.g. 480 dp at density 2.0 is 960
		// px, which fits a 1080 px wide screen.
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return displayMetrics.widthPixels >= adWidthPx;
	}

	private void createMMediaBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int mmAdWidth = BANNER_AD_WIDTH;
				int mmAdHeight = BANNER_AD_HEIGHT;
				MMRequest mmRequest;

				// Create MMAdView for an Advertisement
				adView = new MMAdView(ZombieActivity.this);
				adView.setApid("YOUR_MMEDIA_APID");
				adView.setTag("tapfortap");
				adView.setId(MMSDK.getDefaultAdId());

				// Picks the largest size that fits the screen width: 728x90, then 480x60, else the
				// 320x50 default.
				if (canFit(IAB_LEADERBOARD_WIDTH)) {
					mmAdWidth = IAB_LEADERBOARD_WIDTH;
					mmAdHeight = IAB_LEADERBOARD_HEIGHT;
				} else if (canFit(MED_BANNER_WIDTH)) {
					mmAdWidth = MED_BANNER_WIDTH;
					mmAdHeight = MED_BANNER_HEIGHT;
				}

				adView.setWidth(mmAdWidth);
				adView.setHeight(mmAdHeight);

				// e.g. 320 x 50 dp at density 1.5 becomes 480 x 75 px for the layout params.
				int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mmAdWidth, getResources().getDisplayMetrics());
				int adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mmAdHeight, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adWidthPx, adHeightPx);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				// The view is added before loading starts, so a failed load has to remove it
				// again, which requestFailed does.
				mRootGroup.addView(adView, lp);

				// Create MMRequest
				mmRequest = new MMRequest();

				// Set request listener and request
				adView.setListener(ZombieActivity.this);
				adView.setMMRequest(mmRequest);

				// Start loading ad
				adView.getAd();
			}
		});
	}


	private void removeMMediaBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					// The listener is cleared before removal so the dropped view stops reporting
					// to this activity.
					adView.setListener(null);
					mRootGroup.removeView(adView);
					adView = null;
				}
			}
		});
	}

	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
	}

	@Override
	public void requestCompleted(MMAd ad) {
	}

	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		// A null adView means the banner was already removed, so its failure does not move the
		// chain on a second time.
		if (adView != null) {
			removeMMediaBanner();
			presentBannerAfterMe("tapfortap");
		}
	}

	@Override
	public void MMAdOverlayClosed(MMAd ad) {
	}

	@Override
	public void onSingleTap(MMAd ad) {
	}


	/**
	 * Skips Millennial Media in the cache chain by moving to the entry after tapfortap.
	 */
	private void cacheMMedia() {
		cacheFullScreenAfterMe("tapfortap");
	}
	
	private void presentFullScreenMMedia() {
		// Moves straight to the fullscreen entry after tapfortap.
		presentFullScreenAfterMe("tapfortap");
		// FIXME: Falta implementar la interstitial de MillennialMedia
	}
	
	
	// -------------------------------------------------------------------------------------------
	// CHARTBOOST
	// -------------------------------------------------------------------------------------------
	private void cacheChartboost() {
		// The outcome arrives through the delegate; a failure calls didFailToLoadInterstitial.
		cb.cacheInterstitial();
	}
	
	private void presentFullScreenChartboost() {
		// After a preload only a cached interstitial is shown, otherwise the next entry is tried;
		// without a preload showInterstitial is called directly and a load failure returns through
		// didFailToLoadInterstitial.
		if (previousCallToCache) {
			if (cb.hasCachedInterstitial()) {
				previousCallToCache = false;
				cb.showInterstitial();
			} else {
				presentFullScreenAfterMe("chartboost");
			}
		} else {
			cb.showInterstitial();
		}
	}

	// CHARTBOOST LIFECYCLE
	@Override
	protected void onStart() {
		super.onStart();
		// Chartboost receives the same start and stop events as the activity.
		cb.onStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back press is consumed when Chartboost reports it handled it; otherwise the
				// base class receives it.
				if(cb.onBackPressed())
					return true;
				else
					break;
			default:
				break;
			}

		}

		return super.onKeyDown(keyCode, event);
	}
	
	// CHARTBOOST DELEGATE
	@Override
	public void didClickInterstitial(String location) {
	}

	@Override
	public void didCloseInterstitial(String location) {
	}

	@Override
	public void didDismissInterstitial(String location) {
	}

	@Override
	public void didDismissMoreApps() {
	}
	
	@Override
	public void didFailToLoadInterstitial(String location) {
		// The flag picks the chain: during a preload the failure came from caching, so the next
		// entry is cached; otherwise the next entry is shown.
		if (previousCallToCache) {
			cacheFullScreenAfterMe("chartboost");
		} else {
			presentFullScreenAfterMe("chartboost");
		}
	}

	@Override
	public void didFailToLoadMoreApps() {
	}

	@Override
	public void didShowInterstitial(String location) {
	}

	/**
	 * Interstitials are always requested and shown, while More Apps is neither requested nor
	 * shown.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public void didCacheInterstitial(String location) {
	}

	@Override
	public void didCacheMoreApps() {
	}

	@Override
	public void didClickMoreApps() {
	}
	
	@Override
	public void didShowMoreApps() {
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		return false;
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		return true;
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return false;
	}
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}
	
	// -------------------------------------------------------------------------------------------
	// REMOTE STATS
	// -------------------------------------------------------------------------------------------
	@Override
	public void statsReportPageView(String page) {
		mGaTracker.sendView(page);
	}	
	
	@Override
	public void statsReportLogEvent(String event) {
		// Every event goes under the category event with the given text as its action, and no
		// label or value.
		mGaTracker.sendEvent("event", event, null, null);
	}
}
