/*
 * A single static call builds and shows an alert whose close button has no listener, so pressing
 * it only dismisses the dialog.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The terms of service, shown in a dialog that the user closes.
 */
public class Eula {

	public static void show(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.eula_title).setMessage(R.string.eula_text)
				.setPositiveButton(R.string.eula_close, null).show();
	}
}
