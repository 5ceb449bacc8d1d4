/*
 * Asserts nothing about the output: it prints, for each activity, one short session's log lines.
 * The run fails only if something throws, such as the GL thread not finishing its queue within the
 * wait in Engine.waitForGLThread.
 */
package es.no2.no2gl;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import es.no2.stubs.GLStub;
import es.no2.zombie.R;
import es.no2.zombie.ZombieActivity;
import es.no2.zombie.ZombiesFuryActivity;

/**
 * The start (README): each activity comes up under Robolectric, the run plays the GL thread's part
 * once (surface created, changed, one frame), sends one tap and the back key, finishes the
 * activity and prints what the engine stand-in and the SDK stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/**
	 * Only log lines under these tags are printed. Lines under any other tag are skipped.
	 */
	static final List<String> TAGS = Arrays.asList("nativesrc", "Mobclix", "Airpush", "RevMob",
			"Chartboost", "MillennialMedia", "GoogleAnalytics");

	@Test
	public void start() throws Exception {
		play(ZombiesFuryActivity.class);
		play(ZombieActivity.class);
	}

	static void play(Class<? extends Activity> type) throws Exception {
		// Cleared per activity, so the ZombieActivity run does not print ZombiesFuryActivity's
		// lines again.
		ShadowLog.clear();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Activity activity = controller.get();
		final MainGLSurfaceView view = activity.findViewById(R.id.glview);
		view.queueEvent(new Runnable() {
			public void run() {
				// Runs on the GL thread, ahead of the touch and key events queued after it.
				// onSurfaceChanged and onDrawFrame reuse NativeLib.glContext, which
				// onSurfaceCreated sets to the GLStub passed here.
				view.mRenderer.onSurfaceCreated(GLStub.create(), null);
				view.mRenderer.onSurfaceChanged(NativeLib.glContext, 1280, 720);
				view.mRenderer.onDrawFrame(NativeLib.glContext);
			}
		});
		// Down and up share one time and sit at the centre of the 1280 x 720 surface, which gives
		// a position of 0.5, 0.5 once normalised.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits for the renderer calls, the tap and the back key to reach the engine before the
		// activity is finished and destroyed.
		Engine.waitForGLThread(activity);
		activity.finish();
		controller.pause().stop().destroy();
		// The destroyed activity can still be queried. The root-view check reports whether that
		// activity's layout has strawberrysdk_root_view.
		System.out.println("== " + type.getSimpleName() + ": requested orientation "
				+ activity.getRequestedOrientation() + ", GL view " + (view != null)
				+ ", root view " + (activity.findViewById(R.id.strawberrysdk_root_view) != null));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (TAGS.contains(item.tag)) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
