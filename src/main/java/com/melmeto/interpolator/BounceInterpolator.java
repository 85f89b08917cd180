/*
 * Turns linear progress into a bounce: out() traces four shrinking parabolic arcs, in() mirrors it
 * as 1-out(1-t), and inout() runs in() then out(), each squeezed into half the range. The
 * constructor's Type picks one; a null Type gives 0.
 */
package com.melmeto.interpolator;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator{

	private EasingType.Type type;
	
	public BounceInterpolator(EasingType.Type type){
		this.type = type;
	}
	
	@Override
	public float getInterpolation(float input) {
		 if(type == EasingType.Type.IN) return in(input);
		 else if(type == EasingType.Type.OUT) return out(input);
		 else if(type == EasingType.Type.INOUT) return inout(input);
		
		 else return 0;
	}
	
	/**
	 * Example: t=0.5 lies in the second arc, so f=0.5-0.5455=-0.0455 and the result is
	 * 7.5625*0.00207+0.75, about 0.7656.
	 */
	private float out(float t){
		float s = 7.5625f;
		if (t < (1/2.75)){
			return s*t*t;
		}
		else if (t < (2/2.75)){
			float f = (float) (t-(1.5/2.75));
			return s*f*f + .75f;
		}
		else if (t < (2.5/2.75)){
			float f = (float) (t-(2.25/2.75));
			return s*f*f + .9375f;
		}
		else{
			float f = (float) (t-(2.625/2.75));
			return s*f*f + .984375f;
		}
	}
	
	private float in(float t){
		return 1-out(1-t);
	}
	
	private float inout(float t){
		return t<0.5f
			?in(t*2)*0.5f
			:out(t*2-1)*0.5f+0.5f;
	}

}
