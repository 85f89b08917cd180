/*
 * SQLite helper that stores blocked calls, keeping address, person, date, read, status, type and
 * body as non-null text. Each operation opens its own handle through the shared _db field and
 * closes it when done. getAllCalls is the exception, because its cursor needs the handle open
 * until closeDB. exportDb hands the open database to DatabaseAssistant, and
 * deleteDatabaseEntriesOver100 caps the table at 100 rows under the shared Lock.
 */
package com.melmeto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

//class for blocked call table creation
public class CallHelper extends SQLiteOpenHelper implements BaseColumns {

    public static final String DEFAULT_SORT_ORDER = "date DESC";
    public static final String TABLE = "CallBlocked";
    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String BODY = "body";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "blockedcall.db";
    /**
     * This is the same interned literal as the other helpers' Lock fields, so all of them share
     * one monitor.
     */
    public static String Lock = "dblock";
    SQLiteDatabase _db;
    private Context cont;

    public CallHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.cont = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE + "( " + BaseColumns._ID
                + " integer primary key autoincrement, " + ADDRESS
                + " text not null, " + PERSON + " text not null, " + DATE
                + " text not null, " + READ + " text not null, " + STATUS
                + " text not null, " + TYPE + " text not null, " + BODY
                + " text not null);";
        Log.d("EventsData", "onCreate: " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds a note text column; version 2 runs an empty statement, and
        // other versions run nothing.
        if (oldVersion < newVersion) {
            String sql = null;
            if (oldVersion == 1) {
                sql = "alter table " + TABLE + " add note text;";
            }
            if (oldVersion == 2) {
                sql = "";
            }
            Log.d("EventsData", "onUpgrade\t: " + sql);
            if (sql != null) {
                db.execSQL(sql);
            }
        }
    }

    //insert blocked call details in table
    public void addCall(String address, String person, String date,
                        String read, String status, String type, String body) {
        // Any handle left open by getAllCalls is closed before a writable one is opened.
        if (_db != null)
            _db.close();

        _db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ADDRESS, address);
        values.put(PERSON, person);
        values.put(DATE, date);
        values.put(READ, read);
        values.put(STATUS, status);
        values.put(TYPE, type);
        // Every column is not null, so a null argument makes the insert fail;
        // SQLiteDatabase.insert then logs the error and returns -1, which this method does not
        // check.
        values.put(BODY, body);


        _db.insert(TABLE, null, values);

        _db.close();
    }

    //all blocked calls listing from table
    public Cursor getAllCalls(String[] projection) {
        if (_db != null)
            _db.close();
        _db = getReadableDatabase();

        // Rows come back newest id first with every column; the caller closes the cursor before
        // calling closeDB.
        return _db.query(TABLE, null, null, null, null, null,
                BaseColumns._ID + " desc");
    }

    //delete all blocked calls from table
    public void DeleteAllCalls() {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, null, null);
        _db.close();
    }


    //delete particular blocked call from table
    public void DeleteCall(String callid) {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, BaseColumns._ID + "=?", new String[]{callid});
        _db.close();
    }


    //close db connection
    public void closeDB() {
        if (_db != null)
            _db.close();
    }

    //export data from blocked calls table
    public void exportDb() {
        // DatabaseAssistant receives this open handle, so exportData must finish before the close
        // below.
        _db = getReadableDatabase();
        DatabaseAssistant assistant = new DatabaseAssistant(cont, _db);
        assistant.exportData();
        _db.close();
    }

    //count number of rows of table
    public long countCalls() {
        // Reassigns _db without closing an earlier handle, then closes the new one.
        _db = getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(_db, TABLE);
        _db.close();
        return numRows;
    }

    //delete all data from table which are above 100
    public void deleteDatabaseEntriesOver100() {

        synchronized (Lock) {

            _db = getReadableDatabase();
            try {

                if (DatabaseUtils.queryNumEntries(_db, TABLE) > 100) {

                    // Keeps the 100 rows with the greatest date text. Dates are compared as
                    // strings, so 9 ranks above 10. With 105 rows, the five lowest by that order
                    // are removed.
                    String strQuery = "delete from " + TABLE
                            + " where " + BaseColumns._ID + " not in (select "
                            + BaseColumns._ID + " from " + TABLE + " order by " + DATE + " desc limit 100)";
                    _db.execSQL(strQuery);

                }

            } catch (Exception ex) {
                // Errors are dropped, and the handle is still closed in finally.
                String msg = ex.getMessage();
            } finally {
                _db.close();
            }
        }
    }
}
