package com.melmeto;

import android.os.Handler;

/**
 *  Waits up to the timeout for a test request to succeed and reports the result to the handler.
 */
class ConnectivityCheckThread extends Thread {
	
	/** The handler. */
	private final Handler handler;
	
	/** The timeout. */
	private final int timeout;
	
	/** The responded. */
	volatile boolean responded = false;
	
	/**
	 * Instantiates a new connectivity check thread.
	 *
	 * @param handler the handler
	 * @param timeout the timeout
	 */
	ConnectivityCheckThread(Handler handler, int timeout) {
		this.handler = handler;
		this.timeout = timeout;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// spawn a thread to make a test request
		new ConnectivityRequestThread(this).start();
		// wait for thread response with timeout
		int waited = 0;
		try {
			// The loop polls every 100 ms. With a timeout of 1000 it gives up after about ten
			// polls. A timeout of zero or less skips waiting and reports the current flag at once.
			while (!responded && waited < timeout) {
				sleep(100);
				if (!responded ) {
					waited += 100;
				}
			}
		}
		catch (InterruptedException e) { // do nothing
		}
		finally {
			// report back to the calling thread
			if (!responded) {
				// Because this is in finally, exactly one message is sent, including when the
				// thread is interrupted; the flag's value at that moment decides which.
				handler.sendEmptyMessage(3); // 3 - NO CONNECTION
			}
			else {
				handler.sendEmptyMessage(4); // 4 - CONNECTED
			}
		}
	}
}
