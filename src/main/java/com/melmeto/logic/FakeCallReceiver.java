/*
 * onReceive reads the screen_type preference on every alarm, picks the matching activity from
 * SCREENS and starts it. The order of SCREENS must match the setting's values.
 */
package com.melmeto.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melmeto.FakeCallDefaultScreen;
import com.melmeto.GalaxyNoteScreen;
import com.melmeto.HTCCallingScreen;
import com.melmeto.SamsungCallingScreen;

/**
 * Receives the alarm of a fake call and opens the call screen chosen by the screen_type setting
 * (0 default, 1 Samsung, 2 HTC, 3 Galaxy Note), handing on the "from" and "id" extras.
 */
public class FakeCallReceiver extends BroadcastReceiver {

	static final Class<?>[] SCREENS = { FakeCallDefaultScreen.class, SamsungCallingScreen.class,
			HTCCallingScreen.class, GalaxyNoteScreen.class };

	@Override
	public void onReceive(Context context, Intent intent) {
		int screen_type = PreferenceManager.getDefaultSharedPreferences(context).getInt("screen_type", 0);
		// An out-of-range value such as 7 falls back to the default screen instead of indexing
		// past the array.
		if (screen_type < 0 || screen_type >= SCREENS.length)
			screen_type = 0;
		Intent screen = new Intent(context, SCREENS[screen_type]);
		// A receiver's context is not an activity, so starting one from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		screen.putExtra("from", intent.getStringExtra("from"));
		// A missing id reaches the screen as -1.
		screen.putExtra("id", intent.getIntExtra("id", -1));
		context.startActivity(screen);
	}
}
