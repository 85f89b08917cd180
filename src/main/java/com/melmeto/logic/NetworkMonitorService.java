/*
 * Each start runs one reachability check: onStart passes the shared handler and a 10 s timeout to
 * Ba.isNetworkAvailable. The answer later arrives as a Message on that handler, which logs it and
 * stops the service.
 */
package com.melmeto.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

/**
 * Started by NetworkStateReceiver when a connection comes up. It checks with Ba's connectivity
 * test whether the internet can really be reached (3 no connection, 4 connected), logs the answer
 * and stops itself once the answer comes.
 */
public class NetworkMonitorService extends Service {

	static final int TIMEOUT = 10000;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a what of 4 counts as reachable. Any other value, 3 included, is logged as no
			// internet.
			Log.i("NetworkMonitorService", msg.what == 4 ? "internet reachable" : "no internet");
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Ba.isNetworkAvailable(handler, TIMEOUT);
	}
}
