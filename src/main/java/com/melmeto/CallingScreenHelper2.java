package com.melmeto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;

/**
 * Runs when a fake call ends. It may write call-log entries, then always closes the screen.
 */
public class CallingScreenHelper2 implements Runnable {

	HTCCallingScreen iContext;

	public CallingScreenHelper2(HTCCallingScreen context) {
		iContext = context;
	}

	@Override
	public void run() {

		SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(iContext);
		boolean fakeCallLog = shre.getBoolean("fake_call_log", false);
		// Entries are written only when "fake_call_log" is on. Defaults fill in a name or number
		// that was never saved.
		if(fakeCallLog)
		{
			String namedata=shre.getString("name", "Unknown number");
			String numberdata = shre.getString("number", "+919898989898");

			insertPlaceholderCall(iContext.getContentResolver(), numberdata, namedata);
		}

		iContext.finish();


	}


	/**
	 * Inserts an incoming, zero-length, unread call dated now. Ten seconds later, a background
	 * thread writes the name onto that entry again.
	 */
	public static void insertPlaceholderCall(final ContentResolver contentResolver, String number, final String name) {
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
		// The inserted entry's URI is kept for the delayed update.
		final Uri savedUri=contentResolver.insert(CallLog.Calls.CONTENT_URI, values);

		// Re-apply the cached name to the inserted entry after a delay
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If interrupted, the update still runs, just sooner.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ContentValues updateValues = new ContentValues();
				updateValues.put(CallLog.Calls.CACHED_NAME, name);
				contentResolver.update(savedUri, updateValues, null, null);

			}
		});
		t.start();

	}
}
