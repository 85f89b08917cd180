/*
 * Stand-in for the AdMob banner view of the old Google Ads SDK (an ad service, not rebuilt here).
 * Layouts hold it as adView; it shows an empty area and loads nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty body here; the SDK's AdView stops any pending ad request.
	 */
	public void stopLoading() {
	}
}
