/*
 * Starts the AnimationDrawable held by GalaxyNoteScreen's calling_anima view from a pre-draw
 * callback, once the view is about to draw, and returns true so drawing goes ahead.
 */
package com.melmeto;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;

public class CallingAnimation1 implements ViewTreeObserver.OnPreDrawListener {

	GalaxyNoteScreen iContext;

	public CallingAnimation1(GalaxyNoteScreen context) {
		iContext = context;

	}

	@Override
	public boolean onPreDraw() {
		AnimationDrawable frameAnimation = (AnimationDrawable) iContext.calling_anima.getDrawable();
		frameAnimation.start();
		return true;
	}

}
