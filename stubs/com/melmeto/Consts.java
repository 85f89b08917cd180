/*
 * Stand-in for the in-app billing constants of the app store's billing service (not rebuilt
 * here): the purchase states and response codes that ResponseHandler and NewPurchasePro use.
 */
package com.melmeto;

public class Consts {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
