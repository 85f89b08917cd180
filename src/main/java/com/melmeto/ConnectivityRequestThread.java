package com.melmeto;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  Makes a test HTTP request and marks the owning check thread as responded when it succeeds.
 */
class ConnectivityRequestThread extends Thread {
	
	/** The owner. */
	final ConnectivityCheckThread owner;
	
	/**
	 * Instantiates a new connectivity request thread.
	 *
	 * @param owner the owner
	 */
	ConnectivityRequestThread(ConnectivityCheckThread owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		HttpGet requestForTest = new HttpGet("http://m.connectivity-check.example"); 
		try {
			// This call sets no timeout of its own. The owner stops waiting after its timeout, so
			// a late reply only sets the flag.
			new DefaultHttpClient().execute(requestForTest); // can last...
			// Any exception leaves the flag false, so the owner reports no connection.
			owner.responded = true;
		}
		catch (Exception e) {}
	}
}
