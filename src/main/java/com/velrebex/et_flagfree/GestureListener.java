/*
 * A GestureDetector calls the two overrides: a double tap goes to the MainService passed in
 * through SetService, and a fling sends its clamped offset, as text, straight to the Unity object
 * "Main Camera".
 */
package com.velrebex.et_flagfree;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Gestures on the wallpaper. A double tap opens the app. Until the launcher is seen to send
 * offsets, a horizontal fling moves a simulated camera offset between 0 and 1.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	// One fling moves the camera by one launcher page of five.
	static final float SIMULATED_SWIPE_STEP = 0.25f;

	/**
	 * Null until SetService is called; a double tap before then is still consumed but opens
	 * nothing.
	 */
	private MainService service;
	/**
	 * While false, onFling returns false at once and the simulated offset keeps its last value.
	 */
	private boolean simulateSwipeEnable = true;
	private boolean doubleTapToOpenEnable = true;
	// 가운데 페이지에서 시작
	private float simulatedXOffset = 0.5f;

	public void SetService(MainService service) {
		this.service = service;
	}

	public void setSimulateSwipeEnable(boolean simulateSwipeEnable) {
		this.simulateSwipeEnable = simulateSwipeEnable;
	}

	public void setDoubleTapToOpenEnable(boolean doubleTapToOpenEnable) {
		this.doubleTapToOpenEnable = doubleTapToOpenEnable;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (doubleTapToOpenEnable && service != null)
			service.startMainActivity();
		// Returns true even when opening is turned off, so the detector always counts the double
		// tap as handled.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts only when its horizontal speed is strictly greater, so a flick with
		// velocityX 300 and velocityY -300 is left unhandled.
		if (!simulateSwipeEnable || Math.abs(velocityX) <= Math.abs(velocityY))
			return false;
		// A fling to the left scrolls a launcher to its next page on the right.
		simulatedXOffset += velocityX < 0 ? SIMULATED_SWIPE_STEP : -SIMULATED_SWIPE_STEP;
		// From 0.75, two left flings give 1.0 and then 1.25, which is clamped back to 1, so the
		// camera rests on the last page.
		simulatedXOffset = Math.max(0f, Math.min(1f, simulatedXOffset));
		UnityPlayer.UnitySendMessage("Main Camera", "SetCamOffset", String.valueOf(simulatedXOffset));
		return true;
	}
}
