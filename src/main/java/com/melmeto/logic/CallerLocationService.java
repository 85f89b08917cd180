/*
 * onStart reads the number extra and, when the setting is on, looks up its series in
 * DataBaseHelper. Every path ends in stopSelf, so the service lives for one start only. A null
 * intent, a missing number or the setting being off go straight to stopping.
 */
package com.melmeto.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.melmeto.data.DataBaseHelper;
import com.melmeto.model.LocDetails;

/**
 * Shows the location and operator of the caller's number series while the phone rings, when the
 * Trace_Caller_Location setting is on, then stops itself.
 */
public class CallerLocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String number = intent == null ? null : intent.getStringExtra("number");
		if (number != null && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Trace_Caller_Location", false)) {
			// The series is the four digits after any "+91" prefix, as on the caller location screen.
			if (number.startsWith("+91"))
				number = number.substring(3);
			// E.g. +919812345678 becomes 9812345678 and series 9812. Numbers shorter than four
			// digits after the prefix are skipped, and an unknown series gives an empty location,
			// so no toast shows.
			if (number.length() >= 4) {
				LocDetails loc = new DataBaseHelper(this).getLocationDetails(number.substring(0, 4));
				if (!loc.getLocation().equals(""))
					Toast.makeText(this, loc.getLocation() + " (" + loc.getOperator() + ")", Toast.LENGTH_LONG).show();
			}
		}
		stopSelf();
	}
}
