/*
 * Stand-in for the ad service's AdRequest: a plain request with nothing in it. No ad network is
 * reached.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/**
		 * The real Builder also offers keywords and test devices.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
