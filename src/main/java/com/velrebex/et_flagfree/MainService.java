/*
 * A GL wallpaper service that creates one UnityPlayer and one GLES20Unity renderer in onCreate and
 * shares them with every engine it hands out. onCreateEngine picks the engine by the
 * runningAsLiveWallpaper flag. A WallpaperEngine whose surface is not a preview sets that flag
 * when its surface is created and clears it on destroy, so any engine requested meanwhile is a
 * NoPreviewEngine that only draws a notice text on a Canvas. WallpaperEngine forwards touches,
 * offset changes and preference values to Unity as UnitySendMessage calls on "Main Camera".
 */
package com.velrebex.et_flagfree;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mirage.livewallpaper.glLibrary.ConfigChooser;
import com.mirage.livewallpaper.glLibrary.ContextFactory;
import com.mirage.livewallpaper.glLibrary.GLES20Unity;
import com.mirage.livewallpaper.glLibrary.GLWallpaperService;
import com.unity3d.player.UnityPlayer;

public class MainService extends GLWallpaperService {

	private GLES20Unity renderer;
	private UnityPlayer player;
	/**
	 * Stays 2 until onCreate reads "gles_mode" from the player's settings; the WallpaperEngine
	 * constructor passes it to ContextFactory, so onCreate must run before any engine is made.
	 */
	private int glesVersion = 2;

	/**
	 * Service-wide and shared by all engines: only a non-preview WallpaperEngine sets and clears
	 * it, while onCreateEngine and startMainActivity read it.
	 */
	private boolean runningAsLiveWallpaper = false;

	@Override
	public void onCreate() {
		super.onCreate();

		player = new UnityPlayer(this);

		// 적용된 OpenGL ES 버전
		glesVersion = player.getSettings().getInt("gles_mode", 2);
		// Created once per service and handed to every WallpaperEngine through setRenderer, so all
		// of them drive the same player.
		renderer = new GLES20Unity(player, glesVersion);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is nulled after quit so the engine callbacks that check player != null stop
		// calling into it.
		if (player != null) {
			player.quit();
			player = null;
		}
	}

	// 엔진 생성
	@Override
	public Engine onCreateEngine() {
		// While a real wallpaper engine is live, a further request gets the text-only engine
		// instead of a second GL view on the same player.
		return runningAsLiveWallpaper ? new NoPreviewEngine() : new WallpaperEngine(this);
	}

	// 메인 액티비티 시작
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startMainActivity() {
		if (runningAsLiveWallpaper) {
			Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context, and
			// CLEAR_TASK, which needs API 11, drops activities already in that task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.getApplication().startActivity(intent);
		}
	}

	// 실질적인 내장엔진 위의 백그라운드를 생성하는 부분
	class WallpaperEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

		// 스크롤시 활용이 가능
		private boolean simulateSwipe = true;
		/**
		 * Works with xOffsetChangedCount to check whether the host really reports offset changes;
		 * after XOFFSET_TESTING_NUM (2) distinct values simulateSwipe turns off and real offsets
		 * move the camera instead.
		 */
		private float lastXOffsetValue = 0.0f;
		private float xOffsetChangedCount = 0.0f;
		private GestureDetector gestureDetector;
		private GestureListener gestureListener;
		final int XOFFSET_TESTING_NUM = 2;
		private SharedPreferences sharedPreferences;
		String windSpeed;

