/*
 * A preference screen backed by the "Preferences" file, the same file the wallpaper engine listens
 * to, with a banner ad and an interstitial gate. Each onResume may start SplashActivity for a
 * result when the gap since "last_interstitial_shown" allows it. onActivityResult runs before the
 * following onResume and sets splashShown, so that resume does not start the splash again, and a
 * result other than RESULT_OK closes this screen.
 */
package com.velrebex.et_flagfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

// 이 곳에서 실질적인 내부 세팅값을 변경하게 됩니다.
public class SettingsActivity extends SherlockPreferenceActivity {

	boolean splashShown;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.fade_back);
		// 액션바에 위로 이동 버튼 표시
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.settings);

		PreferenceManager preferenceManager = getPreferenceManager();
		// Must be set before addPreferencesFromResource so the values are written to the
		// "Preferences" file that MainService reads.
		preferenceManager.setSharedPreferencesName("Preferences");
		addPreferencesFromResource(R.xml.settings);

		Preference fullVersion = findPreference("full_version");

		if (fullVersion != null)

			fullVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					PurchaseLinker.puchase(SettingsActivity.this);
					return true;
				}
			});

		sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);
		// adView is used again in onPause, onResume and onDestroy, so the settings layout must
		// contain R.id.adView.
		adView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.loadAd(adRequestBuilder.build());

	}
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	      
	        super.onActivityResult(requestCode, resultCode, data); 
	      
	        switch(requestCode) { 
	        //앱을 시작했을 때 인터스티셜 일정주기마다 뛰우는 부분.
	        case SplashActivity.SPLASH_REQUEST : { 
	            splashShown = true;
	            // A back press in the splash returns RESULT_CANCELED, which closes this screen as
	            // well.
	            if(resultCode != RESULT_OK)
	                finish();
	            break; 
	        } 
	      
	        } 
	    }
	AdView adView;

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();

		this.overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
	}

	

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		// 앱을 시작했을 때 인터스티셜 일정주기마다 뛰우는 부분.
		if (!splashShown && checkLastInterstitialInterval()) {
			try {
				Intent intent = new Intent(this, SplashActivity.class);
				startActivityForResult(intent, SplashActivity.SPLASH_REQUEST);
			} catch (Exception e) {
			}
		}
		// Reset so the next resume checks the interval again.
		splashShown = false;

	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	public boolean checkLastInterstitialInterval() {
		if (sharedPreferences != null) {
			long value = sharedPreferences.getLong("last_interstitial_shown", 0);
			// Zero means no ad was ever shown; otherwise an ad shown at time T allows a new one
			// once now exceeds T plus 900000 ms.
			if (value == 0 || value + SplashActivity.MIN_INTERSTITIAL_AD_INTERVAL < System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, the up button included, returns to MainActivity with CLEAR_TOP, and the
		// item is always reported as handled.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);

		} catch (Exception e) {
		}
		return true;
	}

}
