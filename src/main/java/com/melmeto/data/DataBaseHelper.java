/*
 * The first open of the helper runs onCreate, which creates the series table and copies every data
 * line of the asset into it, so later opens only query. getLocationDetails opens a readable
 * database for each call, looks up one exact series and closes the database again.
 */
package com.melmeto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmeto.model.LocDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Operator and location of four-digit mobile number series, kept in SQLite and filled on first
 * use from assets/series.csv.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "callerlocation.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE = "series";

	Context cont;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		cont = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// series is the primary key, so a repeated series in the asset is not inserted twice;
		// insert returns -1 for it instead of throwing.
		db.execSQL("create table " + TABLE + " (series text primary key, operator text not null, location text not null);");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(cont.getAssets().open("series.csv"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines starting with # and blank lines are skipped. Every other line is split on
				// commas, e.g. "9876,Op,City" gives series 9876, operator Op and location City;
				// any fields past the third are ignored.
				if (line.startsWith("#") || line.trim().equals(""))
					continue;
				String[] f = line.split(",");
				ContentValues values = new ContentValues();
				values.put("series", f[0]);
				values.put("operator", f[1]);
				values.put("location", f[2]);
				db.insert(TABLE, null, values);
			}
			in.close();
		} catch (IOException e) {
			// Rows inserted before the error stay in the table, since no transaction wraps the
			// loop.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * An unknown series gives a LocDetails with an empty location.
	 */
	public LocDetails getLocationDetails(String series) {
		LocDetails loc = new LocDetails();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE, null, "series=?", new String[] { series }, null, null, null);
		// Only the first row is read; with series as the primary key there is at most one.
		if (c.moveToFirst())
			loc = new LocDetails(series, c.getString(c.getColumnIndex("operator")), c.getString(c.getColumnIndex("location")));
		c.close();
		// Closing the database here means every lookup opens it again.
		db.close();
		return loc;
	}
}
