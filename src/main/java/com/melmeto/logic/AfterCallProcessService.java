/*
 * Clears the stored call history when the auto_delete_logs preference asks for daily or weekly
 * clearing and enough whole days have passed since the stamp in counterdate.txt, then stops
 * itself. The stamp is today's date at 00:01 local time. Ba reads and rewrites the same file for
 * its own once-a-day check, so each service moves the other's baseline. An empty or missing stamp
 * file only gets a fresh stamp, with no clearing.
 */
package com.melmeto.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melmeto.data.CallHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class AfterCallProcessService extends Service {
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	int autoDeleteLogs = app_preferences.getInt("auto_delete_logs", 0); //2-daily,3-weekly
    	String filenamecounter = "counterdate.txt";
		String readCounterdate = ReadSettings(this, filenamecounter);
		if (autoDeleteLogs == 2) //daily
		{
			long currtime = System.currentTimeMillis();
			if (!readCounterdate.equals("")) 
			{
				long counterdate = Long.parseLong(readCounterdate);
				// Integer division counts whole elapsed days: a stamp of today 00:01 read at 23:59
				// gives 0, and read the next day at 00:02 gives 1, which clears. A negative value,
				// from a stamp later than the clock, also clears.
				long diffDays = (currtime - counterdate) / (24 * 60 * 60 * 1000);
				if (diffDays > 0 || diffDays < 0) 
				{
					clearAllLogs();
					WriteCounterDateInFile();
				}
			} 
			else
			{
				WriteCounterDateInFile();
			}
		}
		if (autoDeleteLogs == 3)//weekly
		{
			long currtime = System.currentTimeMillis();

			if (!readCounterdate.equals("")) 
			{
				long counterdate = Long.parseLong(readCounterdate);
				long diffDays = (currtime - counterdate) / (24 * 60 * 60 * 1000);
				// Clearing needs more than seven whole days, so a stamp set on one day first
				// clears eight days later.
				if (diffDays > 7 || diffDays < 0)
				{
					clearAllLogs();
					WriteCounterDateInFile();
				}
			} 
			else
			{			
				WriteCounterDateInFile();
			}
		}	

    	stopSelf();
    }
    
    /**
     * Failures from CallHelper are only printed, so the caller still rewrites the stamp and the
     * next clear waits for the next period.
     */
    public void clearAllLogs(){
    	try
		{
			CallHelper callHelper = new CallHelper(this);
			callHelper.DeleteAllCalls();

		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
    }
    
    /**
     * Only hour and minute are reset, so seconds and milliseconds keep their current values; write
     * errors are ignored.
     */
    public void WriteCounterDateInFile()
	{
		try
		{
		    String filename = "counterdate.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	
		    //-----------Write current date and time in Miliseconds ---------------//
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 1);
			String currentDateTimeinMilli = String.valueOf(calendar.getTimeInMillis()); 
			
		    osw.write(currentDateTimeinMilli);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
		}	
	}
    
    /**
     * Joins all lines with no separator; a missing or unreadable file yields an empty string,
     * which callers treat as no stamp.
     */
    public static String ReadSettings(Context context, String fileName)
	{
		String filePath = context.getFilesDir().getAbsolutePath();
		File file = new File( filePath, fileName);
		StringBuilder text = new StringBuilder();
		
		try 
		{
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;

		    while ((line = br.readLine()) != null) 
		    {
		        text.append(line);
		    }
		}
		catch (IOException e) 
		{
		}
		return text.toString();
	}
}
