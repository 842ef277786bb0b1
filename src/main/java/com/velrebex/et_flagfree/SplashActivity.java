/*
 * Shows at most one interstitial per 15-minute window kept in "last_interstitial_shown", then ends
 * with RESULT_OK for the caller that started it for a result. When the window allows, it starts
 * loading the ad and a 12-second timer. interstitialCanceled marks that waiting is over, so only
 * the first of load, timeout or pause acts. A back press ends with RESULT_CANCELED instead.
 */
package com.velrebex.et_flagfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	public static final int SPLASH_REQUEST = 1;

	// SharedPreferences에서 관리
	public static final int MIN_INTERSTITIAL_AD_INTERVAL = 1000 * 60 * 15; // 15분 간격

	private InterstitialAd interstitial;
	private Timer waitTimer;
	/**
	 * Set once the ad is shown, the timer fires or the activity pauses.
	 */
	private boolean interstitialCanceled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Must be assigned before checkLastInterstitialInterval, which returns false while it is
		// null.
		sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);

		if (checkLastInterstitialInterval()) {
			// Create the interstitial
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (interstitialCanceled) {

					} else {
						waitTimer.cancel();
						interstitialCanceled = true;
						interstitial.show();
						// The show time is committed at once, so both this activity and
						// SettingsActivity measure the next window from it.
						SharedPreferences.Editor e = sharedPreferences.edit();
						e.putLong("last_interstitial_shown", System.currentTimeMillis());
						e.commit();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
					// A failed load ends the splash with RESULT_OK, the same as when no ad is due.
					finishSplash();
				}
			});

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			interstitial.loadAd(adRequestBuilder.build());

			waitTimer = new Timer();
			waitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// After 12 s without a load, give up. runOnUiThread is needed because the timer
					// runs on its own thread. The flag is checked and set there, in turn with
					// onAdLoaded, so a late load skips showing and a shown ad keeps the splash open.
					runOnUiThread(new Runnable() {
						public void run() {
							if (!interstitialCanceled) {
								interstitialCanceled = true;
								finishSplash();
							}
						}
					});
				}
			}, 12000);
		} else {
			finishSplash();
		}
	}

	SharedPreferences sharedPreferences;
	
	public boolean checkLastInterstitialInterval() {
		if (sharedPreferences != null) {
			long value = sharedPreferences.getLong("last_interstitial_shown", 0);
			if (value == 0 || value + MIN_INTERSTITIAL_AD_INTERVAL < System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		if (waitTimer != null)
			waitTimer.cancel();
		// After any pause, a late load or timeout no longer acts.
		interstitialCanceled = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume, a loaded ad is shown and its time stored; otherwise, if waiting is over, the
		// splash finishes.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			sharedPreferences.edit().putLong("last_interstitial_shown", System.currentTimeMillis()).commit();
		} else if (interstitialCanceled) {
			finishSplash();
		}
	}

	private void finishSplash() {
		// RESULT_OK keeps SettingsActivity open.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
