/*
 * Handles one blocked call per start: a worker thread records the caller as a name,number; entry
 * in blockedsms.txt, stores it through CallHelper unless logs are deleted at once, runs a
 * once-per-day trial check driven by counterdate.txt and installdate.txt, bumps the total in
 * count.txt, may post a notification, and after six seconds removes matching rows from the system
 * call log. When the worker returns it sends message 2 to messageHandler, which stops the service.
 * State lives in default SharedPreferences and in small private files, each holding one value that
 * its write helper overwrites.
 */
package com.melmeto.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.melmeto.BlockLogsActivityNotification;
import com.melmeto.R;
import com.melmeto.data.CallHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class Ba extends Service {
	
	private static final int HELLO_ID = 1;
	/**
	 * Used as the notification id, so each new block notification replaces the previous one rather
	 * than stacking.
	 */
	private static final int FEEDBACK_ID = 2;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Runs on the thread that creates the service, so worker threads use it to stop the service
     * and to show toasts. Messages 2 and 4 stop the service; 1 and 3 are ignored.
     */
    Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{				
				case 1:
				break;
				case 2://message processed
					stopSelf();
				break;
				case 3:	//no Internet
				break;
				case 4://get response
					stopSelf();
				break;
			}

		}
	};
    
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // With no intent there are no extras to read, so the service stops at once.
        if (intent == null) {
            stopSelf();
        } else {
            final Bundle extras = intent.getExtras();
            final String number = extras.getString("address");
            final String message = extras.getString("message");
            
            // The work runs off the main thread because it queries content providers and sleeps
            // six seconds; stopSelf is reached only through message 2 after processMessage
            // returns.
            Thread t = new Thread() {
    			public void run() 
    			{
    				processMessage(message, number);		
    				messageHandler.sendEmptyMessage(2);      
    			}
    		};
            t.start();         
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public boolean onUnbind(Intent intent)
    {
    	return super.onUnbind(intent);
    }
    
    /**
     * Steps run in a fixed order: file and database records first, then the daily trial check and
     * counter, then the notification, and last the delayed call-log cleanup.
     */
    public void processMessage(String message, String number)
    {
    	//delete log PREFERENCE
    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	int autoDeleteLogs = app_preferences.getInt("auto_delete_logs", 0); //1-deletenow,2-daily,3-weekly
    
		MainLogic mainlogic = new MainLogic(Ba.this);
		String person = mainlogic.getContactName(number);
		// An empty contact name falls back to the raw number, so the record and the notification
		// still have a label.
		if(person.equals(""))
		{
			person = number;
		}		
		
		// Commas and semicolons would break the record format, where a comma splits name from
		// number and a semicolon ends each entry; for example name Doe, Ann with number 5550001
		// becomes Doe  Ann,5550001;.
		String person1 = person.replace(';', ' ');
		person1 = person1.replace(',', ' '); 
		
		String number1 = number.replace(';', ' ');
		number1 = number1.replace(',', ' ');
		String item = person1 + "," + number1 + ";";
		
		WriteBlockItemInFile(item);
		
		//Saves the call in the local database unless logs are deleted right away
		String currentDateTimeString = String.valueOf(System.currentTimeMillis());
    	
    	// CallHelper receives the unsanitized number and name; only the file record needs the
    	// separators removed.
    	if (autoDeleteLogs != 1) //not delete now
    	{
	    	CallHelper callHelper = new CallHelper(this);
	    	callHelper.addCall(number, person, currentDateTimeString, "0", "-1", "1", message);
	    	callHelper.deleteDatabaseEntriesOver100();
    	}
		
		String filenamecounter = "counterdate.txt";
		String readCounterdate = ReadSettings(this, filenamecounter);
		
		String filenameinstalldate = "installdate.txt";
		String readinstalldate = ReadSettings(this, filenameinstalldate);
		
		String filenametrialflag = "trialflag.txt";
		ReadSettings(this, filenametrialflag);
			
			long currtime = System.currentTimeMillis();
			
			// The trial check runs only when the stamp is at least one whole day old or lies in
			// the future, and the stamp is then renewed; a stamp from today 00:01 checked at 18:00
			// gives diffDays 0 and skips it.
			if (!readCounterdate.equals("")) //read counterdate string
			{
				long counterdate = Long.parseLong(readCounterdate);
				long diffDays = (currtime - counterdate) / (24 * 60 * 60 * 1000);
				
				if (diffDays > 0 || diffDays < 0) //not the same day as counterdate
				{
					// Only the exact value purchased skips the trial logic; the default trial and
					// any other value, including expired, go on to the install-date test.
					String prefName = app_preferences.getString("premiumstatus", "trial");				
					if(prefName.equals("purchased"))//check for trial version
					{
						
					}
					else
					{
						if (!readinstalldate.equals("")) 
						{
							long installdate = Long.parseLong(readinstalldate);
							// Whole days since install pick one of three outcomes: over 15 or
							// negative expires the trial, 11 to 15 raises the expiry notice flag,
							// and 0 to 10 writes trial flag 0. For example, an install 12 days ago
							// gives 12 and takes the notice branch.
							long diffDaysinstall = (currtime - installdate) / (24 * 60 * 60 * 1000);
							
							if (diffDaysinstall > 15 || diffDaysinstall < 0) 
							{
								// Expiry rewrites premiumstatus and blanks no2 to no5 and
								// setpassword in one commit, then marks trialflag.txt with 1.
								SharedPreferences.Editor editor = app_preferences.edit();
					    		
					    		editor.putString("premiumstatus", "expired");
								editor.putString("no2", "");
								editor.putString("no3", "");
								editor.putString("no4", "");
								editor.putString("no5", "");
								editor.putString("setpassword", "");
								editor.commit();

								WriteTrialFlagExpireInFile(); 
							}
							else
							{
								if (diffDaysinstall > 10)
								{
									String filenameexpnotif = "expirenotification.txt";
									// The existence check makes the notice flag a one-time write;
									// later passes in this range leave the file alone.
									if(!fileExists(Ba.this, filenameexpnotif)) 
									{
										WriteExpireNotificationFlagInFile();
									}
								}
								else
								{
									WriteTrialFlagInFile();
								}
							}
						}
						else
						{
			    			//---------Write current date and time in Miliseconds ---------------//
			    			Calendar calendar = Calendar.getInstance();
			    			calendar.setTimeInMillis(System.currentTimeMillis());
			    			calendar.set(Calendar.HOUR_OF_DAY, 8);
			    			calendar.set(Calendar.MINUTE, 0);
			    			String currentDateTimeinMilli = String.valueOf(calendar.getTimeInMillis()); 
			    			
			    			// With no install date on record, today at 08:00 local is stored as
			    			// the install date; this happens on a day-change pass, not on the
			    			// first call, which only writes the counter stamp.
			    			writeInstallDateInFile("" + currentDateTimeinMilli);					
						}		
					}

		    		// Renewing the stamp on every day-change pass, purchased or not, holds the
		    		// next check off for another full day.
		    		WriteCounterDateInFile();				
				}						
			}
			else
			{
	    		//---------Write current date and time in Miliseconds ---------------//
	    		WriteCounterDateInFile();
			}

			// count.txt holds the running total of processed calls; a missing, empty or unparsable
			// file counts as 0, so 41 on file becomes 42.
			int count = 0;
			
			try {
				String filename = "count.txt";
				
				String readdata = ReadSettings(Ba.this, filename);
				if (!readdata.equals("")) 
				{
					count = Integer.parseInt(readdata);		
				}
				
			} catch (Exception e) {
			}  
			
			count = count + 1; 
			String strcount = "" + count;
			
	    	WriteCountInFile(strcount); 
	    	
	    	//Notification start
			if(app_preferences.getBoolean("callNotification", true))
			{
				// The notification is on by default and is skipped only when callNotification is
				// set to false.
				registernotificationCallBlock(person);
			}
			
			try {
				// The pause comes before the call-log scan, so only entries the system has written
				// within these six seconds can be matched and removed.
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} //6 sec

			DeleteLastCallMobile(this, number);
    }
	
    /**
     * The first network entry that exists decides the result, checked in the order Wi-Fi, mobile,
     * active; if the Wi-Fi entry exists but is down, false is returned without looking at mobile.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null)
            return netInfo.isConnectedOrConnecting();
        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null)
            return netInfo.isConnectedOrConnecting();
        netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) 
        	return netInfo.isConnectedOrConnecting();
        return false;
    }
    
    /**
     * Overwrites installdate.txt with the given millisecond string, which processMessage parses as
     * a long.
     */
    public void writeInstallDateInFile(String item)
	{
		try
		{
		    String filename = "installdate.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(item);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
			
		}
	}
    
    /**
     * Reads the ten newest call-log rows and, for each examined row whose number's last ten
     * characters occur inside the blocked number, deletes every row with exactly that logged
     * number. Returns whether the last delete attempted removed anything, and false if none
     * matched.
     */
    public boolean DeleteLastCallMobile(Context context, String number)
    {
        boolean isDeleted=false;
        String[] projection = new String[] { CallLog.Calls.NUMBER,CallLog.Calls.TYPE,CallLog.Calls.CACHED_NAME,CallLog.Calls.CACHED_NUMBER_TYPE };
               // The LIMIT is appended to the sort clause so the provider returns at most the ten
               // newest rows.
               Cursor c = context.getContentResolver()  
             .query(CallLog.Calls.CONTENT_URI, projection, null, 
                     null, 
                     android.provider.CallLog.Calls.DATE + " desc LIMIT 10");      
        ArrayList<CallRecordMobile> callRecordsList = new ArrayList<CallRecordMobile>();
          if (c.moveToFirst()) {
             while (!c.isAfterLast())
             {
                 CallRecordMobile callRecord = LoadCallRecordMobile(c);                 
                 callRecordsList.add(callRecord);
                 c.moveToNext();
             }
         }
          c.close();
          if(callRecordsList.size()>0)
          {
        		// With more than five rows only the five newest are examined, otherwise all of
        		// them; for example ten rows check indexes 0 to 4 and three rows check 0 to 2.
        		if(callRecordsList.size()>5) //check for length 
        		{
            		for(int i=0;i<5;i++)
                  {
                	    String mbnumber = callRecordsList.get(i).mobilenumber;
            			String block_number = mbnumber;
              	 	   
                 	   // Comparing only the last ten characters lets a logged number with a
                 	   // country prefix match: +15550001234 gives 5550001234, which is found
                 	   // inside 15550001234 or 05550001234.
                 	   if(mbnumber.length() >10)
	                   {
                 		    int last10 = mbnumber.length()-10;
	                 	    block_number = mbnumber.substring(last10); 
	                   }
                 	   
                 	   try
            		   {
    	            	   // This is a containment test; an empty logged number, as a withheld caller
    	            	   // leaves, matches nothing.
    	            	   if (block_number.length() > 0 && number.contains(block_number))
    	                   {
		                	    // The delete matches the full logged string, so every log row with
		                	    // that exact number goes, not just the newest.
		                	    int nbRowDeleted = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER+" = ?", new String[]{mbnumber});
				            	if(nbRowDeleted>0)
			                    {
			                    	isDeleted=true;
			                    }
				            	else
			                    {
			                    	isDeleted=false;
			                    }
				            	Log.i("Row Deleted status:"," "+isDeleted);	
    	                   }
            		   }
    	                catch(final Exception e)
    	                {
    	                	// Errors are reported as a toast posted to messageHandler, since
    	                	// toasts need the thread that owns the handler.
    	                	messageHandler.post(new Runnable() { public void run() { Toast.makeText( context, e.toString(), Toast.LENGTH_LONG).show(); } });
    	                }
                  }
            	  return isDeleted;
        		}
        		else
        		{
            		for(int i=0;i<callRecordsList.size();i++)
                  {
                	    String mbnumber = callRecordsList.get(i).mobilenumber;

                	    String block_number = mbnumber;
                 	   if(mbnumber.length() >10)
	                   {
                 		    int last10 = mbnumber.length()-10;
	                 	    block_number = mbnumber.substring(last10);
	                   } 	
                 	   
                 	   try
            		   {
    	            	   if (block_number.length() > 0 && number.contains(block_number))
    	                   {
		                	    int nbRowDeleted = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER+" = ?", new String[]{mbnumber});
				            	if(nbRowDeleted>0)
			                    {
			                    	isDeleted=true;
			                    }
				            	else
			                    {
			                    	isDeleted=false;
			                    }       
				            	Log.i("Row Deleted status:"," "+isDeleted);	
    	                   }
            		   }
       	           catch(final Exception e)
       	           {
       	            		messageHandler.post(new Runnable() { public void run() { Toast.makeText( context, e.toString(), Toast.LENGTH_LONG).show(); } });
       	           }
                  }
        		}
          }
           return isDeleted;
    }
    
    /**
     * Holds just the NUMBER column of one call-log row.
     */
    class CallRecordMobile
    {
          public String mobilenumber;
      }
    
    /**
     * Finds the NUMBER column by name among the cursor's columns; mobilenumber stays null when no
     * column matches.
     */
    private CallRecordMobile LoadCallRecordMobile(Cursor cursor)
      {
          CallRecordMobile callRecord=new CallRecordMobile();
          String[] ColumnNames = cursor.getColumnNames();
          for(int intLoop = 0; intLoop < ColumnNames.length; intLoop++)
          {
              if(CallLog.Calls.NUMBER.compareTo(ColumnNames[intLoop]) == 0)
              {
                  callRecord.mobilenumber = cursor.getString(intLoop);
              }
          }
          return callRecord;
      }
    
