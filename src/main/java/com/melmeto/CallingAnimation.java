/*
 * Starts the AnimationDrawable held by SamsungCallingScreen's calling_anima view from a pre-draw
 * callback, once the view is about to draw, and returns true so drawing goes ahead.
 */
package com.melmeto;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;

public class CallingAnimation implements ViewTreeObserver.OnPreDrawListener {

	SamsungCallingScreen iContext;

	public CallingAnimation(SamsungCallingScreen context) {
		
		iContext=context;
	}
	
	@Override
	public boolean onPreDraw() {
		AnimationDrawable frameAnimation=(AnimationDrawable) iContext.calling_anima.getDrawable();
		
		frameAnimation.start();
		return true;
	}
	
}
