/*
 * Runs when SamsungCallingScreen's fake call ends. When the "fake_call_log" preference is on, it
 * adds an incoming call entry with the saved name and number to the device call log, then finishes
 * the screen either way.
 */
package com.melmeto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;

public class CallingScreenHelper3 implements Runnable {

	SamsungCallingScreen iContext;
	
	public CallingScreenHelper3(SamsungCallingScreen context) {
		iContext = context;
	}

	@Override
	public void run() {
		
		SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(iContext);
		boolean fakeCallLog = shre.getBoolean("fake_call_log", false);
		if(fakeCallLog)
		{
			// Without saved preferences, the entry uses "Unknown number" and the default number
			// below.
			String namedata=shre.getString("name", "Unknown number");
			String numberdata = shre.getString("number", "+919898989898");
			
			insertPlaceholderCall(iContext.getContentResolver(), numberdata, namedata);
		}
		
		// Runs whether or not an entry was written, so the screen always closes.
		iContext.finish();
	}
	

	/**
	 * The entry is marked incoming, zero seconds long, new, and dated now, with number type 0 and
	 * an empty label.
	 */
	public static void insertPlaceholderCall(ContentResolver contentResolver, String number, String name) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		Log.d("Fake call", "Inserting call log placeholder for " + number);
		contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
	}


}