/**
 * Looks the number up through PhoneLookup; when several contacts match, the last row's name wins,
 * and no match returns an empty string.
 */
public String getContactName(String phoneNumber) {
		
		String conname="";
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};
		
		Cursor c = getContentResolver().query(uri, projection, null, null, null);
		while (c.moveToNext()) 
		{
			conname = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		c.close();
		
		return conname;
	}
	
	/**
	 * Entries accumulate in blockedsms.txt: an existing file is appended to and a missing one is
	 * created, and items run together with only their own trailing semicolons between them.
	 */
	public void WriteBlockItemInFile(String item) 
   	{
	  	try 
	  	{
	  		String filename = "blockedsms.txt";
	  		FileOutputStream fOut; 
	  		
	  		if(fileExists(this, filename)) 
	  		{
	  			fOut = openFileOutput(filename, MODE_APPEND);
	  		}
	  		else
	  		{
	  			fOut = openFileOutput(filename, MODE_PRIVATE);
	  		}
	  		
	  		OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	  		osw.write(item);
	  		osw.flush();
	  		osw.close();
	  	} 
	  	catch (IOException ioe) 
	  	{
	  	}
   	}
    
	/**
	 * Exact, case-sensitive match against the names in the app's private files directory.
	 */
	public static boolean fileExists(Context context, String f) 
	{
		String[] filenames = context.fileList();
		boolean found = false;
		for (String name : filenames)
		{
			if(name.equals(f)) 
			{
				found = true;
				break;
			}
		}
		return found;		
	}
    
    public void WriteCountInFile(String item)
	{
		try
		{
			String filename = "count.txt";
			FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(item);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe)
		{
		}	
	}
	
	/**
	 * Like the other single-value writers here, opening in MODE_PRIVATE truncates the file, so
	 * each call replaces the previous value rather than adding to it.
	 */
	public void WriteAfterPaidCountInFile(String item)
	{
		try
		{
			String filename = "afterpaidcount.txt";
			FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(item);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe)
		{
		}	
	}
	
	public void WriteDailyCountInFile(String item)
	{
		try
		{
			String filename = "dailycount.txt";
			FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(item);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe)
		{
		}	
	}

	public void WriteWeeklyCountInFile(String item)
	{
		try
		{
			String filename = "weeklycount.txt";
			FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(item);
			osw.flush();
			osw.close();
		}
		catch (IOException ioe)
		{
		}	
	}
	
	/**
	 * Same reader as AfterCallProcessService.ReadSettings: lines are joined with no separator, and
	 * a missing file gives an empty string, which callers treat as no value.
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
	
	/**
	 * The argument is the label from processMessage, a contact name or the raw number. Tapping
	 * opens BlockLogsActivityNotification with CLEAR_TOP, and FLAG_AUTO_CANCEL removes the
	 * notification once tapped.
	 */
	public void registernotificationCallBlock(String number)
	{
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getString(R.string.blocked_call_from)+number;
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		CharSequence contentTitle = "Call Tools - Optinno";
		CharSequence contentText = getString(R.string.blocked_call_from)+number;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
		int notification_id = FEEDBACK_ID;
		
		Intent notificationIntent = new Intent(this, BlockLogsActivityNotification.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int ACTIVITY_FLAGS = 0;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent,
						ACTIVITY_FLAGS);
		
		Notification notification = new Notification(icon, tickerText, when); 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(notification_id, notification);
	}
	
	public void writeHelpUsInFile(String item)
	{
		try
		{
		    String filename = "helpus.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(item);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
			
		}
	}
	
	public void writeAfterpaidInFile(String item)
	{
		try
		{
		    String filename = "paidinstallnotif.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(item);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
			
		}
	}
	
	/**
	 * Reports reachability asynchronously: an inner thread issues one GET while the outer thread
	 * polls every 100 ms until it answers or the timeout in milliseconds runs out, then sends 4
	 * for an answer or 3 for none. Any completed response counts, whatever its status; a reply
	 * after the timeout is ignored.
	 */
	public static void isNetworkAvailable(final Handler handler, final int timeout) 
	{
		new Thread(){
		
			// volatile lets the polling thread see the flag the request thread sets.
			volatile boolean responded = false;
			
			public void run()
			{
				new Thread(){
					public void run()
					{
						HttpGet requestForTest = new HttpGet("http://m.connectivity-check.example");
						
					    try 
					    {
					          new DefaultHttpClient().execute(requestForTest); // can last...
					          responded = true;
					    }catch (Exception e) {
					    }
					}
			
				}.start();
				try{
					int waited = 0;
					// With timeout 3000 the loop sleeps at most 30 times; waited advances only
					// while no answer has come.
					while(!responded && (waited < timeout)){
						sleep(100);
						if(!responded ) {
					        waited += 100;
						}
					}
				}
				catch(InterruptedException e){} // do nothing
				finally{
					if(!responded) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}.start();
	}
	
	public void writeReviewFeedbackFlagInFile(String item)
	{
		try
		{
		    String filename = "feedbackflag.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(item);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
			
		}
	}	
	
	/**
	 * Resets dailycount.txt, not count.txt, to 0.
	 */
	public void WriteCountInFileZero()
	{
		try
		{
		    String filename = "dailycount.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write("0");
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
		   
		}	
	}
	
	/**
	 * Marks the trial as over with 1, the value processMessage writes on expiry.
	 */
	public void WriteTrialFlagExpireInFile()
	{
		try
		{
		    String filename = "trialflag.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write("1");
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
		   
		}	
	}
	
	/**
	 * Writes 0, which processMessage stores while the trial is in its first ten days.
	 */
	public void WriteTrialFlagInFile()
	{
		try
		{
		    String filename = "trialflag.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write("0");
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
		   
		}	
	}
	
	/**
	 * A single 1 marks that the expiry notice is due; processMessage checks only that the file
	 * exists.
	 */
	public void WriteExpireNotificationFlagInFile()
	{
		try
		{
		    String filename = "expirenotification.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write("1");
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
		   
		}	
	}
	
	/**
	 * Stores today at 00:01 local time, keeping the current seconds and milliseconds;
	 * AfterCallProcessService writes the same file the same way, so either one resets the other's
	 * baseline.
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
   	  * True only when premiumstatus is exactly purchased; a missing or any other value counts as
   	  * unpaid.
   	  */
   	 public static final boolean IsPaidVersionInstalled(final Context ctx) 
   	 {
   	    boolean isPaid = false;
   	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
   	    final String prefName = prefs.getString("premiumstatus", "trial");
   	    if (prefName.equals("purchased"))
   	    	isPaid = true;
   	    return isPaid;
   	 }
   	 
 	/**
 	 * Writes newinstalldate.txt, a separate file from the installdate.txt that the trial check
 	 * reads.
 	 */
 	public void writeNewInstallDateInFile(String item)
	{
		try
		{
		    String filename = "newinstalldate.txt";
		    FileOutputStream fOut = openFileOutput(filename, MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(item);
		    osw.flush();
		    osw.close();
		}
		catch (IOException ioe)
		{
			
		}
	}   	 
}
