/*
 * exportData walks the table names from sqlite_master and writes each table in turn into one
 * FileWriter. The file is overwritten on every export. The given database is only read here and is
 * left open.
 */
package com.melmeto.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Exports every table of a database to CallSuite/&lt;database name&gt;.csv on external storage: per
 * table a line with its name, a header line and one comma-separated line per row.
 */
public class DatabaseAssistant {

	Context context;
	SQLiteDatabase db;

	public DatabaseAssistant(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	public void exportData() {
		File dir = new File(Environment.getExternalStorageDirectory(), "CallSuite");
		dir.mkdirs();
		File out = new File(dir, new File(db.getPath()).getName() + ".csv");
		// android_metadata and sqlite_sequence are bookkeeping tables that Android and SQLite add,
		// so they are left out.
		Cursor tables = db.rawQuery("select name from sqlite_master where type = ? and name not in (?, ?)",
				new String[] { "table", "android_metadata", "sqlite_sequence" });
		try {
			FileWriter w = new FileWriter(out);
			while (tables.moveToNext()) {
				Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null);
				w.write(tables.getString(0) + "\n" + String.join(",", rows.getColumnNames()) + "\n");
				while (rows.moveToNext()) {
					for (int i = 0; i < rows.getColumnCount(); i++) {
						// BLOB columns become empty fields, e.g. a row (1, photo, Ann) is written
						// as "1,,Ann". A null value is written as the text null.
						w.write((i > 0 ? "," : "") + (rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? "" : rows.getString(i)));
					}
					w.write("\n");
				}
				rows.close();
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			tables.close();
		}
	}
}
