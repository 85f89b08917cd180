/*
 * Stores SMS records in a local SQLite table, one row per message, each with seven text columns
 * plus an autoincrement id. Each public operation opens a connection through the helper, keeps it
 * in the shared _db field, runs one insert, query, delete or count, and closes it again. getAllSMS
 * is the exception: it leaves its connection open for the returned cursor, and the next call or
 * closeDB closes it. deleteDatabaseEntriesOver100 trims the table to the 100 rows with the latest
 * date values, under a static lock.
 */
package com.melmeto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.melmeto.data.DatabaseAssistant;

public class SentSMSHelper extends SQLiteOpenHelper implements BaseColumns {

	public static final String ADDRESS="address";
	public static final String PERSON="person";
	public static final String DATE="date";
	public static final String READ="read";
	public static final String STATUS="status";
	public static final String TYPE="type";
	public static final String BODY="body";

	private static final String DATABASE_NAME = "sentsms.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE = "SMSBlocked";
	public static final String DEFAULT_SORT_ORDER = "date DESC";
	/**
	 * Every method that opens a connection stores it here. Most methods close whatever this holds
	 * before reopening, so a cursor returned by getAllSMS loses its connection on the next call.
	 */
	SQLiteDatabase _db;
	private Context cont;
	
	public SentSMSHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		cont = context;
		
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every data column is NOT NULL, so the table rejects a row from addSMS if any argument is
		// null.
		String CREATE_TABLE = "create table " + TABLE + "( " +
				_ID + " integer primary key autoincrement, " +
				ADDRESS + " text not null, " +
				PERSON + " text not null, "+ 
				DATE + " text not null, "+ 
				READ + " text not null, "+ 
				STATUS + " text not null, "+ 
				TYPE + " text not null, "+ 
				BODY+ " text not null);";
		Log.d("EventsData", "onCreate: " + CREATE_TABLE);
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from version 1 adds a nullable note column. The null check skips execSQL when
		// neither branch matched.
		if(oldVersion<newVersion){
			String sql = null;
			if(oldVersion==1){
				sql = "alter table "+TABLE+" add note text;";
			}
			if(oldVersion==2){
				sql = "";
			}
			Log.d("EventsData", "onUpgrade\t: " + sql);
			if(sql!=null){
				db.execSQL(sql);
			}
		}
	}
	public void addSMS(String address,String person,String date,String read,String status,String type,String body){

		if(_db!=null){
			_db.close();
		}
		_db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(ADDRESS, address); 
		values.put(PERSON, person);
		values.put(DATE, date); 
		values.put(READ, read);
		values.put(STATUS, status); 
		values.put(TYPE, type);
		values.put(BODY, body);

		_db.insert(TABLE, null, values);
		_db.close(); // Closing database connection

	}
	public Cursor getAllSMS(String[] projection){

		if(_db!=null){
			_db.close();
		}
		_db=this.getReadableDatabase();

		// Returns all columns, with the newest inserts first by descending _id.
		return _db.query(TABLE, null, null, null, null, null, "_id desc");

	}
	public void DeleteAllSMS(){

		if(_db!=null){
			_db.close();
		}
		_db=this.getReadableDatabase();
		_db.delete(TABLE,null, null);

		_db.close();
	}
	public void DeleteSMS(String smsid){
		if(_db!=null){
			_db.close();
		}
		_db=this.getReadableDatabase();
		// A null id matches no row
		if(smsid!=null){
			_db.delete(TABLE,"_id=?", new String[]{smsid});
		}

		_db.close();
	}
	public void closeDB(){
		if(_db!=null){
			_db.close();
		}
	}
	
	
	public void exportDb(){
		_db=this.getReadableDatabase();
		DatabaseAssistant dbassistant=new DatabaseAssistant(cont,_db);
		dbassistant.exportData();
		_db.close();
	}
	
	
	public long countSMS(){
		 _db=this.getReadableDatabase();
		// queryNumEntries runs a row count over the whole table.
		long i = DatabaseUtils.queryNumEntries(_db, TABLE);
		_db.close();
		return i;
	}
	/**
	 * A static lock shared by all instances. Only deleteDatabaseEntriesOver100 synchronizes on it.
	 */
	public static String Lock="dblock";
	
	public void deleteDatabaseEntriesOver100() {
		synchronized (Lock) {
			_db=this.getReadableDatabase();
	        try
	        {
	            long count = DatabaseUtils.queryNumEntries(_db, TABLE);
	            
	            // If more than 100 database entries are present, perform the delete
	            if (count > 100)
	            {
	                // Example: with 130 rows, the subquery keeps the 100 rows with the greatest
	                // date values and the other 30 are deleted. Because date is stored as text,
	                // "greatest" follows string ordering.
	                final String strQuery = "delete from " + TABLE + " where "+ _ID +" not in (select _id from SMSBlocked order by "+DATE+" desc limit 100)";
	                _db.execSQL(strQuery);

	            }
	        }
	        catch (final Exception e)
	        {
	            e.getMessage();
	        }
	        finally {
	        	_db.close();
			}
		}
	}




}
