package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad network here): only the close callback that the
 * app overrides.
 */
public abstract class AdListener {

	/**
	 * Only onAdClosed exists in this stub; the real AdListener also has onAdLoaded,
	 * onAdFailedToLoad and more.
	 */
	public void onAdClosed() {
	}
}
