/*
 * Stand-in for the Flurry analytics SDK, which no registry serves. It only logs the sessions and
 * events that the app reports; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * The API key is ignored here; the real agent uses it to tie the session to an app's analytics
	 * account.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onEvent(String event) {
		Log.d(TAG, event);
	}
}
