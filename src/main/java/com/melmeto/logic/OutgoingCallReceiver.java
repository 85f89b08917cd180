/*
 * Intercepts outgoing calls. Depending on the saved call_confirm preference and on the contact
 * lookup, it cancels the dial and opens DialogCallConfirm with the number. A from_app value other
 * than 0 lets one call through unchecked, and that value is reset to 0 at that moment, so the next
 * call is checked again.
 */
package com.melmeto.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.melmeto.DialogCallConfirm;

public class OutgoingCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();    
		if (null != bundle)    
		{    
	    
		   String phonenumber=intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		   // tempchar stays a space unless the number has at least two characters, and a space
		   // fails the digit-or-plus test. Numbers that are that short, or that start with
		   // anything other than a digit or '+' (for example "*123"), are never intercepted.
		   Character tempchar=' ';
		   if(phonenumber.length()>1)
		   {
		    tempchar=phonenumber.charAt(0);
		   }
		   if(Character.isDigit(tempchar.charValue()) || tempchar.equals('+'))
		   {
			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int from_app=app_preferences.getInt("from_app", 0);
			// call_confirm defaults to 2 when it was never saved. With 0 every call is confirmed,
			// with 1 only when lookupContact returns 1, and with 2 only when it returns 0.
			int call_confirm=app_preferences.getInt("call_confirm", 2);
		    
		    if(call_confirm==0)
		    {
		    	if(from_app==0)
		    	{
			        // Setting the result data of this ordered broadcast to null cancels the call
			        // being placed. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context
			        // is not an activity.
			        setResultData(null);
		        	
		        	Intent confirmIntent = new Intent(context, DialogCallConfirm.class);
		        	confirmIntent.putExtra("number", phonenumber);
		        	confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(confirmIntent);
		        	
		    	}
		    	else
		    	{
		    		SharedPreferences.Editor prefsEditor = app_preferences.edit();
		    		prefsEditor.putInt("from_app", 0);
					prefsEditor.commit();
		    	}
		    	
		    }
		    if(call_confirm==1)
		    {
		    MainLogic mainlogic=new MainLogic(context);    
			int contactstatus=mainlogic.lookupContact(phonenumber);
			if(contactstatus==1)
			{
				if(from_app==0)
		    	{
	             setResultData(null);
		    	
		    	Intent confirmIntent = new Intent(context, DialogCallConfirm.class);
	        	confirmIntent.putExtra("number", phonenumber);
		    	confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(confirmIntent);
		    	
		    	}
		    	else
		    	{
		    		SharedPreferences.Editor prefsEditor = app_preferences.edit();
		    		prefsEditor.putInt("from_app", 0);
					prefsEditor.commit();
		    	}
			}
		    }
		    if(call_confirm==2)
		    {
			MainLogic mainlogic=new MainLogic(context);
			int contactstatus=mainlogic.lookupContact(phonenumber);
			
			if(contactstatus==0)
			{
				if(from_app==0)
		    	{
		    	setResultData(null);
		    	
		    	Intent confirmIntent = new Intent(context, DialogCallConfirm.class);
	        	confirmIntent.putExtra("number", phonenumber);
		    	confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(confirmIntent);
		    	
		    	}
		    	else
		    	{
		    		SharedPreferences.Editor prefsEditor = app_preferences.edit();
		    		prefsEditor.putInt("from_app", 0);
					prefsEditor.commit();
		    	}
			}
		    }
		   }
		}    
		
	}
}
