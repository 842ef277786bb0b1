/*
 * Looks up the launcher activity in the manifest, starts it and prints its visible texts, then
 * turns the display on, binds MainService as a wallpaper, shows its engine and prints every call
 * logged by UnityPlayer. MainServiceTest calls the same static helpers: displayOn before it
 * creates the service, attach to get an engine, and unityMessages to read results. attach idles
 * the main looper before it returns, because the engine arrives through posted work.
 */
package com.velrebex.et_flagfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's start under Robolectric, its host here (README): the launcher screen, then the
 * wallpaper as the system installs and shows it. Not a test; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		// The class is loaded by its name, so the screen shown follows the manifest instead of a
		// fixed class.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class))
				.setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());

		displayOn();
		IWallpaperEngine engine = attach(Robolectric.setupService(MainService.class), false);
		engine.setVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Wallpaper to the Unity stand-in:");
		for (String message : unityMessages())
			System.out.println("  " + message);
	}

	/** What the wallpaper has told the Unity stand-in, in order. */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		// Robolectric clears ShadowLog between tests, so this returns every call made since the
		// current test began.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages.add(item.msg);
		return messages;
	}

	static void printTexts(View view) {
		// isShown skips texts in hidden views or under hidden parents, while the recursion still
		// walks every child.
		if (view instanceof TextView && view.isShown())
			System.out.println("  [" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	/** Robolectric leaves the display's committed state unknown; a wallpaper is shown only on. */
	static void displayOn() {
		DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
		// Copies the current info so that only committedState differs, then hands the copy to the
		// shadow's changeDisplay by reflection.
		DisplayInfo info = new DisplayInfo(global.getDisplayInfo(Display.DEFAULT_DISPLAY));
		info.committedState = Display.STATE_ON;
		ReflectionHelpers.callInstanceMethod(Shadow.extract(global), "changeDisplay",
				ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
	}

	/** Binds the service as the system binds a wallpaper, and gives the engine it attaches. */
	static IWallpaperEngine attach(WallpaperService service, boolean preview) throws Exception {
		// The array gives the anonymous connection a slot it can write to; attachEngine fills it
		// while the attach runs or during the idle that follows.
		final IWallpaperEngine[] attached = new IWallpaperEngine[1];
		IWallpaperConnection connection = new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine engine, int displayId) {
				attached[0] = engine;
			}

			// These callbacks do nothing, and setWallpaper gives null, because shown notices,
			// colors and wallpaper files are never checked here.
			public void engineShown(IWallpaperEngine engine) {
			}

			public ParcelFileDescriptor setWallpaper(String name) {
				return null;
			}

			public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
			}

			public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
			}
		};
		// After the connection come a new window token, the wallpaper window type, the preview
		// flag, a 1080 by 1920 size, empty padding, the default display, the system wallpaper flag
		// and null.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(
				connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(),
				Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// The engine is created through posted main-looper work, so attached[0] stays null until
		// this idle runs it.
		shadowOf(Looper.getMainLooper()).idle();
		return attached[0];
	}
}
