/*
 * Follows a call through the phone-state broadcasts for ringing, off-hook and idle. On ringing it
 * asks CallBlocking about the number, hangs up blocked calls and reports them to Ba, then starts
 * CallerLocationService. Off-hook after ringing starts that service again, and idle starts the
 * after-call services and may offer the caller for blocking. The static fields wasRinging,
 * mobilenum and suspicious carry state from one broadcast to the next, because each broadcast can
 * be delivered to a new receiver instance.
 */
package com.melmeto.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.melmeto.DialogAddToBlock;
import com.melmeto.model.CallBlocking;

import java.lang.reflect.Method;

public class PhoneCallReceiver extends BroadcastReceiver {
	
	Context context = null;
	private static final String TAG = "Phone call";
	// The ITelephony reference
	private ITelephony telephonyService;
    public static boolean wasRinging =false;
    int i=0;
    public static String mobilenum="";
    public static boolean suspicious=false;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.v(TAG, "Receving....");
		try {
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

				String state = intent
						.getStringExtra(TelephonyManager.EXTRA_STATE);
				final Intent mMediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
			    Intent mServiceIntent = null;
				 // Filter the type of event
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

					// This headset-hook key press is only sent if TelecomManager.endCall does not
					// report success, as a second way to drop the call.
					mMediaButton.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
					final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// The current ringer mode and vibrate setting are saved first so they can be
					// restored after a blocked call has silenced them.
					final int mode=audioManager.getRingerMode();
					final int vibrateval=audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String incomingNumber=intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					mobilenum=incomingNumber;
					CallBlocking blk=new CallBlocking(incomingNumber,context);
					// Only a checkstatus of 1 leads to hanging up below, while 0 is the value the
					// suspicious test treats as not blocked.
					int checkstatus=blk.processCall();
					// A caller neither blocked nor in contacts is offered for blocking once the call ends.
					suspicious = checkstatus==0 && new MainLogic(context).lookupContact(incomingNumber)==0;
										
					 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					 try {
					     // getITelephony is looked up by reflection on the runtime
					     // TelephonyManager class. Any exception in this block is shown as a
					     // toast, and the ringer mode is restored afterwards in every case.
					     Class c = Class.forName(tm.getClass().getName());
					     Method m = c.getDeclaredMethod("getITelephony");
					     m.setAccessible(true);
					        com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m.invoke(tm); //Get the internal ITelephony object
							if(checkstatus==1)
							{
							// Ringer and vibration are turned off before the call is ended, so the
							// phone stays quiet while the call is being dropped.
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
							boolean boolval=false;
							try
							{
							 // Any exception from endCall is swallowed, which leaves boolval
							 // false, so the media-button broadcast still runs.
							 boolval=((android.telecom.TelecomManager)context.getSystemService(Context.TELECOM_SERVICE)).endCall();
							}
							catch(Exception e)
							{
							}
							if(!boolval)
							{
							context.sendOrderedBroadcast(mMediaButton, "android.permission.CALL_PRIVILEGED");
							}
							// Hand the blocked call over to the Ba service
							 mServiceIntent = new Intent(context, Ba.class);
		                     mServiceIntent.putExtra("address", incomingNumber);
		                     mServiceIntent.putExtra("message","Blocked");
		                     context.startService(mServiceIntent);
					        }
					 } catch (Exception e) {
					     Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
					 }
					// The ringer mode is restored at once. The vibrate setting is only restored
					// after 5000 ms, on a separate thread, so that the broadcast thread is not
					// blocked.
					audioManager.setRingerMode(mode);
					new Thread(
							  new Runnable() 
							  {
							      public void run() 
							      {
							         try {
											Thread.sleep(5000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateval);
							      }
							  }).start();
					
							
					// Start the caller location service for the incoming number
					Intent i = new Intent(context, CallerLocationService.class);
					i.putExtra("number", incomingNumber);
					context.startService(i);
					// This flag lets the off-hook branch tell an answered incoming call from a
					// call that went off-hook without ringing first.
					wasRinging = true;
				}

				if (state
						.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					if (wasRinging == true) {
							
						// The number saved during ringing is used here, because this branch reads
						// no number from the off-hook broadcast.
						String number=mobilenum;
						Intent i=new Intent(context, CallerLocationService.class);
						i.putExtra("number", number);
						context.startService(i);
									
					}
					// The flag is cleared on every off-hook, so a later call without ringing does
					// not reuse the previous incoming number.
					wasRinging = false;
					i=1;
				}

				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					if (i != 0) {
						i=0;
				    }
				    // Both after-call services start on every idle broadcast, including the one
				    // after a blocked call.
				    Intent mServiceIntent1 = new Intent(context, AfterCallProcessService.class);
				    context.startService(mServiceIntent1);
				    Intent mServiceIntent2 = new Intent(context, CallHideService.class);
				    context.startService(mServiceIntent2);
				    if (suspicious) {
				    	// suspicious is cleared before the dialog opens, so each qualifying call
				    	// prompts only once. mobilenum is the number from the most recent ringing
				    	// broadcast.
				    	suspicious = false;
				    	context.startActivity(new Intent(context, DialogAddToBlock.class).putExtra("number", mobilenum).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				    }
				}

			}

		} catch (Exception e) {
			// Any exception, such as a broadcast without an action or state extra, is only logged,
			// so the receiver returns normally.
			e.printStackTrace();
		}
		
       
    
	}
}
