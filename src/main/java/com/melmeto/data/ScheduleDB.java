/*
 * SQLite helper for scheduled calls, storing a contact name, number, image bytes and schedule time
 * in each row. addCall writes a row and returns its id. getCall reads one row back into a
 * ScheduleCallDetails and decodes the image to a Bitmap. The list, delete, count and export
 * methods work like the other helpers, opening and closing the handle in _db around each call, and
 * deleteDatabaseEntriesOver100 trims the table to 100 rows under the shared Lock.
 */
package com.melmeto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.util.Log;

import com.melmeto.ScheduleCallDetails;

//class for schedule call table creation
public class ScheduleDB extends SQLiteOpenHelper implements BaseColumns {

    public static final String DEFAULT_SORT_ORDER = "date DESC";
    public static final String TABLE = "ScheduledCalls";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String IMAGE = "image";
    /**
     * This spelling is the real column name of stored databases.
     */
    public static final String SCHEDULE_TIME = "acheduletime";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "scheduledb.db";
    /**
     * An interned literal, so it is the same monitor object as every other helper's Lock.
     */
    public static String Lock = "dblock";
    SQLiteDatabase _db;
    private Context cont;

    public ScheduleDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.cont = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The image column is a non-null blob, so addCall needs a non-null byte array for the
        // insert to succeed.
        String sql = "create table " + TABLE + "( " + BaseColumns._ID
                + " integer primary key autoincrement, " + NAME
                + " text not null, " + NUMBER + " text not null, " + IMAGE
                + " blob not null, " + SCHEDULE_TIME + " text not null);";
        Log.d("EventsData", "onCreate: " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds a note column; a null sql for other versions skips
        // execSQL.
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

    //insert data into table
    public long addCall(String name, String phoneno, byte[] image, String date) {
        // Stays -1 when insert fails or an exception is caught; otherwise it holds the new row id.
        long insert = -1;
        try {
            if (_db != null)
                _db.close();

            _db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(NAME, name);
            values.put(NUMBER, phoneno);
            values.put(IMAGE, image);
            values.put(SCHEDULE_TIME, date);

            insert = _db.insert(TABLE, null, values);

            _db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insert;
    }

    //all sheduled call listing
    public Cursor getAllCalls(String[] projection) {
        if (_db != null)
            _db.close();
        _db = getReadableDatabase();
        // Returns all columns, newest id first, and leaves the handle open for the cursor; close
        // the cursor, then call closeDB.
        return _db.query(TABLE, null, null, null, null, null,
                BaseColumns._ID + " desc");
    }

    //get one call details from schedule table table
    public ScheduleCallDetails getCall(String callid) {
        // Returned even when no row matches or reading fails, with its fields left as the
        // constructor set them.
        ScheduleCallDetails dtls = new ScheduleCallDetails();
        try {

            // Unlike most methods here, this opens without closing _db first and leaves the new
            // handle open after the read.
            _db = getReadableDatabase();

            Cursor c = _db.query(TABLE, null, "_id=?", new String[]{callid}, null, null, null, null);

            if (c.moveToFirst()) {

                dtls.setName(c.getString(c.getColumnIndex(NAME)));
                dtls.setNumber(c.getString(c.getColumnIndex(NUMBER)));
                dtls.setTime(c.getString(c.getColumnIndex(SCHEDULE_TIME)));

                byte[] imgByte = c.getBlob(c.getColumnIndex(IMAGE));

                // decodeByteArray returns null for bytes it cannot decode, so the details may hold
                // a null image.
                Bitmap bmpschedule = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

                dtls.setContactimage(bmpschedule);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dtls;
    }

    //detele all calls from table
    public void DeleteAllCalls() {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, null, null);
        _db.close();
    }


    //detele particular call from table
    public void DeleteCall(String callid) {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, BaseColumns._ID + "=?", new String[]{callid});
        _db.close();
    }


    //close db
    public void closeDB() {
        if (_db != null)
            _db.close();
    }

    //export data from table
    public void exportDb() {
        // DatabaseAssistant uses this open handle, so the close waits until exportData returns.
        _db = getReadableDatabase();
        DatabaseAssistant assistant = new DatabaseAssistant(cont, _db);
        assistant.exportData();
        _db.close();
    }

    //count number of data rows
    public long countCalls() {
        // Counts all rows and closes the handle afterwards, leaving _db referring to a closed
        // database.
        _db = getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(_db, TABLE);
        _db.close();
        return numRows;
    }

    //delete all data above 100
    public void deleteDatabaseEntriesOver100() {

        synchronized (Lock) {

            _db = getReadableDatabase();
            try {

                if (DatabaseUtils.queryNumEntries(_db, TABLE) > 100) {

                    // Keeps the 100 rows whose schedule time text sorts highest as strings, so
                    // with 103 rows the three that sort lowest are deleted.
                    String strQuery = "delete from " + TABLE
                            + " where " + BaseColumns._ID + " not in (select "
                            + BaseColumns._ID + " from " + TABLE + " order by " + SCHEDULE_TIME + " desc limit 100)";
                    _db.execSQL(strQuery);

                }

            } catch (Exception ex) {
                // Failures are discarded, and finally still closes the handle.
                String msg = ex.getMessage();
            } finally {
                _db.close();
            }
        }
    }
}
