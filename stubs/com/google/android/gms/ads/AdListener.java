/* Stand-in for AdMob's ad listener: the calls an ad makes when it loads or fails to. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
