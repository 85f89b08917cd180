/*
 * Keeps two tables. history has one row per order id holding its latest state; purchased caches,
 * per product id, how many history rows are in the PURCHASED state. updatePurchase is synchronized
 * so that the history write and the recount happen as one step for threads sharing this helper.
 */
package com.melmeto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmeto.Consts;

/**
 * Keeps every purchase state change by order id, and the number of purchased items per product.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	static final String HISTORY_TABLE = "history";
	static final String PURCHASED_TABLE = "purchased";

	public PurchaseDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + HISTORY_TABLE + " (_id text primary key, state integer, productId text,"
				+ " purchaseTime integer, developerPayload text);");
		db.execSQL("create table " + PURCHASED_TABLE + " (_id text primary key, quantity integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Records the order's new state and returns how many orders of the product now stand
	 * purchased.
	 */
	public synchronized int updatePurchase(String orderId, String productId, Consts.PurchaseState purchaseState,
			long purchaseTime, String developerPayload) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		// The state is stored as the enum's ordinal, so reordering Consts.PurchaseState would
		// change the meaning of stored rows.
		values.put("state", purchaseState.ordinal());
		values.put("productId", productId);
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// replace overwrites the row with the same order id, so each order counts once whatever
		// states it has passed through.
		db.replace(HISTORY_TABLE, null, values);
		// E.g. orders A and B purchased and C in another state give 2; if A later moves to another
		// state, its row is replaced and the count drops to 1.
		int quantity = (int) DatabaseUtils.queryNumEntries(db, HISTORY_TABLE, "productId=? and state=?",
				new String[] { productId, "" + Consts.PurchaseState.PURCHASED.ordinal() });
		ContentValues count = new ContentValues();
		count.put("_id", productId);
		count.put("quantity", quantity);
		db.replace(PURCHASED_TABLE, null, count);
		return quantity;
	}
}