		/**
		 * Preferences are registered and read last, after gestureListener exists, because
		 * refreshSettingValues calls it.
		 */
		public WallpaperEngine(GLWallpaperService service) {

			super(service);
			setEGLContextFactory(new ContextFactory(glesVersion));
			setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

			gestureListener = new GestureListener();
			gestureListener.SetService(MainService.this);
			gestureDetector = new GestureDetector(service, gestureListener);
			setTouchEventsEnabled(true);

			sharedPreferences = MainService.this.getSharedPreferences("Preferences", MODE_PRIVATE);
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			refreshSettingValues();

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// A hide is always passed on, but a show only when isVisible() already agrees; a
			// visible=true call that isVisible() does not confirm is dropped.
			if (isVisible() || !visible) {
				super.onVisibilityChanged(visible);
				if (player != null) {
					if (visible) {
						player.resume();
						renderer.PauseMediaVolume("401");

						// 배터리 사용량 연동 시작
						if (windSpeed != null && windSpeed.equals("4")) {
							// Wind speed "4" selects the battery-driven value, which is re-read on
							// each show because the level may have changed while hidden.
							sendWindSpeedByBatteryLevel();
						}
						// 배터리 사용량 연동 끝
					} else
						player.pause();
				}
			}
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			// Only a real wallpaper surface, not a preview, sets the flag that makes
			// onCreateEngine return NoPreviewEngine.
			if (!isPreview()) {
				runningAsLiveWallpaper = true;
			}
			if (isVisible()) {
				player.resume();

				// 배터리 사용량 연동
				if (windSpeed != null && windSpeed.equals("4")) {
					sendWindSpeedByBatteryLevel();
				}
			} else {
				player.pause();
			}

			super.onSurfaceCreated(holder);
		}

		public void onDestroy() {
			super.onDestroy();
			if (sharedPreferences != null) {
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
				sharedPreferences = null;
			}
			// Clearing the flag here lets the next requested engine be a WallpaperEngine again.
			if (!isPreview())
				runningAsLiveWallpaper = false;
		}

		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

			// lastXOffsetValue starts at 0.0, so offsets 0.0, 0.5, 0.25 count as 0, 1, 2 and the
			// third turns simulation off; a host that never changes xOffset leaves simulateSwipe
			// true, so setSimulateSwipeEnable is never called and SetCamOffset is never sent.
			if (simulateSwipe && lastXOffsetValue != xOffset) {
				lastXOffsetValue = xOffset;

				xOffsetChangedCount += 1.0f;
				if (xOffsetChangedCount >= XOFFSET_TESTING_NUM) {
					simulateSwipe = false;
					gestureListener.setSimulateSwipeEnable(simulateSwipe);
				}
			}

