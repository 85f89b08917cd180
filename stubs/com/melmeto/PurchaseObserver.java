/*
 * Stand-in for the billing callback interface of the app store's billing library (not rebuilt
 * here): the callbacks that ResponseHandler calls, delivered on the observer's handler.
 */
package com.melmeto;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * An empty body here; the billing sample's observer starts the store's buy page from the
	 * pending intent.
	 */
	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId);
			}
		});
	}
}
