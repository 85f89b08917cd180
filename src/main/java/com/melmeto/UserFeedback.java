/*
 * Shows a review page whose tap area opens this app's listing in the market, and on creation
 * removes the notification posted under FEEDBACK_ID. Back and the action-bar home button both open
 * a yes/no dialog, and only "yes" closes the page. ReadSettings reads a text file from internal
 * storage and joins its lines into one string, returning an empty string when the file cannot be
 * read. isNetworkAvailable starts a ConnectivityCheckThread that later sends 3 (no connection) or
 * 4 (connected) to the handler given; the handler field here turns 3 into a toast and 4 into
 * opening the market listing.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 *  Review page: asks the user to rate the application in the market, and asks for confirmation before leaving.
 */
public class UserFeedback extends SherlockFragmentActivity {
	
	/** The btn purchase. */
	Button btnPurchase;
	
	/** The feedback id. */
	private static final int FEEDBACK_ID = 2;
	
	/** The review. */
	LinearLayout review;
	
	/** The txtfeedback. */
	TextView txtfeedback;
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_custom);
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);
		// The font is loaded from assets each time onCreate runs and is applied only to the title
		// text.
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Cabin-SemiBold-TTF.ttf");
		TextView txtTitle = (TextView)v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.feedback_title));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);
		setContentView(R.layout.userfeedback);
		review = (LinearLayout)findViewById(R.id.layoutreview);
		txtfeedback = (TextView)findViewById(R.id.txtReview);
		
		String filename = "count.txt";
		// ReadSettings returns an empty string when count.txt is missing, so the guard below skips
		// parsing in that case.
		String readdata = ReadSettings(this, filename);
		
		if(!readdata.equals(""))
		{
			Integer.parseInt(readdata);
		}
		txtfeedback.setText(getString(R.string.userfeedback_initiatext1));
		review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.onEvent("CallBlocker - Review page - 5 star for you button click");
				// The market URI names this app's package, and if no installed app can handle it,
				// startActivity throws and the catch makes the tap do nothing.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melmeto"));                                     
				try {
                 startActivity(goToMarket); 
				} catch (Exception e) {
				}
				
			}
		});
		// Cancelling on every onCreate means opening this page clears the feedback notification,
		// if one is showing.
		unRegisternotification();
	}
	
	/**
	 * Unregister notification.
	 */
	public void unRegisternotification()
	{
		final NotificationManager mgNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancelling an id with no notification currently showing has no effect.
		mgNotificationManager.cancel(FEEDBACK_ID);
	}
	
	/**
	 * Checks if is paid version installed.
	 *
	 * @param ctx the ctx
	 * @return true, if is paid version installed
	 */
	public static final boolean IsPaidVersionInstalled(Context ctx)
	{
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	String currentstatus = prefs.getString("premiumstatus", "trial");
	// The rule matches TranslationPage: a missing key defaults to "trial", so only the exact value
	// "purchased" counts as paid.
	return currentstatus.equals("purchased") ? true : false;

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never closes the page directly; it only opens
		// this confirmation.
		LayoutInflater mdialogInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		final View view = mdialogInflater.inflate(R.layout.review_dialog_yes_no, null);
		TextView txtmessage = (TextView) view.findViewById(R.id.textView1);
		
		txtmessage.setText(getString(R.string.userfeedback_cancel_query));
		
		final AlertDialog dialog1 = new AlertDialog.Builder(UserFeedback.this).create();
		// Zero spacing lets the custom yes/no layout fill the dialog edge to edge.
		dialog1.setView(view, 0, 0, 0, 0);
		dialog1.setInverseBackgroundForced(true);
		// Touches outside are ignored so the user must choose, although the back key can still
		// cancel the dialog itself.
		dialog1.setCanceledOnTouchOutside(false);
		// The layout with id layoutadd is the "yes" choice, which leaves the page.
		LinearLayout layoutYes = (LinearLayout)view.findViewById(R.id.layoutadd);
		layoutYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				finish();
			}
		});
		// The layout with id layouthelp is the "no" choice, which only closes the dialog and keeps
		// the page open.
		LinearLayout layoutNo = (LinearLayout)view.findViewById(R.id.layouthelp);
		layoutNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				
			}
		});
		dialog1.show();
		
	}


	/**
	 * Initiate a check for network connectivity and send a pre-populated message with the thread response handler.
	 * @param handler message handler for the completion of the connectivity check
	 * @param timeout milliseconds before the test times out
	 */
	public static void isNetworkAvailable(Handler handler, int timeout) {
		// the handler receives message 3 (not connected) or 4 (connected)
		ConnectivityCheckThread thread = new ConnectivityCheckThread(handler, timeout);
		// The call returns at once; the thread polls every 100 ms and adds to its waited total
		// only while there is no response, so a timeout of 250 ends after three sleeps (100, 200,
		// 300) and sends 3 if the request has not finished.
		thread.start();
	}
	
	/**
	 * Read settings.
	 *
	 * @param context the context
	 * @param fileName the file name
	 * @return the string
	 */
	public static String ReadSettings(Context context, String fileName){
		  // The file is looked up in the app's private files directory, so only a plain file name
		  // is expected.
		  String filePath = context.getFilesDir().getAbsolutePath();
		  File file = new File(filePath, fileName);
		  StringBuilder text = new StringBuilder();

		  try {
		  BufferedReader br = new BufferedReader(new FileReader(file));

		  String line;

		  while ((line = br.readLine()) != null) {
		    // Lines are appended without separators, so a file holding "1" and "2" on separate
		    // lines yields "12".
		    text.append(line);

		  }
		  br.close();
		  }
		  catch (IOException e) {
		  }

		  // An IOException, including a missing file, is swallowed, and whatever was read before
		  // it is returned, which may be an empty string.
		  return text.toString();
		 }
	


	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // The home button goes through the same confirmation dialog as the back key instead of
	        // leaving at once.
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	           
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	/**
	 * The codes 3 and 4 match those sent by ConnectivityCheckThread when it is started through
	 * isNetworkAvailable with this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3) {
			
				Toast.makeText(UserFeedback.this,getString(R.string.userfeedback_internet_connection_error), Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 4) {
				try {
					// On code 4 the same market listing as the review tap is opened, and a missing
					// market app is ignored by the catch.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melmeto"));
					startActivity(intent);
					
				} catch (Exception e) {

				}
			}
		}
	};
}
