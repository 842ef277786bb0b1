/*
 * Stand-in for the Unity engine's player, not the engine: it draws nothing and runs no scene. It
 * writes each call to the log under the tag "UnityPlayer", so a run and a test can see what the
 * wallpaper told the player.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

public class UnityPlayer {
	static final String TAG = "UnityPlayer";

	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		Log.i(TAG, "created");
	}

	// Empty: gles_mode is left at its default.
	public Bundle getSettings() {
		return settings;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.i(TAG, "touch " + MotionEvent.actionToString(event.getAction()));
		return true;
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + " " + methodName + " " + message);
	}
}
