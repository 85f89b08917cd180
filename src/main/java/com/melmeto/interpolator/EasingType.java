/*
 * Names the three bounce curves BounceInterpolator can apply.
 */
package com.melmeto.interpolator;

public class EasingType {
	 public static enum Type {
	       IN, OUT, INOUT
	     }
}
