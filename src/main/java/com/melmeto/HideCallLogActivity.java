/*
 * Lets the user enter up to five phone numbers, stored under the default SharedPreferences keys
 * "no1" to "no5", and loads the saved values into the fields on create. In the trial state only
 * the first field can be edited and the ad stays visible; when IsPaidVersionInstalled returns
 * true, the ad is hidden. Set writes all five fields back and closes the screen, while Cancel and
 * the home arrow close it without saving. Each visible period is wrapped in a Flurry session that
 * starts in onStart and ends in onStop.
 */
package com.melmeto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

public class HideCallLogActivity extends SherlockActivity {
	 Button btnPurchase;
	 LinearLayout btnSet;
	 LinearLayout btnCancel;
	 EditText edtNo1,edtNo2,edtNo3,edtNo4,edtNo5;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_custom);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.titleview_normal, null);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Cabin-SemiBold-TTF.ttf");
		TextView txtTitle = (TextView)v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.hide_call_logs_title));
		txtTitle.setTypeface(typeface);
		
		actionBar.setCustomView(v);

		setContentView(R.layout.layout_hide_call);
	    AdView addview=(AdView)findViewById(R.id.adView);
		
		//Adview
		if(HideCallLogActivity.IsPaidVersionInstalled(this)){
			addview.stopLoading();
			addview.setVisibility(View.GONE);
			
		}
		
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		//get saved data from preference 
		String no1 = app_preferences.getString("no1","");       	
		String no2 = app_preferences.getString("no2","");    
		String no3 = app_preferences.getString("no3","");  
		String no4 = app_preferences.getString("no4","");  
		String no5 = app_preferences.getString("no5","");  


		edtNo1=(EditText)findViewById(R.id.editex1);
		edtNo1.setText(no1);
		edtNo2=(EditText)findViewById(R.id.editex2);
		edtNo2.setText(no2);
		edtNo3=(EditText)findViewById(R.id.editex3);
		edtNo3.setText(no3);
		edtNo4=(EditText)findViewById(R.id.editex4);
		edtNo4.setText(no4);
		edtNo5=(EditText)findViewById(R.id.editex5);
		edtNo5.setText(no5);

		// Disabled fields keep the text loaded above, so in the trial state Set writes their
		// earlier values back unchanged.
		if(HideCallLogActivity.IsPaidVersionInstalled(this) == false){

		    edtNo2.setEnabled(false);
		    edtNo2.setHint(getString(R.string.pro_text));
		    
		    edtNo3.setEnabled(false);
		    edtNo3.setHint(getString(R.string.pro_text));
		    
		    edtNo4.setEnabled(false);
		    edtNo4.setHint(getString(R.string.pro_text));
		    
		    edtNo5.setEnabled(false);
		    edtNo5.setHint(getString(R.string.pro_text));
			
		}

		btnSet=(LinearLayout)findViewById(R.id.layoutset);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Hide call log Option - Hide call log Page - Set button click");
				// Saving data into preference
				SharedPreferences app_preferences =
						PreferenceManager.getDefaultSharedPreferences(HideCallLogActivity.this);
				SharedPreferences.Editor prefsEditor = app_preferences.edit();
				prefsEditor.putString("no1",edtNo1.getText().toString());
				prefsEditor.putString("no2",edtNo2.getText().toString());              
				prefsEditor.putString("no3",edtNo3.getText().toString()); 
				prefsEditor.putString("no4",edtNo4.getText().toString()); 
				prefsEditor.putString("no5",edtNo5.getText().toString());   
				// commit writes synchronously before finish closes the screen, so whatever reads
				// these keys next sees the new values.
				prefsEditor.commit();


				finish();



			}
		});
		
		btnCancel=(LinearLayout)findViewById(R.id.layoutcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Hide call log Option - Hide call log Page - Cancel button click");
				finish();
			}
		});


	}
	//Check Application Is Paid Version Or Trial Version
		public final static boolean IsPaidVersionInstalled(Context ctx) {


			SharedPreferences preferences;
			preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			// A missing "premiumstatus" reads as "trial", and equals is case-sensitive, so only
			// the exact string "purchased" counts as paid; "Purchased" or any other value returns
			// false.
			return (preferences.getString("premiumstatus", "trial").equals("purchased"));
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// Paired with onEndSession in onStop, so each session covers the span between the
			// screen starting and stopping.
			FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		}

		@Override
		public void onStop() {
			super.onStop();
			FlurryAgent.onEndSession(getApplicationContext());
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// The home arrow enabled in onCreate behaves like the back key.
			case android.R.id.home:
				// app icon in action bar clicked; go back
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}

		

}
