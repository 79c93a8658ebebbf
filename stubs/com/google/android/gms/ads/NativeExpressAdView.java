package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ad service's native ad box (no ad network here): a plain view, as AdView.
 */
public class NativeExpressAdView extends AdView {

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
