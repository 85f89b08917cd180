/*
 * Reacts to connectivity-change broadcasts. When the broadcast does not report a total loss of
 * connectivity and the network it carries is connected or connecting, it starts
 * NetworkMonitorService and RegService.
 */
package com.melmeto.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {

	private static final int FEEDBACK_ID = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without that extra counts as
		// having connectivity.
		boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		boolean isFailover = intent
				.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

		NetworkInfo currentNetworkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo otherNetworkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		// Once a connection is (being) established, start the monitor and registration services
		if (!noConnectivity) {
			// Both the connecting and the connected phases pass this test, so one connection can
			// start the services more than once. RegService checks istall_status on each start and
			// stops at once after registration has succeeded.
			if (currentNetworkInfo.isConnectedOrConnecting()) {
				Intent mServiceIntent = new Intent(context, NetworkMonitorService.class);
				Intent mRegService=new Intent(context, RegService.class);
				context.startService(mServiceIntent);
				context.startService(mRegService);
				
			}
			
		}
	}

}
