package es.no2.no2gl;

import android.app.Activity;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import es.no2.zombie.R;

/** Test helper: what the stand-ins logged, and a wait for the GL thread. */
public final class Engine {
	/** The lines logged under tag, oldest first: "nativesrc" is the engine stand-in. */
	public static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Returns once every event that was queued to the activity's GL thread has run. */
	public static void waitForGLThread(Activity activity) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		((MainGLSurfaceView) activity.findViewById(R.id.glview)).queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the GL thread did not run its events");
		}
	}

	/** Clears the engine layer's static state, which carries over between tests. */
	public static void reset() {
		NativeLib.mediaPlayer = null;
		NativeLib.mSoundPool = null;
		NativeLib.mSensorManager = null;
		NativeLib.mAccelerometer = null;
	}
}
