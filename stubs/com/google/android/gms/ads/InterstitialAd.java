/*
 * Stand-in for the ad service's InterstitialAd. No ad network is reached, so no ad ever loads:
 * isLoaded() stays false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false here, unlike the real ad, which turns true once loadAd succeeds.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
