package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner (no ad network here): a plain view that the layout shows as
 * a solid box.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here, unlike the real banner, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
