/*
 * Decides whether an incoming call is blocked: processCall returns 1 to block and 0 otherwise. It
 * runs its checks in order and skips the rest once the status is 1. The checks are the series list
 * in BlockSeries.txt, the database auto-response rules (a match also sends a reply SMS), the
 * number list in blocklist.txt, and finally a preference that blocks callers unknown to
 * lookupContact. Both text files are read again on every check.
 */
package com.melmeto.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.melmeto.R;
import com.melmeto.SentSMSHelper;
import com.melmeto.data.AutoresponseDb;
import com.melmeto.logic.MainLogic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CallBlocking 
{

	String incoming_number;
	Context appcontext;
	public CallBlocking(String incommingnumber,Context context)
	{
		incoming_number = incommingnumber;
		appcontext = context;
	}
	public int processCall()
	{
		int iGetBlockStatus = 0;
		if(iGetBlockStatus == 0)
		{
			iGetBlockStatus = checkBlockSeries(incoming_number);
		}
		if(iGetBlockStatus == 0)
		{
			ArrayList<AutoResponseDataNew> m_ordersautoresponse = new ArrayList<AutoResponseDataNew>();		
			try
			{

				AutoresponseDb resdb = new AutoresponseDb(appcontext);
				m_ordersautoresponse = resdb.getAllResponseMessagesInArray();
				
				if(m_ordersautoresponse.size()>0)
				{
					for (int i = 0; i < m_ordersautoresponse.size(); i++) 
					{
						AutoResponseDataNew data = m_ordersautoresponse.get(i);
						String tempsender="";
						// Only the last eight characters of a stored sender are matched, so a rule
						// for "+919876543210" matches any incoming number containing "76543210".
						if(data.getSender().length()>8)
							tempsender = data.getSender().substring(data.getSender().length()-8);
						else
							tempsender = data.getSender();
						
						// The loop does not stop at the first match, so every matching rule sends
						// its own reply.
						if(incoming_number.contains(tempsender))
						{
							final String phoneNo = data.getSender();
							final String sms= data.getResponsemessage();
							// The SMS is sent and logged on a new thread so processCall does not
							// wait for it. Failures there are only printed and leave the block
							// status already set.
							Thread t = new Thread(new Runnable() 
							{

								public void run() 
								{			
									try
									{

										SmsManager smsManager = SmsManager.getDefault();
										smsManager.sendTextMessage(phoneNo, null, sms, null, null);

										MainLogic mainlogic = new MainLogic(appcontext);
										String person = mainlogic.getContactName(phoneNo);
										if(person.equals(""))
											person = phoneNo;
										person = appcontext.getString(R.string.autoresponse_logs_send_to)+" "+person;
										String currentDateTimeString = String.valueOf(System.currentTimeMillis());
										SentSMSHelper smshelper = new SentSMSHelper(appcontext);
										smshelper.addSMS(phoneNo, person, currentDateTimeString, "0","-1","1",sms);	


										
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									
								}				
							});
							t.start();
							iGetBlockStatus = 1;
						}
					}
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(iGetBlockStatus == 0)
		{
			iGetBlockStatus = checkInBlockList(incoming_number);
		}
		if(iGetBlockStatus == 0)
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(appcontext);
			// This check applies only when the "unknown_block" preference is true; a lookupContact
			// result of 0 then blocks the call.
			boolean unknownBlock = app_preferences.getBoolean("unknown_block", false);
	        if(unknownBlock)
	        {
	        	MainLogic main = new MainLogic(appcontext);
	        	int temp = main.lookupContact(incoming_number);
	        	if (temp ==0)
	        	{
	        		iGetBlockStatus = 1;
	        	}
	        	
	        }
		}
		return iGetBlockStatus;
	}
	
	/**
	 * Re-runs only the blocklist file check.
	 */
	public int checkCallForSecondDisconnect()
	{
		return checkInBlockList(incoming_number);
	}
	
	public int checkInBlockList(String sender)
	{
		int iCheckinBlock = 0;
		String filename="blocklist.txt";
		String readdata = readFromFile(appcontext, filename);
		String block_number="";
		// Only the last ten characters are searched for, so "+919876543210" becomes "9876543210".
		// The search is a plain substring search over the whole file text.
		if(sender.length() > 10)
    	{
			block_number = sender.substring(sender.length()-10);
    	}
    	else
    	{
    		block_number = sender;
    	}
		// The length test stops an empty sender from matching, since indexOf of an empty string
		// returns 0.
		if(block_number.length() > 0 && readdata.indexOf(block_number) >= 0)
		{
			iCheckinBlock = 1;
		}
		return iCheckinBlock;
	}
	/**
	 * Joins the lines with no separator. A missing or unreadable file yields the text read so far,
	 * possibly empty, instead of an exception.
	 */
	public static String readFromFile(Context context, String fileName) 
	{ 
		String filePath = context.getFilesDir().getAbsolutePath(); 
		File file = new File(filePath, fileName); 
		StringBuilder text = new StringBuilder(); 
		
		try
		{ 
			BufferedReader br = new BufferedReader(new FileReader(file)); 
			String line; 
			while ((line = br.readLine()) != null) 
			{ 
				text.append(line); 
			} 
			br.close();
		} 
		catch (IOException e) 
		{ 
		
		} 
		return text.toString(); 
	}
	
	public int checkBlockSeries(String sender)
	{
		int iCheckinAllowKeys = 0;		
    	String filename="BlockSeries.txt";
		String readdata = readFromFile(appcontext, filename);
		String tempreaddata = readdata.toUpperCase();
		String tempmessage = sender.toUpperCase();
		
        // Entries are comma-separated and compared case-insensitively, and spaces are not trimmed.
        // "*123" blocks numbers ending in 123, and "98*" blocks numbers starting with 98. A bare
        // "*" or an entry without a star blocks nothing.
        if(readdata.trim().length() > 0)
        {
        	String []keys = tempreaddata.split(",");
        	for (String key : keys) 
        	{
        		if(key.startsWith("*") && !key.equals("") && key.length()>1)
        		{
        			String series = key.substring(1);
        			 if (tempmessage.endsWith(series))
        			 {
        				 iCheckinAllowKeys = 1;
        				 return iCheckinAllowKeys;
        			 }
        		}
        		if(key.endsWith("*") && !key.equals("") && key.length() > 1)
        		{
        			String series = key.substring(0,key.length()-1);
        			 if (tempmessage.startsWith(series))
        			 {
        				 iCheckinAllowKeys = 1;
        				 return iCheckinAllowKeys;
        			 }
        		}        		
        	}
        }
        return iCheckinAllowKeys;
	}
}