			// The offset is sent as text, only once simulation is off and never from a preview.
			if (player != null && !isPreview() && !simulateSwipe) {
				UnityPlayer.UnitySendMessage("Main Camera", "SetCamOffset", String.valueOf(xOffset));
			}
		}

		/**
		 * Each event goes to Unity first, then to the gesture detector; nothing is forwarded once
		 * the player is gone.
		 */
		public void onTouchEvent(MotionEvent event) {
			if (player != null) {
				player.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any changed key re-sends every setting, not just the one that changed.
			refreshSettingValues();
		}

		/**
		 * Does nothing while player is null, leaving windSpeed at its previous value; otherwise
		 * reads "wind_speed" (default "4"), the double-tap switch (default true) and
		 * "etc_fps_level" (default "2"), and also sends two string resources on each call.
		 */
		private void refreshSettingValues() {
			if (player != null) {

				// 바람세기 연결
				windSpeed = sharedPreferences.getString("wind_speed", "4");

				if (windSpeed.equals("4")) {
					sendWindSpeedByBatteryLevel();
				} else {
					UnityPlayer.UnitySendMessage("Main Camera", "SetWindSpeed", windSpeed);
				}

				// 더블탭 연결
				gestureListener.setDoubleTapToOpenEnable(sharedPreferences.getBoolean("etc_double_tap_to_open", true));

				// FPS 연결
				UnityPlayer.UnitySendMessage("Main Camera", "SetFPSLevel",
						sharedPreferences.getString("etc_fps_level", "2"));
				UnityPlayer.UnitySendMessage("Main Camera", "SetFlagTransparent",
						getString(R.string.flag_transparent));
				UnityPlayer.UnitySendMessage("Main Camera", "SetFlagType", getString(R.string.flag_type));
			}
		}

		/**
		 * Maps the battery percent to a wind speed: above 50 gives "3", 21 to 50 gives "2", 20 or
		 * below gives "1"; for example 35 percent sends "2".
		 */
		private void sendWindSpeedByBatteryLevel() {
			// 배터리 사용량 연동 시작
			int currentBatteryPercent = getCurrentBatteryPercent();
			String windSpeedByBattery = "1";

			if (currentBatteryPercent > 50) {
				windSpeedByBattery = "3";
			} else if (currentBatteryPercent > 20) {
				windSpeedByBattery = "2";
			}
			UnityPlayer.UnitySendMessage("Main Camera", "SetWindSpeed", windSpeedByBattery);
			// 배터리 사용량 연동 끝
		}

		/**
		 * Registering a null receiver just returns the sticky ACTION_BATTERY_CHANGED intent
		 * without subscribing. batScale is reused to hold the result: level 45 on scale 200 gives
		 * 22; no intent leaves 100/100 and returns 100; a missing scale (-1) returns 100; a
		 * missing level (-1) on scale 100 gives -1, clamped to 0.
		 */
		private int getCurrentBatteryPercent() {
			int batLevel = 100;
			int batScale = 100;
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = registerReceiver(null, ifilter);
			if (batteryStatus != null) {
				batLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				batScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			}

			if (batScale <= 0) {
				batScale = 100;
			} else {
				batScale = batLevel * 100 / batScale;
				if (batScale < 0) {
					batScale = 0;
				} else if (batScale > 100) {
					batScale = 100;
				}
			}
			return batScale;
		}
	}

	/**
	 * Shows a fixed notice instead of the GL scene: refitText turns the text into a Path once per
	 * surface size, and drawFrame strokes that Path and, while visible, schedules itself again
	 * every 40 ms (1000 / 25) through the Handler.
	 */
	class NoPreviewEngine extends Engine {

		/**
		 * Created with the engine, so its queue belongs to the thread that builds the engine.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawFrameRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private boolean visible;
		private Paint paint = new Paint();
		/**
		 * Set to a twentieth of the fitted text size in refitText and zero before that;
		 * drawNoPreviewText scales all stroke widths by it.
		 */
		float strokeUnit;
		String noPreviewText;
		Path stringPath = new Path();
		Path tempPath = new Path();
		Rect tempRect = new Rect();

		NoPreviewEngine() {
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			noPreviewText = getString(R.string.already_set_as_live_wallpaper);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawFrameRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				// Cancels the pending frame; drawFrame would not repost anyway because visible is
				// now false.
				handler.removeCallbacks(drawFrameRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// noPreviewText was loaded in onCreate, and the Path must be rebuilt for each new size
			// before drawing.
			refitText(noPreviewText, width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// visible is cleared before removing callbacks so a frame in progress does not post
			// another one.
			this.visible = false;
			handler.removeCallbacks(drawFrameRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			drawFrame();
		}

		// 이미 설정된 상태를 알리는 문구를 그림
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// Failures while locking or drawing are swallowed so the redraw loop keeps running,
			// and unlock runs only when a canvas was actually obtained.
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawNoPreviewText(c);
				}
			} catch (Exception e) {
			} finally {
				try {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				} catch (Exception e) {
				}
			}
			// Removing before posting keeps at most one pending frame, even when drawFrame is also
			// called from offset or visibility events.
			handler.removeCallbacks(drawFrameRunnable);
			if (visible) {
				handler.postDelayed(drawFrameRunnable, 1000 / 25);
			}
		}

		/**
		 * Draws the same Path five times, each on top of the last: three fading black strokes
		 * (alpha 128, 64, 32 at 2, 3 and 4 units) form a shadow, then a half-white 1-unit outline,
		 * then an opaque white fill with a hairline stroke.
		 */
		void drawNoPreviewText(Canvas c) {
			paint.setAntiAlias(true);
			paint.setARGB(128, 0, 0, 0);
			paint.setStrokeWidth(strokeUnit * 2f);
			c.drawPath(stringPath, paint);
			paint.setARGB(64, 0, 0, 0);
			paint.setStrokeWidth(strokeUnit * 3f);
			c.drawPath(stringPath, paint);
			paint.setARGB(32, 0, 0, 0);
			paint.setStrokeWidth(strokeUnit * 4f);
			c.drawPath(stringPath, paint);

			paint.setARGB(128, 255, 255, 255);
			paint.setStrokeWidth(strokeUnit * 1f);
			c.drawPath(stringPath, paint);
			paint.setARGB(255, 255, 255, 255);
			paint.setStrokeWidth(0);
			c.drawPath(stringPath, paint);
		}

		/**
		 * Fits the text into the surface and rebuilds stringPath. Landscape allows 60 percent of
		 * the width, portrait 90; one row allows half the height, more rows 14 percent. For a 1080
		 * x 1920 portrait surface with one row the targets are 972 x 960. Returns at once for a
		 * width of zero or less.
		 */
		private void refitText(String text, int textWidth, int textHeight) {
			if (textWidth <= 0)
				return;
			// 패딩
			float verticalPadding = 0.5f;
			float horizontalPadding = textWidth > textHeight ? 0.6f : 0.9f;

			// 줄
			int rowCount = 0;
			String longestRowString = null;
			int longestRowLength = -1;
			String measuredText = text;
			for (String singleRowString : text.split("\n")) {
				rowCount++;
				if (longestRowLength < singleRowString.length()) {
					longestRowString = singleRowString;
					longestRowLength = longestRowString.length();
				}
			}
			// The longest row differs in length from the whole text whenever the text contains a
			// newline, so only then is the longest row measured alone.
			if (longestRowString != null && longestRowString.length() != text.length()) {
				measuredText = longestRowString;
				verticalPadding = 0.14f;

			}

			// 패딩 계산
			int targetWidth = (int) (textWidth * horizontalPadding);
			int targetHeight = (int) (textHeight * verticalPadding);

			// text 크기 계산
			float hi = 500f;
			float lo = 2f;

			final float threshold = 0.5f; // 계산 중지 = 오차
			// Bisects sizes between 2 and 500 until the range is under 0.5, so lo ends as a size
			// whose bounds stayed under both targets, or 2 if none did.
			while ((hi - lo) > threshold) {
				float size = (hi + lo) / 2f;
				paint.setTextSize(size);
				paint.getTextBounds(measuredText, 0, measuredText.length(), tempRect);
				if (Math.abs(tempRect.width()) >= targetWidth || Math.abs(tempRect.height()) >= targetHeight)
					hi = size;
				else
					lo = size;
			}
			paint.setTextSize(lo);

			// 기준위치 계산
			float lineHeight = tempRect.height() * 1.6f;
			// tempRect holds the bounds of the last size tried. Rows are centred around
			// mid-height: one row puts its baseline 0.4 line heights below the centre, three rows
			// start 0.6 line heights above it.
			float yPos = textHeight / 2 + (-0.5f * rowCount + 1.0f) * lineHeight - 0.1f * lineHeight;
			float xPos = textWidth / 2;

			strokeUnit = lo / 20;
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(false);
			paint.setTextSize(lo);

			// Both Paths are reset so outlines from an earlier surface size do not pile up.
			stringPath.reset();
			tempPath.reset();
			// 텍스트 생성
			int nRow = 0;
			// Each row's outline is made at a baseline one lineHeight below the previous row and
			// merged into stringPath.
			for (String singleRowString : text.split("\n")) {
				paint.getTextPath(singleRowString, 0, singleRowString.length(), xPos, yPos + nRow * lineHeight,
						tempPath);
				tempPath.close();
				stringPath.addPath(tempPath);
				nRow++;
			}
			stringPath.close();
		}
	}
}
