/*
 * Checks what comes up at start. The package's launch intent resolves to ZombiesFuryActivity,
 * which bootstraps the engine, requests sensor landscape, has a GLSurfaceView and logs one line
 * under the Airpush tag. ZombieActivity does the same and also has the SDK root view, starts
 * RevMob, Chartboost and the analytics tracker, and registers a receiver for the push token
 * action.
 */
package es.no2.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import es.no2.no2gl.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Resolves the launcher class by name from the package manager's launch intent and builds it
	 * with that intent, so the manifest, not the test, picks the activity.
	 */
	private static Activity startLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("es.no2.zombie");
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
	}

	private static void assertEngineStarted(Activity activity) {
		assertTrue(Engine.log("nativesrc").contains("bootstrap"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.findViewById(R.id.glview) instanceof GLSurfaceView);
	}

	@Test
	public void launcherStartsWithEngineAndAirpush() throws Exception {
		Activity activity = startLauncher();
		assertTrue(activity instanceof ZombiesFuryActivity);
		assertEngineStarted(activity);
		// Exactly one line means Airpush was constructed once during setup.
		assertEquals(1, Engine.log("Airpush").size());
	}

	@Test
	public void zombieActivityStartsWithAdsTokenReceiverAndTracker() {
		Activity activity = Robolectric.buildActivity(ZombieActivity.class).setup().get();
		assertEngineStarted(activity);
		assertNotNull(activity.findViewById(R.id.strawberrysdk_root_view));
		assertTrue(Engine.log("RevMob").contains("start " + Constants.REVMOB_API_KEY));
		assertTrue(Engine.log("Chartboost").contains("startSession"));
		assertTrue(Engine.log("GoogleAnalytics").contains("getTracker " + Constants.GOOGLE_ANALYTICS_UA));
		boolean tokenReceiver = false;
		// Any registered receiver whose filter has the token action counts.
		for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			tokenReceiver |= receiver.intentFilter.hasAction(Constants.INTENT_FILTER_ACTION_TOKEN);
		}
		assertTrue(tokenReceiver);
	}
}
