/*
 * SQLite helper for a table of sender and auto-response message pairs. Each operation closes any
 * earlier handle held in _db, opens a fresh one, does its work and closes it again. The cursor
 * query is the exception: it leaves the handle open so the caller can read the cursor until
 * closeDB or the next operation. Rows are listed newest first by descending id, and
 * deleteDatabaseEntriesOver5 trims the table to the five newest rows under a lock shared with the
 * other helpers.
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

import com.melmeto.model.AutoResponseDataNew;

import java.util.ArrayList;

//class for autoresponse sms table creation
public class AutoresponseDb extends SQLiteOpenHelper implements BaseColumns {

    public static final String TABLE = "ResponseMessage";
    public static final String SENDER = "sender";
    public static final String RESPONSE_MESSAGE = "responsemessage";
    public static final String DATE = "date";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "autoresponse.db";
    /**
     * The value is a string literal, which Java interns, so this field and the same-valued Lock
     * fields of the other helpers refer to one object, and their synchronized blocks exclude each
     * other.
     */
    public static String Lock = "dblock";
    SQLiteDatabase _db;
    private Context cont;

    public AutoresponseDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.cont = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates id, sender and response message columns; the DATE constant names no column in
        // this table.
        String sql = "create table " + TABLE + "( " + BaseColumns._ID
                + " integer primary key autoincrement, " + SENDER
                + " text not null, " + RESPONSE_MESSAGE + " text not null);";
        Log.d("EventsData", "onCreate: " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds a note text column and version 2 runs an empty statement;
        // any other old version leaves sql null, so nothing runs.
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

    //insert message details in table
    public void addMessage(String sender, String message) {
        // Closing first keeps only one handle in _db, so a handle left open by
        // getAllResponseMessages is released here.
        if (_db != null)
            _db.close();

        _db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SENDER, sender);

        values.put(RESPONSE_MESSAGE, message);

        _db.insert(TABLE, null, values);

        _db.close();
    }

    //all response table message listing
    public Cursor getAllResponseMessages(String[] projection) {
        if (_db != null)
            _db.close();
        _db = getReadableDatabase();
        // All columns are returned, highest id first. The handle stays open because the cursor
        // reads through it, so the caller closes the cursor and then calls closeDB.
        return _db.query(TABLE, null, null, null, null, null,
                BaseColumns._ID + " desc");
    }

    //all response table message listing in arraylist
    public ArrayList<AutoResponseDataNew> getAllResponseMessagesInArray() {


        ArrayList<AutoResponseDataNew> autores = new ArrayList<AutoResponseDataNew>();
        AutoResponseDataNew data;
        if (_db != null)
            _db.close();
        _db = getReadableDatabase();
        Cursor cursor = _db.query(TABLE, null, null, null, null, null,
                BaseColumns._ID + " desc");
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String message = cursor.getString(cursor.getColumnIndex("responsemessage"));
                data = new AutoResponseDataNew(id, sender, message);
                autores.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        _db.close();
        return autores;
    }

    //delete all response messages of table
    public void DeleteAllResponseMessages() {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, null, null);
        _db.close();
    }


    //remove particular message of response table
    public void DeleteResponseMessage(String messageid) {
        if (_db != null)
            _db.close();

        _db = getReadableDatabase();
        _db.delete(TABLE, BaseColumns._ID + "=?", new String[]{messageid});
        _db.close();
    }


    //close db method
    public void closeDB() {
        if (_db != null)
            _db.close();
    }

    //count number of messages of response messages table
    public long countResponseMessages() {
        // Opens without first closing _db, replacing any handle it held, and closes the new handle
        // before returning the row count.
        _db = getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(_db, TABLE);
        _db.close();
        return numRows;
    }

    //delete entries of response message table over 5
    public void deleteDatabaseEntriesOver5() {

        synchronized (Lock) {

            _db = getReadableDatabase();
            try {

                // With eight rows holding ids 1 to 8, the subquery keeps ids 4 to 8 and deletes
                // ids 1 to 3; with five or fewer rows nothing runs.
                if (DatabaseUtils.queryNumEntries(_db, TABLE) > 5) {
                    // the table has no date column, so the newest rows are the highest ids
                    String strQuery = "delete from " + TABLE
                            + " where " + BaseColumns._ID + " not in (select "
                            + BaseColumns._ID + " from " + TABLE + " order by " + BaseColumns._ID + " desc limit 5)";
                    _db.execSQL(strQuery);

                }

            } catch (Exception ex) {
                // Any failure is swallowed, and the finally block still closes the handle.
                String msg = ex.getMessage();
            } finally {
                _db.close();
            }
        }
    }
}
