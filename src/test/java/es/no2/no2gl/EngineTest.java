/*
 * Starts ZombiesFuryActivity under Robolectric and checks what the renderer, touch and key
 * handling, lifecycle callbacks and command calls hand to the engine layer, by reading the lines
 * logged under tag "nativesrc". Each test clears NativeLib's static fields before building a fresh
 * activity with setup(), so a test's log starts with "bootstrap". Work queued to the GL thread
 * shows up in the log only after Engine.waitForGLThread returns, so every assertion on queued
 * calls comes after that wait.
 */
package es.no2.no2gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import es.no2.stubs.GLStub;
import es.no2.zombie.R;
import es.no2.zombie.ZombiesFuryActivity;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * Kept so that a test can pause, resume, recreate and destroy the same activity. After
	 * recreate(), get() returns the new instance.
	 */
	ActivityController<ZombiesFuryActivity> controller;
	ZombiesFuryActivity activity;

	@Before
	public void start() {
		// Runs before the activity is built, so a media player or sensor left in NativeLib's
		// static fields by an earlier test is not seen here.
		Engine.reset();
		controller = Robolectric.buildActivity(ZombiesFuryActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Reads the GL view of whatever `activity` holds now. After a recreate, reassign `activity`
	 * first, or this returns the old view's renderer.
	 */
	private MainRenderer renderer() {
		return ((MainGLSurfaceView) activity.findViewById(R.id.glview)).mRenderer;
	}

	/**
	 * Builds a two-pointer event with ids firstId and firstId + 1, x values x0 and x1, and y 0 for
	 * both. The trailing arguments are metaState, buttonState, xPrecision 1, yPrecision 1,
	 * deviceId, edgeFlags, source and flags, all 0 apart from the two precisions.
	 */
	private static MotionEvent twoPointers(int action, int firstId, float x0, float x1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = firstId;
		ids[1].id = firstId + 1;
		at[0].x = x0;
		at[1].x = x1;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void renderLoopKeepsContextAndSizeAndReachesEngine() {
		GL10 gl = GLStub.create();
		renderer().onSurfaceCreated(gl, null);
		assertSame(gl, NativeLib.glContext);
		renderer().onSurfaceChanged(gl, 1080, 720);
		assertEquals(1080, MainRenderer.w, 0);
		assertEquals(720, MainRenderer.h, 0);
		renderer().onDrawFrame(gl);
		assertEquals(Arrays.asList("bootstrap", "init", "resize 1080 720", "frame"), Engine.log("nativesrc"));
	}

	@Test
	public void touchesReachEngineNormalisedOnGLThread() throws Exception {
		// MainRenderer.w and h are static, so the 1080 x 720 size set here still divides touch
		// positions after the activity is recreated.
		renderer().onSurfaceChanged(GLStub.create(), 1080, 720);
		// A view of a recreated activity (a rotation) keeps every pointer too.
		activity.findViewById(R.id.glview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Lets the ACTION_UP queued by the old view run before the recreate, so it is logged ahead
		// of the 11 entries checked below.
		Engine.waitForGLThread(activity);
		activity = controller.recreate().get();
		MainGLSurfaceView view = activity.findViewById(R.id.glview);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 360, 0));
		// The pointer index goes into the bits above ACTION_POINTER_INDEX_SHIFT: 1 << 8 = 0x100,
		// OR'd with ACTION_POINTER_DOWN, marks index 1 as the pointer that went down.
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 540, 1080));
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 0, 270, 1080));
		// Index 1 (id 1) lifts at x 0. Id 0 gets a touchMoved and id 1 a touchEnded, giving
		// "touchMoved 0 0.25 0" and "touchEnded 1 0 0".
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 270, 0));
		// Fingers 1 and 2 are down after finger 0 lifted; finger 2, at index 1, lifts.
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 0, 1080));
		// A one-pointer event has pointer id 0, so lifting at (0, 720) is logged as "touchEnded 0
		// 0 1", with 720 / 720 = 1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 720, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1080, 0, 0));
		Engine.waitForGLThread(activity);
		// Positions are divided by the surface size: 540 / 1080 = 0.5, 360 / 720 = 0.5, 270 / 1080
		// = 0.25. Only the last 11 lines are compared, because "bootstrap", "resize" and the first
		// ACTION_UP come before them.
		assertEquals(Arrays.asList("touchBegan 0 0.5 0.5",
				"touchMoved 0 0.5 0", "touchBegan 1 1 0",
				"touchMoved 0 0.25 0", "touchMoved 1 1 0",
				"touchMoved 0 0.25 0", "touchEnded 1 0 0",
				"touchMoved 1 0 0", "touchEnded 2 1 0",
				"touchEnded 0 0 1", "touchCancelled 0 1 0"),
				Engine.log("nativesrc").subList(Engine.log("nativesrc").size() - 11, Engine.log("nativesrc").size()));
	}

	@Test
	public void accelerometerInGAndOffWhilePaused() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		NativeLib.start_accelerometer();
		assertTrue(shadow.hasListener(activity));
		// Values are in m/s² and are divided by standard gravity 9.80665, so 0, -g/2 and g are
		// logged as 0, -0.5 and 1.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0, -9.80665f / 2, 9.80665f }).build());
		assertTrue(Engine.log("nativesrc").contains("accelerometerEvent 0 -0.5 1"));
		// Pausing unregisters the activity as a sensor listener, and resuming registers it again
		// only while the accelerometer is started. After stop_accelerometer, a pause and resume
		// leaves no listener.
		controller.pause();
		assertFalse(shadow.hasListener(activity));
		controller.resume();
		assertTrue(shadow.hasListener(activity));
		NativeLib.stop_accelerometer();
		controller.pause().resume();
		assertFalse(shadow.hasListener(activity));
	}

	@Test
	public void backKeyGoesToEngineOnGLThreadOtherKeysDoNot() throws Exception {
		// The back key is consumed (true) and queued to the engine. The menu key returns false and
		// queues nothing, so the log holds only "sendBackKey" after "bootstrap".
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Engine.waitForGLThread(activity);
		assertEquals(Arrays.asList("bootstrap", "sendBackKey"), Engine.log("nativesrc"));
	}

	@Test
	public void pauseResumeAndFinishReachEngineAndSound() {
		// Every data source gets a duration of 1000 ms and a preparation delay of 0, so play_music
		// can prepare and start the player at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NativeLib.play_music("beep.wav", true);
		MediaPlayer music = NativeLib.mediaPlayer;
		controller.pause();
		assertFalse(music.isPlaying());
		assertEquals(Arrays.asList("bootstrap", "pause"), Engine.log("nativesrc"));
		controller.resume();
		assertTrue(music.isPlaying());
		// A recreate is not a finish, so no "destroy" is sent. Only finishing and then destroying
		// logs "destroy" and clears NativeLib.mediaPlayer.
		controller.recreate();
		assertFalse(Engine.log("nativesrc").contains("destroy"));
		controller.get().finish();
		controller.pause().stop().destroy();
		assertTrue(Engine.log("nativesrc").contains("destroy"));
		assertNull(NativeLib.mediaPlayer);
	}

	@Test
	public void commandsReachEngineOnGLThread() throws Exception {
		// With one argument, the second value sent to the engine is 0, as in "sendCommand 7 0".
		activity.sendCommand(7);
		activity.sendCommand(7, 3);
		Engine.waitForGLThread(activity);
		assertEquals(Arrays.asList("bootstrap", "sendCommand 7 0", "sendCommand 7 3"), Engine.log("nativesrc"));
	}
}
