/*
 * Backs the call-log, SMS and contacts authorities with one shared in-memory SQLite database, so
 * the app's provider queries run against rows a test has inserted. install must run first: it
 * creates a fresh database in the static db field and registers one Table subclass per authority,
 * and the add and count helpers then write to and count that same database. Every provider call
 * maps its Uri to a table name and passes the caller's projection, selection and arguments
 * straight to SQLiteDatabase.
 */
package com.melmeto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test stand-ins for the phone's own content providers: the call log, the SMS inbox and the
 * contacts' phone lookup, each a table in an in-memory SQLite database.
 */
public class PhoneProviders {

	/**
	 * Read at call time by every provider and helper, and replaced by each install, so rows from
	 * an earlier install are no longer seen.
	 */
	public static SQLiteDatabase db;

	/** Registers the three providers on empty tables. */
	public static void install() {
		// A null path gives an in-memory database, so each install starts with empty tables.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key, number text, date integer, duration integer, type integer, name text, new integer, numbertype integer, numberlabel text)");
		db.execSQL("create table inbox (_id integer primary key, address text, date integer, body text)");
		db.execSQL("create table contacts (_id integer primary key, display_name text, number text)");
		Robolectric.buildContentProvider(CallLog.class).create("call_log");
		Robolectric.buildContentProvider(Sms.class).create("sms");
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
	}

	public static void addCall(String number, String name) {
		// Type 1 is the call log's incoming type; duration, new and the number-type columns stay
		// null.
		db.execSQL("insert into calls (number, date, type, name) values (?, ?, 1, ?)", new Object[] { number, System.currentTimeMillis(), name });
	}

	public static void addSms(String address) {
		// Every message gets the same body; only the sender and the time vary.
		db.execSQL("insert into inbox (address, date, body) values (?, ?, 'hi')", new Object[] { address, System.currentTimeMillis() });
	}

	public static void addContact(String name, String number) {
		db.execSQL("insert into contacts (display_name, number) values (?, ?)", new Object[] { name, number });
	}

	/**
	 * Counts every row of the named table, with no selection.
	 */
	public static long count(String table) {
		return android.database.DatabaseUtils.queryNumEntries(db, table);
	}

	static abstract class Table extends ContentProvider {
		abstract String table(Uri uri);

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
		}

		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	public static class CallLog extends Table {
		String table(Uri uri) {
			return "calls";
		}
	}

	public static class Sms extends Table {
		String table(Uri uri) {
			return "inbox";
		}
	}

	/** Answers phone_lookup/NUMBER with the contacts whose number ends in the same ten digits. */
	public static class Contacts extends Table {
		String table(Uri uri) {
			return "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The Uri needs at least one path segment, or get(0) throws; any first segment other
			// than phone_lookup gets an empty cursor, because the where clause 0 is never true.
			if (!uri.getPathSegments().get(0).equals("phone_lookup"))
				return db.query("contacts", new String[] { "_id" }, "0", null, null, null, null);
			String number = uri.getLastPathSegment();
			// Only the last ten digits are kept, e.g. +919876543210 becomes 9876543210, so a
			// contact saved without the country code still matches; shorter numbers are used
			// whole.
			if (number.length() > 10)
				number = number.substring(number.length() - 10);
			// The pattern %number matches every stored number ending in those digits, so several
			// contacts can come back for one lookup.
			return db.query("contacts", projection, "number like ?", new String[] { "%" + number }, null, null, null);
		}
	}
}
