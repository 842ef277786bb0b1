/*
 * Drives MainService's engines as the system would, under Robolectric. The @Before step turns the
 * display on and creates the service, Start.attach binds the service and returns an engine, and
 * the main looper is idled after each step so posted work runs. The UnityPlayer log records every
 * call, so assertions read what the wallpaper sent through Start.unityMessages and last. Settings
 * are changed in the file SettingsActivityTest.preferences opens, and a running engine reacts to
 * each commit.
 */
package com.velrebex.et_flagfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseIWindow;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	MainService service;

	@Before
	public void displayOnAndServiceCreated() {
		Start.displayOn();
		service = Robolectric.setupService(MainService.class);
	}

	static WallpaperService.Engine engineOf(IWallpaperEngine wrapper) {
		// The engine is held in the wrapper's private mEngine field, read by reflection, and the
		// cast to Engine is unchecked.
		return ReflectionHelpers.getField(wrapper, "mEngine");
	}

	// The installed wallpaper's engine, shown.
	IWallpaperEngine shownEngine() throws Exception {
		IWallpaperEngine engine = Start.attach(service, false);
		engine.setVisibility(true);
		idle();
		return engine;
	}

	// The launcher's scroll position, as the window manager hands it to the engine's window.
	static void offset(IWallpaperEngine engine, float xOffset) {
		BaseIWindow window = ReflectionHelpers.getField(engineOf(engine), "mWindow");
		// The arguments are the x and y offsets, then the x and y steps, zoom and sync; an xStep
		// of 0.25 means five pages, the same as GestureListener's step.
		window.dispatchWallpaperOffsets(xOffset, 0f, 0.25f, 0f, 0f, false);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the last match in the whole log, so it gives null when the method was never sent;
	 * "Main Camera SetWindSpeed 3" yields "3".
	 */
	static String last(String method) {
		String found = null;
		for (String message : Start.unityMessages())
			if (message.startsWith("Main Camera " + method + " "))
				found = message.substring(("Main Camera " + method + " ").length());
		return found;
	}

	@Test
	public void visibleEngineResumesAndSendsSettings() throws Exception {
		IWallpaperEngine engine = shownEngine();
		List<String> messages = Start.unityMessages();
		// Resume has to be second to last, so exactly one more message follows it once the engine
		// is shown.
		assertEquals("resume", messages.get(messages.size() - 2));
		assertEquals("3", last("SetWindSpeed"));
		assertEquals("2", last("SetFPSLevel"));
		assertEquals("false", last("SetFlagTransparent"));
		assertEquals("et", last("SetFlagType"));

		// commit writes synchronously, and the check right after it runs with no idle, so the
		// engine sends the new wind speed at once.
		SettingsActivityTest.preferences().edit().putString("wind_speed", "1").commit();
		assertEquals("1", last("SetWindSpeed"));

		engine.setVisibility(false);
		idle();
		messages = Start.unityMessages();
		assertEquals("pause", messages.get(messages.size() - 1));
	}

	@Test
	public void windFollowsTheBattery() throws Exception {
		Start.attach(service, false);
		assertEquals("3", last("SetWindSpeed"));
		// 51 keeps the wind at 3 while 50 lowers it to 2, and 21 keeps 2 while 20 lowers it to 1,
		// so 50 and 20 are the boundaries.
		int[] levels = { 51, 50, 21, 20 };
		String[] winds = { "3", "2", "2", "1" };
		for (int i = 0; i < levels.length; i++) {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, levels[i]).putExtra(BatteryManager.EXTRA_SCALE, 100));
			// Each round writes a different fps value, 0 to 3, so the preference really changes
			// and the wind is checked after a settings update.
			SettingsActivityTest.preferences().edit().putString("etc_fps_level", "" + i).commit();
			assertEquals(levels[i] + "%", winds[i], last("SetWindSpeed"));
		}
	}

	@Test
	public void offsetsMoveTheCameraAfterTheSecondDistinctOne() throws Exception {
		IWallpaperEngine engine = shownEngine();
		// The first offset sends no SetCamOffset; the second, a different value, is then sent
		// unchanged.
		offset(engine, 0.25f);
		assertNull(last("SetCamOffset"));
		offset(engine, 0.5f);
		assertEquals("0.5", last("SetCamOffset"));
	}

	@Test
	public void secondEngineShowsTheNoticeUntilTheInstalledOneGoes() throws Exception {
		IWallpaperEngine installed = Start.attach(service, false);
		// A preview attached while the installed engine lives gets a NoPreviewEngine that carries
		// the notice text and a positive stroke size.
		MainService.NoPreviewEngine notice = (MainService.NoPreviewEngine) engineOf(Start.attach(service, true));
		assertEquals(service.getString(R.string.already_set_as_live_wallpaper), notice.noPreviewText);
		assertTrue(notice.strokeUnit > 0);

		// Once the installed engine is destroyed and the looper idles, a preview gets a real
		// WallpaperEngine again.
		installed.destroy();
		idle();
		assertTrue(engineOf(Start.attach(service, true)) instanceof MainService.WallpaperEngine);
	}

	/**
	 * The down time of the next stroke; each stroke moves it 100 ms on, inside the double tap
	 * timeout, so two strokes in a row read as two taps.
	 */
	long time = SystemClock.uptimeMillis();

	// A down, the moves and an up at these x positions, 20 ms apart, as the system hands them on.
	void stroke(IWallpaperEngine engine, float... xs) throws Exception {
		for (int i = 0; i < xs.length; i++) {
			// Two positions give only a down and an up, which is a tap; four give a down, two
			// moves and an up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			engine.dispatchPointer(MotionEvent.obtain(time, time + 20 * i, action, xs[i], 500, 0));
			idle();
		}
		time += 100;
	}

	@Test
	public void doubleTapOpensTheApp() throws Exception {
		IWallpaperEngine engine = shownEngine();
		WindowManager.LayoutParams layout = ReflectionHelpers.getField(engineOf(engine), "mLayout");
		// The wallpaper window must stay touchable, or no events reach the engine.
		assertEquals(0, layout.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		stroke(engine, 500, 500);
		stroke(engine, 500, 500);
		assertTrue(Start.unityMessages().contains("touch ACTION_DOWN"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// Starting from a service requires NEW_TASK, and CLEAR_TASK also clears any task of the
		// app that is already open.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());

		SettingsActivityTest.preferences().edit().putBoolean("etc_double_tap_to_open", false).commit();
		stroke(engine, 500, 500);
		stroke(engine, 500, 500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void flingsMoveTheCameraUntilTheLauncherSendsOffsets() throws Exception {
		IWallpaperEngine engine = shownEngine();
		// Moving from 800 to 300 in 60 ms is a fast left fling, so the starting 0.5 plus one step
		// gives 0.75.
		stroke(engine, 800, 600, 400, 300);
		assertEquals("0.75", last("SetCamOffset"));

		// Two distinct offsets show that the launcher sends offsets, and from then on flings no
		// longer move the camera.
		offset(engine, 0.25f);
		offset(engine, 0f);
		int sent = Start.unityMessages().size();
		stroke(engine, 800, 600, 400, 300);
		// Only messages after the saved count are searched, because the second offset has already
		// sent a SetCamOffset of its own.
		assertFalse(Start.unityMessages().subList(sent, Start.unityMessages().size()).toString().contains("SetCamOffset"));
	}
}
