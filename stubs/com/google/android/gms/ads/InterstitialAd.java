// Stand-in for the ad service's interstitial, which no registry serves here: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false, unlike the library.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
