/*
 * onStart posts hideCalls with a delay to a Handler on the main thread, and the posted runnable
 * then stops the service. Each start posts its own delayed run.
 */
package com.melmeto.logic;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;

/**
 * Started when a call ends. After a short wait, so that the phone has written the call, it
 * removes the call-log entries of the numbers saved on the hide screen (no1 to no5), then stops
 * itself. An empty slot hides nothing.
 */
public class CallHideService extends Service {

	static final long WAIT_MILLIS = 3000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hideCalls();
				stopSelf();
			}
		}, WAIT_MILLIS);
	}

	void hideCalls() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 1; i <= 5; i++) {
			String number = app_preferences.getString("no" + i, "").trim();
			if (number.equals(""))
				continue;
			// The last ten digits match the number with or without a country prefix.
			if (number.length() > 10)
				number = number.substring(number.length() - 10);
			// LIKE with a leading % matches any stored number that ends in these digits. E.g. a
			// saved +919876543210 becomes 9876543210 and also removes entries logged as
			// 09876543210; a saved number of ten digits or fewer is matched whole as the tail.
			getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " LIKE ?",
					new String[] { "%" + number });
		}
	}
}
