/*
 * Builds the settings screen from a preference resource and puts a custom title view with an asset
 * font into the action bar. It reads the "premiumstatus" value from the default shared preferences
 * to decide whether the password preference is enabled and which licence summary the product-id
 * row shows: premium, trial with days left, or free. The product id is made by passing the device
 * id from getIMEI through generateProductId. The activity listens for preference changes to log
 * analytics events and to mirror two list choices as ints. It registers that listener in onCreate
 * and unregisters it in onDestroy, and onResume refreshes the values that other screens may have
 * changed.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Settings extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener {
	Button btnPurchase;
	/**
	 * Kept so onDestroy can unregister the listener from the same preferences object that onCreate
	 * registered it on.
	 */
	SharedPreferences pref;
	EditTextPreference edtpassword;
	CheckBoxPreference mCheckBoxTraceCallerLocation;
	Preference myscreen,myProductId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_call_tools_main_theme);
		super.onCreate(savedInstanceState);
	    final ActionBar bar = getSupportActionBar();
		// Clearing the title flag, then turning on the custom view, makes the inflated title
		// layout replace the default activity title.
		bar.setDisplayOptions( 0, ActionBar.DISPLAY_SHOW_TITLE); 
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Cabin-SemiBold-TTF.ttf");
		TextView txtTitle = (TextView)v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.settings_title));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);
		
		// Must run before any findPreference call below, since those lookups only find preferences
		// that this resource has inflated.
		addPreferencesFromResource(R.layout.settings);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
		mCheckBoxTraceCallerLocation = (CheckBoxPreference) getPreferenceScreen().findPreference("Trace_Caller_Location");
		edtpassword = (EditTextPreference) getPreferenceScreen().findPreference("setpassword");
		// Clicking the password row also shows an info dialog on top of the normal edit dialog;
		// returning true marks the click as handled, and the dialog closes only through its OK
		// layout because touches outside it are ignored.
		edtpassword.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
	
			    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			     final View view3 = inflater.inflate(R.layout.password_alert_dialog, null);
			     
			     TextView mTitle1 = (TextView) view3.findViewById(R.id.alertTitle);
			     mTitle1.setText(getString(R.string.password_dialog_title));
			     TextView txtmsg3 = (TextView) view3.findViewById(R.id.textView2);
			     txtmsg3.setText(getString(R.string.password_dialog_content));
			     final AlertDialog dialog13 = new AlertDialog.Builder(Settings.this).create();
			     dialog13.setView(view3, 0, 0, 0, 0);
			     dialog13.setInverseBackgroundForced(true);
			     dialog13.setCanceledOnTouchOutside(false);
			     LinearLayout layoutOk = (LinearLayout) view3.findViewById(R.id.layoutOk);
			     layoutOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog13.dismiss();
						}
					});
			     dialog13.show();
			     return true;
			}
		});
		
		// The product id is computed on every creation rather than stored, so it depends on
		// getIMEI giving the same result each time.
		String imei = getIMEI();
		String regid = generateProductId(imei);
		myProductId = getPreferenceScreen().findPreference("my_productid");
		myProductId.setTitle(regid);
		
		myscreen = getPreferenceScreen().findPreference("my_screen");
		// The chosen screen type is saved by SelectFakeCallScreenActivity under "screen_type", and
		// onResume reads it back when this screen returns.
		myscreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Settings.this,SelectFakeCallScreenActivity.class);
				startActivity(i);
				return true;
			}
		});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		int screen_type = prefs.getInt("screen_type",0);
		// Only values 0 to 3 map to a label; any other stored value leaves the summary as the
		// resource defined it.
		if(screen_type==0){
			myscreen.setSummary(getString(R.string.type_0));
		}else if(screen_type==1){
			myscreen.setSummary(getString(R.string.type_1));
		}else if(screen_type==2){
			myscreen.setSummary(getString(R.string.type_2));
		}else if(screen_type==3){
			myscreen.setSummary(getString(R.string.type_3));
		}
	
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String status_trial = app_preferences.getString("premiumstatus", "trial");
		// The password option stays enabled only while the status is "trial" or "purchased"; any
		// other stored status value disables it.
		if(!(status_trial.equals("trial")||IsPaidVersionInstalled(this))){
				edtpassword.setEnabled(false);
		}else{
			edtpassword.setEnabled(true);
		}
		
		// A purchase takes precedence, then a trial; any other status is shown as the free
		// version.
		if(IsPaidVersionInstalled(this)){
			myProductId.setSummary(getString(R.string.settings_premium));
		}else if(status_trial.equals("trial")){
			
			String filenameinstalldate="installdate.txt";
			String readinstalldate=ReadSettings(Settings.this,filenameinstalldate);
			long currtime = System.currentTimeMillis();
			
			String temp="";
			// An empty result means the file was missing or unreadable, and then the trial summary
			// is shown without a day count.
			if(!readinstalldate.equals("")){
				long installmillis = Long.parseLong(readinstalldate);
				// Integer division by the milliseconds in one day counts whole elapsed days; for
				// example, an install 3.5 days ago gives 3, so diff = 15 - 3 = 12.
				long diffDaysinstall = (currtime - installmillis) / (24 * 60 * 60 * 1000);
				long diff = (long) 15 - diffDaysinstall;
				// The count shows only for 1 to 15 days left, so an expired trial (diff of 0 or
				// less) still shows the trial label but no number.
				if(diff>0 && diff<16){
					temp = "\n("+Long.toString(diff)+getString(R.string.settings_days_remaining);
				}
			}
			myProductId.setSummary(getString(R.string.settings_trial_version)+temp);
		}else{
			myProductId.setSummary(getString(R.string.settings_free_version));
		}
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so that no change events reach this activity
		// after it is destroyed.
		pref.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Reads a file from the app's private files directory and joins its lines with no separators,
	 * so a one-line value such as a millisecond timestamp comes back unchanged. A missing file or
	 * a read error gives an empty string.
	 */
	public static String ReadSettings(Context context, String fileName) {
	    String filePath = context.getFilesDir().getAbsolutePath();
	    File file = new File(filePath, fileName);
	    StringBuilder text = new StringBuilder();

	    try {
	        BufferedReader br = new BufferedReader(new FileReader(file));
	        String line;

	        while ((line = br.readLine()) != null) {
	            text.append(line);
	        }
	    } catch (IOException e) {

	    }
	    return text.toString();
	}
	
	/**
	 * Returns the telephony device id, or a built-up id when that is null, or null if any
	 * exception is thrown.
	 */
	private String getIMEI(){
		String m_szDevIDShort = null;
		try{
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
			String Imei = telephonyManager.getDeviceId();
			 m_szDevIDShort = Imei;
			 
			// no device id available: build a pseudo id from build properties
			if(m_szDevIDShort==null){
			// "35" followed by thirteen single digits (each Build field's length mod 10) always
			// gives 15 characters, enough for the indexes that generateProductId reads.
			m_szDevIDShort = "35" + (Build.BOARD.length() %10)+ (Build.BRAND.length() %10) + (Build.CPU_ABI.length() %10) + (Build.DEVICE.length() %10) + (Build.DISPLAY.length() %10) + (Build.HOST.length() %10) + (Build.ID.length() %10) + (Build.MANUFACTURER.length() %10) + (Build.MODEL.length() %10) + (Build.PRODUCT.length() %10) + (Build.TAGS.length() %10) + (Build.TYPE.length() %10) + (Build.USER.length() %10);
			}
		}
		catch(Exception e){
			
		}

		return m_szDevIDShort;
	}
	
	/**
	 * Requires an id of at least 13 characters. Characters at positions 2, 4, 7, 8, 9 and 10 are
	 * shifted: letters by three places with wraparound (x becomes a), digits by three mod 10 (8
	 * becomes 1), and anything else becomes "a". For example, "356938035643809" gives 6,3,3,5,6,4
	 * at those positions, which become 9,6,6,8,9,7, and then the raw characters at positions 11
	 * and 12 are added, giving "96689738".
	 */
	public String generateProductId(String imei){
		String proid="";
		String s = imei.toLowerCase();
		String tempalphaoriginal="abcdefghijklmnopqrstuvwxyz";
		String tempalphaconverted="defghijklmnopqrstuvwxyzabc";
		String tempnumoriginal = "0123456789";
		String tempnumconverted ="3456789012";
		char[] imeitochar = s.toCharArray();

		char a1 = imeitochar[2];
		if(Character.isDigit(a1)){
			int tempindex = tempnumoriginal.indexOf(a1+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a1)){
			int tempindex = tempalphaoriginal.indexOf(a1+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}

		char a2 = imeitochar[4];
		if(Character.isDigit(a2)){
			int tempindex = tempnumoriginal.indexOf(a2+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a2)){
			int tempindex = tempalphaoriginal.indexOf(a2+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}

		char a3 = imeitochar[7];
		if(Character.isDigit(a3)){
			int tempindex = tempnumoriginal.indexOf(a3+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a3)){
			int tempindex = tempalphaoriginal.indexOf(a3+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}

		char a4 = imeitochar[8];
		if(Character.isDigit(a4)){
			int tempindex = tempnumoriginal.indexOf(a4+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a4)){
			int tempindex = tempalphaoriginal.indexOf(a4+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}

		char a5 = imeitochar[9];
		if(Character.isDigit(a5)){
			int tempindex = tempnumoriginal.indexOf(a5+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a5)){
			int tempindex = tempalphaoriginal.indexOf(a5+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}

		char a6 = imeitochar[10];
		if(Character.isDigit(a6)){
			int tempindex = tempnumoriginal.indexOf(a6+"");
			proid += tempnumconverted.substring(tempindex, tempindex+1);
		}else if(Character.isLetter(a6)){
			int tempindex = tempalphaoriginal.indexOf(a6+"");
			proid += tempalphaconverted.substring(tempindex, tempindex+1);
		}else{
			proid += "a";
		}
		// These two characters are added without the shift, so the result is always eight
		// characters long.
		char a7 = imeitochar[11];
		char a8=imeitochar[12];
		proid+=a7;
		proid+=a8;
		return proid;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		int screen_type = prefs.getInt("screen_type",0);
		
		// Repeats the onCreate mapping so that a screen type chosen in the activity started from
		// this one shows up on return.
		if(screen_type==0){
			myscreen.setSummary(getString(R.string.type_0));
		}else if(screen_type==1){
			myscreen.setSummary(getString(R.string.type_1));
		}else if(screen_type==2){
			myscreen.setSummary(getString(R.string.type_2));
		}else if(screen_type==3){
			myscreen.setSummary(getString(R.string.type_3));
		}
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String status_trial = app_preferences.getString("premiumstatus", "trial");
		
		// Repeated here because the purchase status can change while another activity is in front.
		if(!(status_trial.equals("trial")||IsPaidVersionInstalled(this))){
			edtpassword.setEnabled(false);
			}else{
				edtpassword.setEnabled(true);
			}
		
	}
	
	/**
	 * Restarts this activity with its own intent, and suppressing the animations on both the
	 * finish and the start makes the restart look like an in-place refresh.
	 */
	public void reload() {
	    Intent intent = getIntent();
	    overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    finish();

	    overridePendingTransition(0, 0);
	    startActivity(intent);
	}

	/**
	 * Only the exact stored value "purchased" counts as paid; a missing value defaults to "trial"
	 * and gives false.
	 */
	public static final boolean IsPaidVersionInstalled(Context ctx) {
		String status_trial = PreferenceManager
				.getDefaultSharedPreferences(ctx).getString("premiumstatus",
						"trial");
		if (status_trial.equals("purchased")) {
			return true;
		} else {
			return false;
		}
		

	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("Trace_Caller_Location")) {
			FlurryAgent.onEvent("CallBlocker - Settings page - Trace Caller Location option- click");
		}
		if (key.equals("callNotification")) {
			FlurryAgent.onEvent("CallBlocker - Settings page - Show call block notification option- click");
		}
		
		if (key.equals("my_screen")) {
			FlurryAgent.onEvent("CallBlocker - Settings page - Fake call screen option- click");
		}
		
		// The two list settings are read elsewhere with getInt, so their choice is also stored as an int.
		if (key.equals("auto_delete_logs_choice") || key.equals("call_confirm_choice")) {
			// Writes, for example, "auto_delete_logs_choice" = "2" as the int 2 under
			// "auto_delete_logs". That write fires this listener again, but with a key that
			// matches none of these branches, so it does not loop. A stored value that is not a
			// number makes parseInt throw.
			sharedPreferences.edit().putInt(key.replace("_choice", ""), Integer.parseInt(sharedPreferences.getString(key, "0"))).commit();
		}
		if (key.equals("setpassword")) {
			FlurryAgent.onEvent("CallBlocker - Settings page - Set password- click");
		}
		
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop, so events logged by the
        // change listener fall inside a session while the screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval=true;
		switch(item.getItemId())
		{
		// The up arrow, enabled in onCreate, behaves like the back key instead of starting a
		// parent activity.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}
}
