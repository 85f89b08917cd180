/*
 * A plain holder that pairs a display title and icon with the Intent that launches the matching
 * app.
 */
package com.melmeto.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption
{
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;	
}
