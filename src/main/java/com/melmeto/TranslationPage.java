/*
 * Builds a page where the user types a request into a text field and sends it by e-mail, with a
 * progress dialog shown while a background thread does the sending. The action bar and the ad
 * banner depend on the "premiumstatus" preference: a purchased install gets a plain title and no
 * ads, and any other install gets an upgrade button that opens the purchase screen. The send
 * thread reports to handler h with 0 for success or 1 for failure, and h dismisses the dialog,
 * shows a toast and on success closes the page. Analytics sessions are opened in onStart and
 * closed in onStop.
 */
package com.melmeto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melmeto.model.GMailSender;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

/**
 *  Translation page: the user enters text in the contact me portal, which is sent by e-mail to request a new language for translation.
 */
public class TranslationPage extends SherlockFragmentActivity {
	/** The btn contact me. */
	LinearLayout btnContactMe;
	
	/** The dialog. */
	ProgressDialog dialog;
	
	/** The edt. */
	EditText edt;
	
	/** The btn purchase. */
	Button btnPurchase;
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views this activity
		// creates.
		setTheme(R.style.Theme_call_tools_main_theme);
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// For purchased installs the custom title view has no purchase button, so btnPurchase
		// stays null in this branch.
		if(IsPaidVersionInstalled(this))
		{
			LayoutInflater advview = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = advview.inflate(R.layout.titleview_normal, null);
			bar.setCustomView(v);
		
		}
		else
		{
		LayoutInflater advview = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = advview.inflate(R.layout.titleview, null);
		// btnPurchase is found only inside the inflated title view, not in the content layout.
		btnPurchase = (Button)v.findViewById(R.id.btnpurchase);
		btnPurchase.setVisibility(View.VISIBLE);
		btnPurchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.onEvent("CallBlocker - Translation page - Upgrade to pro button click");
				Intent i = new Intent(TranslationPage.this,NewPurchasePro.class);
				startActivity(i);
			}
		});
		bar.setCustomView(v);
		}
		
		setContentView(R.layout.translationpagelayout);
		AdView addview = (AdView)findViewById(R.id.adView);
		// The preference is read a second time here, after setContentView, because the ad view
		// only exists once the layout is inflated.
		if(IsPaidVersionInstalled(this))
		{
			
			// Stopping the load before hiding keeps a purchased install from requesting ads at
			// all.
			addview.stopLoading();	
			addview.setVisibility(View.GONE);
		}
		
		edt = (EditText)findViewById(R.id.editemail);
		btnContactMe = (LinearLayout)findViewById(R.id.layoutcontactme);
		btnContactMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Translation page - Contact me button click");
				// This checks only that some Wi-Fi or mobile network reports itself connected, not
				// that the mail server can be reached.
				if(haveNetworkConnection())
				{
					try{
						// The check does not trim, so text made only of spaces counts as non-empty
						// and is sent.
						if(!edt.getText().toString().equals(""))
						{
							
				            String str_prg_text = getString(R.string.translation_prgdialog);
							// ProgressDialog.show already displays an indeterminate dialog, and
							// the dialog field must be set before the thread starts because h
							// dismisses it.
							dialog = ProgressDialog.show(TranslationPage.this, "", str_prg_text, true);
							dialog.show();
							
							// Sending happens off the UI thread because the mail call blocks on
							// network I/O.
							Thread t= new Thread(new Runnable() {
								
								@Override
								public void run() {
									try
									{
										String emailsubject = "Email from Translation page- smsBlocker";
										String emailtext=edt.getText().toString();
										GMailSender sender = new GMailSender("sender@mail.example", "YOUR_PASSWORD");
										 sender.sendMailwithoutattachment(emailsubject, emailtext, "sender@mail.example", "recipient@mail.example");
										// Results go through h so that dismissing the dialog and
										// showing toasts happen on the thread that owns the views.
										h.sendEmptyMessage(0);
										
									}
									catch (Exception e) {
										e.printStackTrace();
										// Any exception from the sender, such as a failed login or
										// connection, becomes message 1.
										h.sendEmptyMessage(1);
									}
								}
							});
							t.start();
						}
						else
						{
							 String msg = getString(R.string.translation_email_blank_error);
								Toast.makeText(TranslationPage.this, msg, Toast.LENGTH_LONG).show();
							
						}
					}
					catch (Exception e) {
					}
				
				}
				else
					{
					String temptext = getString(R.string.check_internet_connection);
					Toast.makeText(TranslationPage.this, temptext, Toast.LENGTH_LONG).show();
					}
				
			}
			
		});
	}
	
	/**
	 * Have network connection.
	 *
	 * @return true, if successful
	 */
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    // Only network types named WIFI or MOBILE, ignoring case, are counted, so an Ethernet-only
	    // device reports no connection.
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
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
	// The default "trial" is used when the key is missing, so only the exact, case-sensitive value
	// "purchased" counts as paid.
	String currentstatus = prefs.getString("premiumstatus", "trial");
	return currentstatus.equals("purchased") ? true : false;

	}
	
	/**
	 * Instantiates a new translation page.
	 */
	public TranslationPage()
	{
		
	}
	
	/** Handles the result of sending the translation request e-mail: 0 on success, 1 on failure. */
	Handler h = new Handler(){
		// The handler is built during field initialisation, so it is tied to the looper of the
		// thread that creates the activity; what values other than 0 and 1 are ignored.
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0)
			{
				
				dialog.dismiss();
				Toast.makeText(TranslationPage.this, getString(R.string.translation_email_successfully),Toast.LENGTH_LONG).show();
				// Only success closes the page; on failure the typed text stays so the user can
				// try again.
				finish();
			}
			if(msg.what ==1)
			{
				dialog.dismiss();
				Toast.makeText(TranslationPage.this, getString(R.string.translation_err_email),Toast.LENGTH_LONG).show();
			}
		};
	};

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Each session start here is paired with the onEndSession call in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
	}
}
