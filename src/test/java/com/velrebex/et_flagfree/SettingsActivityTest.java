/*
 * Opens SettingsActivity and SplashActivity under Robolectric and checks the defaults written to
 * the "Preferences" file, the store and Up items, how often the splash is started, and how its
 * result ends the settings screen.
 */
package com.velrebex.et_flagfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	static SharedPreferences preferences() {
		// Opening the settings screen writes its defaults to this file, so MainServiceTest changes
		// settings here as well.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void preferencesFullVersionAndUp() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		// With no last_interstitial_shown stored, as in a fresh run, the splash starts as soon as
		// the screen opens.
		assertEquals(SplashActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Opening the screen alone is enough to write these defaults.
		SharedPreferences preferences = preferences();
		assertEquals("4", preferences.getString("wind_speed", null));
		assertEquals("2", preferences.getString("etc_fps_level", null));
		assertTrue(preferences.getBoolean("etc_double_tap_to_open", false));

		// Position 3 must remain the full version item, whose store id comes from
		// full_version_package.
		activity.getListView().performItemClick(null, 3, 3);
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.velrebex.et_flag", store.getDataString());

		shadow.clickMenuItem(android.R.id.home);
		Intent up = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP, so Up returns to an existing MainActivity instead
		// of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
	}

	@Test
	public void splashOpensAtMostEveryFifteenMinutes() {
		// A splash shown one minute ago is within the fifteen minutes, so no splash is started.
		preferences().edit().putLong("last_interstitial_shown", System.currentTimeMillis() - 60 * 1000).commit();
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With the time removed, the splash is started for a result under SPLASH_REQUEST, so its
		// result decides what the settings screen does.
		preferences().edit().remove("last_interstitial_shown").commit();
		activity = Robolectric.setupActivity(SettingsActivity.class);
		ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
		assertEquals(SplashActivity.SPLASH_REQUEST, splash.requestCode);
	}

	@Test
	public void splashEndsOkWhenNoAdLoadsAndBackClosesBoth() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// No ad ever loads, so the splash finishes by itself with RESULT_OK.
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		controller.pause();

		controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back during the splash ends it with RESULT_CANCELED instead.
		controller.get().onBackPressed();
		controller.pause();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		Intent splash = shadowOf(settings).getNextStartedActivity();
		// RESULT_OK keeps the settings screen open, while RESULT_CANCELED, the result of Back on
		// the splash, finishes it too, so one Back leaves both screens.
		shadowOf(settings).receiveResult(splash, Activity.RESULT_OK, null);
		assertFalse(settings.isFinishing());
		shadowOf(settings).receiveResult(splash, Activity.RESULT_CANCELED, null);
		assertTrue(settings.isFinishing());
	}
}
