/*
 * Checks the ad code of both activities through NativeLib's entry points and the activities' ad
 * callbacks, reading the results from the view tree and from the lines the SDK classes log under
 * their own tags. ZombieActivity takes its network orders from the private preference keys
 * NO2_banner_order and NO2_fullscreen_order, as names separated by ';'. Names are tried in order,
 * and a failure callback moves on to the next name. NativeLib's ad calls take effect only after
 * the main looper is run with idle().
 */
package es.no2.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import es.no2.no2gl.Engine;
import es.no2.no2gl.NativeLib;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The orders are written after setup(), so they count only for ad calls made after creation.
	 */
	private static ZombieActivity zombie(String bannerOrder, String fullscreenOrder) {
		ZombieActivity activity = Robolectric.buildActivity(ZombieActivity.class).setup().get();
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("NO2_banner_order", bannerOrder)
				.putString("NO2_fullscreen_order", fullscreenOrder).commit();
		return activity;
	}

	/**
	 * Converts dp to pixels with the application's display metrics, as the banner layout sizes are
	 * checked in pixels.
	 */
	private static int px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	@Test
	public void mobclixBannerAndFullscreen() throws Exception {
		ZombiesFuryActivity activity = Robolectric.buildActivity(ZombiesFuryActivity.class).setup().get();
		View banner = activity.findViewById(R.id.banner_adview);
		// Hide gives GONE and refresh gives VISIBLE. A hide followed by a show before one idle()
		// ends VISIBLE, because the queued tasks run in order.
		NativeLib.hide_banner();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		NativeLib.refresh_banner();
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		NativeLib.hide_banner();
		NativeLib.show_banner();
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		NativeLib.preloadFullScreen();
		NativeLib.preloadFullScreen();
		NativeLib.showFullScreen(9);
		idle();
		// Two preloads and a show make a single requestAd, so a preload while an ad is already
		// requested requests no second one.
		assertEquals(1, Collections.frequency(Engine.log("Mobclix"), "requestAd"));
		// A failed load and a dismissed ad each let the next preload request again: 1 + 1 + 1 = 3
		// requests.
		activity.onFailedLoad(activity.currentAd, 1);
		activity.preloadFullScreen();
		activity.onDismissAd(activity.currentAd);
		activity.preloadFullScreen();
		Engine.waitForGLThread(activity);
		assertEquals(3, Collections.frequency(Engine.log("Mobclix"), "requestAd"));
		assertTrue(Engine.log("nativesrc").contains("sendCommand 9 0"));
	}

	@Test
	public void bannerChainFromSavedOrder() {
		ZombieActivity activity = zombie("revmob;tapfortap", "");
		ViewGroup root = activity.findViewById(R.id.strawberrysdk_root_view);
		NativeLib.show_banner();
		idle();
		// The banner is as wide as the shorter screen side, and its height is 50 × side / 320. A
		// side of 480 px gives 75 px. It is aligned to the bottom of the root view.
		View revmob = root.findViewWithTag("revmob");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) revmob.getLayoutParams();
		int side = Math.min(root.getResources().getDisplayMetrics().widthPixels,
				root.getResources().getDisplayMetrics().heightPixels);
		assertEquals(side, lp.width);
		assertEquals((int) (50 * (side / 320.0)), lp.height);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		// A no-fill callback removes the current network's view and adds the next one's, sized 320
		// x 50 dp. Its failure then leaves no banner.
		activity.onRevMobAdNotReceived("no fill");
		assertNull(root.findViewWithTag("revmob"));
		View mmedia = root.findViewWithTag("tapfortap");
		assertEquals(px(320), mmedia.getLayoutParams().width);
		assertEquals(px(50), mmedia.getLayoutParams().height);
		activity.requestFailed(null, new MMException("no fill"));
		assertNull(root.findViewWithTag("tapfortap"));

		// Under the w800dp-h480dp qualifiers the next network's banner is 728 dp wide.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp");
		activity.showBanner();
		activity.onRevMobAdNotReceived("no fill");
		assertEquals(px(728), root.findViewWithTag("tapfortap").getLayoutParams().width);
		NativeLib.hide_banner();
		idle();
		assertNull(root.findViewWithTag("tapfortap"));
		assertNull(root.findViewWithTag("revmob"));

		// onDestroy removes a banner that is still showing.
		activity.showBanner();
		activity.onDestroy();
		assertNull(root.findViewWithTag("revmob"));
	}

	@Test
	public void bannerWithoutOrderShowsNothingAndOtherNamesGoToFullscreen() {
		// With an empty order no banner view is added to the root.
		ZombieActivity activity = zombie("", "");
		ViewGroup root = activity.findViewById(R.id.strawberrysdk_root_view);
		int children = root.getChildCount();
		activity.showBanner();
		assertEquals(children, root.getChildCount());

		// "applovin" makes no banner here. showBanner goes on to the full-screen order, which
		// shows a Chartboost interstitial.
		activity = zombie("applovin", "applovin;chartboost");
		activity.showBanner();
		assertTrue(Engine.log("Chartboost").contains("showInterstitial"));
	}

	@Test
	public void fullscreenChainCachesAndPresents() {
		// "none" is skipped and Chartboost caches first. Its load failure moves on to RevMob,
		// which creates a full-screen ad, and once received, showFullScreen shows it.
		ZombieActivity activity = zombie("", "none;chartboost;revmob");
		NativeLib.preloadFullScreen();
		idle();
		assertTrue(Engine.log("Chartboost").contains("cacheInterstitial"));
		activity.didFailToLoadInterstitial("Default");
		assertTrue(Engine.log("RevMob").contains("createFullscreen"));
		activity.onRevMobAdReceived();
		NativeLib.showFullScreen(3);
		idle();
		assertTrue(Engine.log("RevMob").contains("fullscreen show"));

		activity.preloadFullScreen();
		// RevMob's no-fill hides its full-screen ad. The show that follows makes no Chartboost
		// interstitial.
		activity.onRevMobAdNotReceived("no fill");
		assertTrue(Engine.log("RevMob").contains("fullscreen hide"));
		activity.showFullScreen(3);
		assertEquals(0, Collections.frequency(Engine.log("Chartboost"), "showInterstitial"));

		activity = zombie("", "chartboost;revmob");
		// With Chartboost first, a show calls showInterstitial even though hasCachedInterstitial
		// returns false. A load failure then makes RevMob show instead.
		activity.showFullScreen(3);
		assertEquals(1, Collections.frequency(Engine.log("Chartboost"), "showInterstitial"));
		activity.didFailToLoadInterstitial("Default");
		assertTrue(Engine.log("RevMob").contains("showFullscreen"));

		// Repeated names without a handler are skipped in order, once each.
		activity = zombie("", "none;;other;;none;chartboost");
		int cached = Collections.frequency(Engine.log("Chartboost"), "cacheInterstitial");
		activity.showFullScreen(3);
		activity.preloadFullScreen();
		// One showInterstitial came from the earlier show in this test and one from this order's,
		// giving 2.
		assertEquals(2, Collections.frequency(Engine.log("Chartboost"), "showInterstitial"));
		// The preload caches exactly one more interstitial than before.
		assertEquals(cached + 1, Collections.frequency(Engine.log("Chartboost"), "cacheInterstitial"));
	}

	@Test
	public void chartboostLifeAndBackKey() throws Exception {
		ActivityController<ZombieActivity> controller = Robolectric.buildActivity(ZombieActivity.class).setup();
		// Chartboost's onBackPressed returns false, so the back key goes on to the engine as
		// "sendBackKey".
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Engine.waitForGLThread(controller.get());
		assertTrue(Engine.log("nativesrc").contains("sendBackKey"));
		controller.pause().stop().destroy();
		// The whole Chartboost log in order: creation with the app id, session start, then the
		// activity's start, back key, stop and destroy.
		assertEquals(Arrays.asList("sharedChartboost", "onCreate " + Constants.CHARTBOOST_APP_ID, "startSession",
				"onStart", "onBackPressed false", "onStop", "onDestroy"), Engine.log("Chartboost"));
	}

	@Test
	public void pushTokenReachesEngineUntilDestroyed() throws Exception {
		ActivityController<ZombieActivity> controller = Robolectric.buildActivity(ZombieActivity.class).setup();
		Intent token = new Intent(Constants.INTENT_FILTER_ACTION_TOKEN).putExtra(Constants.INTENT_EXTRA_PUSH_TOKEN, "abc");
		// A token broadcast under the permission reaches the engine as a "push_notification_token"
		// post with a JSON body.
		controller.get().sendBroadcast(token, Constants.PERMISSION_CDM_REGISTERED_TOKEN);
		idle();
		Engine.waitForGLThread(controller.get());
		assertTrue(Engine.log("nativesrc").contains("notificationPost push_notification_token {\"token\":\"abc\"}"));
		controller.newIntent(new Intent().putExtra(Constants.INTENT_EXTRA_PUSH_MESSAGE, "hi"));
		controller.destroy();
		// After destroy the application has no receiver left registered.
		assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void analyticsReachTracker() {
		Robolectric.buildActivity(ZombieActivity.class).setup();
		// The page view and the event reach the tracker, and the event's two unset fields are
		// logged as null.
		NativeLib.statsReportPageView("menu");
		NativeLib.statsReportLogEvent("level_start");
		idle();
		assertTrue(Engine.log("GoogleAnalytics").containsAll(Arrays.asList("sendView menu",
				"sendEvent event level_start null null")));
	}
}
