/*
 * Stand-in for the app store's in-app billing service (not rebuilt here). There is no store on
 * this machine: billing is reported unsupported and every purchase or restore request is answered
 * RESULT_BILLING_UNAVAILABLE, so nothing is ever bought through it. Only a test's own call to
 * ResponseHandler.purchaseResponse can deliver a purchase.
 */
package com.melmeto;

import android.content.Context;

public class BillingService {

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(false);
		return false;
	}

	/**
	 * The answer is given at once, inside this call, and developerPayload is ignored; the billing
	 * sample's service sends the request to the store and answers later.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(mContext, new RequestPurchase(productId),
				Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(),
				Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	public void unbind() {
	}

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}
}
