/*
 * onCreate gives a new BillingService this activity as its context and registers an observer with
 * ResponseHandler; the buy button then requests the premium product. The observer's callbacks run
 * through a Handler created with the activity and write the outcome into the status text.
 * onDestroy unregisters the observer and unbinds the service, undoing onCreate in reverse.
 */
package com.melmeto;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Offers the premium upgrade through the billing service. The outcome arrives through
 * ResponseHandler: a purchase makes the app premium, an unavailable store leaves it as it was.
 */
public class NewPurchasePro extends SherlockActivity {

	public static final String PRODUCT_ID = "premium";

	BillingService mBillingService;
	TextView txtStatus;

	/**
	 * Only a refused request, an unsupported store and the PURCHASED state change the status text.
	 * Other states, a supported store and restore responses leave it as it is.
	 */
	PurchaseObserver mObserver = new PurchaseObserver(new Handler()) {
		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported)
				txtStatus.setText(R.string.purchase_unavailable);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId) {
			if (purchaseState == Consts.PurchaseState.PURCHASED)
				txtStatus.setText(R.string.purchase_done);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if (responseCode != Consts.ResponseCode.RESULT_OK)
				txtStatus.setText(R.string.purchase_unavailable);
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_custom);
		super.onCreate(savedInstanceState);
		setTitle(R.string.purchase_title);
		setContentView(R.layout.purchase);
		txtStatus = (TextView) findViewById(R.id.txtpurchasestatus);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// Registered before the buy button gets its listener, so the observer is in place before
		// any purchase can be requested.
		ResponseHandler.register(mObserver);
		((Button) findViewById(R.id.btnbuy)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBillingService.requestPurchase(PRODUCT_ID, null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		ResponseHandler.unregister(mObserver);
		mBillingService.unbind();
	}
}
