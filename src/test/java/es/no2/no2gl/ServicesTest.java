/*
 * Calls NativeLib's static services directly and checks their results: textures, text files, alert
 * dialogs, closing, URLs, device facts, battery, sound effects, music and saved values. Each test
 * clears static state, builds a ZombiesFuryActivity and sets NativeLib.glContext to a GLStub, so
 * texture loading works without a renderer. Where a call's effect shows up on the main thread, the
 * test runs the main looper with idle() before checking it.
 */
package es.no2.no2gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import es.no2.stubs.GLStub;
import es.no2.zombie.ZombiesFuryActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	ZombiesFuryActivity activity;

	@Before
	public void start() {
		Engine.reset();
		activity = Robolectric.buildActivity(ZombiesFuryActivity.class).setup().get();
		NativeLib.glContext = GLStub.create();
	}

	/**
	 * Runs every task queued on the main looper so far. Results of UI-side work appear only after
	 * this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadTextureGivesNewNamesAndZeroOnFailure() {
		// Successful loads get new names counting from 1, with or without a leading slash. A name
		// that cannot be loaded gives 0 and uses up no name.
		assertEquals(1, NativeLib.load_texture("tex.png"));
		assertEquals(2, NativeLib.load_texture("/tex.png"));
		assertEquals(0, NativeLib.load_texture("missing.png"));
	}

	@Test
	public void loadTextFileGivesTextOrNull() {
		// Returns the file's whole text, trailing newline included, and null when the name is not
		// found.
		assertEquals("zombies\n", NativeLib.load_text_file("hello.txt"));
		assertNull(NativeLib.load_text_file("missing.txt"));
	}

	@Test
	public void alertButtonsSendCommandWithTheirIndex() throws Exception {
		// Button i of the dialog sends its index, so negative, positive and neutral give
		// "sendCommand 5 0", "5 1" and "5 2".
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int i = 0; i < 3; i++) {
			NativeLib.show_alert("Title", "Text", 5, "No", "Yes", "Maybe");
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(buttons[i]).performClick();
			idle();
		}
		// The first label goes to the negative button. With null second and third labels, the
		// positive and neutral buttons stay GONE. This dialog is not clicked, so command 6 never
		// reaches the log.
		NativeLib.show_alert("Title", "Text", 6, "OK", null, null);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// Button clicks queue their commands to the GL thread, so the log is checked only after
		// that thread has run them.
		Engine.waitForGLThread(activity);
		assertEquals(Arrays.asList("bootstrap", "sendCommand 5 0", "sendCommand 5 1", "sendCommand 5 2"),
				Engine.log("nativesrc"));
	}

	@Test
	public void closeAppFinishes() {
		NativeLib.close_app();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openUrlStartsBrowser() {
		// The URL becomes the data of an ACTION_VIEW intent started from the activity.
		NativeLib.open_url("https://example.com/zombies");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/zombies", intent.getDataString());
	}

	@Test
	public void deviceFacts() {
		assertEquals("en", NativeLib.get_current_language());
		assertEquals(Build.MODEL, NativeLib.get_device_model());
		assertFalse(NativeLib.is_desktop_device());
		// Under the default qualifiers the device is not a desktop. Switching to
		// w1280dp-h800dp-mdpi, with no new activity, makes is_desktop_device return true.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		assertTrue(NativeLib.is_desktop_device());
	}

	@Test
	public void batteryLevelAndStatusUntilStopped() {
		NativeLib.start_battery_monitoring();
		// Level is EXTRA_LEVEL / EXTRA_SCALE: 45 / 100 = 0.45.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
		assertEquals(0.45f, NativeLib.get_battery_level(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, NativeLib.get_battery_status());
		// A broadcast with a status but no level changes only the status. The level stays 0.45.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
		idle();
		assertEquals(0.45f, NativeLib.get_battery_level(), 1e-6);
		assertEquals(BatteryManager.BATTERY_STATUS_FULL, NativeLib.get_battery_status());
		// After monitoring stops, a broadcast with level 10 / 100 is ignored and 0.45 remains.
		NativeLib.stop_battery_monitoring();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
		assertEquals(0.45f, NativeLib.get_battery_level(), 1e-6);
	}

	@Test
	public void soundEffectsLoadPlayAndUnload() {
		// Preloading adds the name to mSoundPoolMap and unloading removes it. play_sound loads a
		// name again when it is absent. An unknown name is only played here, and the test passes
		// as long as that call does not throw.
		NativeLib.preload_sound("beep.wav");
		assertTrue(NativeLib.mSoundPoolMap.containsKey("beep.wav"));
		NativeLib.unload_sound("beep.wav");
		assertFalse(NativeLib.mSoundPoolMap.containsKey("beep.wav"));
		NativeLib.play_sound("beep.wav", 1);
		assertTrue(NativeLib.mSoundPoolMap.containsKey("beep.wav"));
		NativeLib.play_sound("missing.wav", 1);
	}

	@Test
	public void musicPlaysLoopsTakesVolumeAndStops() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NativeLib.play_music("beep.wav", true);
		MediaPlayer music = NativeLib.mediaPlayer;
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		NativeLib.setMusicVolume(0.25f);
		assertEquals(0.25f, shadowOf(music).getLeftVolume(), 0);
		// Playing a name that cannot be opened stops the current player. music is no longer
		// playing.
		NativeLib.play_music("missing.wav", false);
		assertFalse(music.isPlaying());
		NativeLib.play_music("beep.wav", false);
		assertFalse(music.isLooping());
		// stop_music releases the player (state END) and clears the field.
		NativeLib.stop_music();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertNull(NativeLib.mediaPlayer);
		// The volume of 0.25 set earlier is applied to the new player, so NativeLib keeps it apart
		// from any one player.
		NativeLib.play_music("beep.wav", false);
		assertEquals(0.25f, shadowOf(NativeLib.mediaPlayer).getLeftVolume(), 0);
	}

	@Test
	public void savedValuesKeepIntsAndStrings() {
		// An int never saved loads as 0, and a string never saved loads as null.
		assertEquals(0, NativeLib.load_value("score"));
		NativeLib.save_value("score", 42);
		assertEquals(42, NativeLib.load_value("score"));
		assertNull(NativeLib.load_string_value("NO2_banner_order"));
		// Writing straight into the activity's private preferences is enough for load_string_value
		// to see the value, so both sides use the same store.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("NO2_banner_order", "revmob").commit();
		assertEquals("revmob", NativeLib.load_string_value("NO2_banner_order"));
	}
}
