/*
 * Lets the user pick one of four fake call screen styles, stored as an int from 0 to 3 under
 * "screen_type" in the default shared preferences. onCreate sets up an action bar with a custom
 * title and an up button that acts as back, restores the saved choice, then keeps the four radio
 * buttons mutually exclusive by hand. Checking a radio unchecks the other three and saves its
 * index, and tapping a row layout unchecks all, saves the index and checks that row's radio.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class SelectFakeCallScreenActivity extends SherlockActivity {

    Button btnPurchase;
    RadioButton radio_type_0,radio_type_1, radio_type_2, radio_type_3;
    RelativeLayout layout_type_0,layout_type_1, layout_type_2, layout_type_3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The theme is set before super.onCreate so the views created afterwards use it.
		setTheme(R.style.Theme_custom); 
        super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Clears only the title flag; the custom view set below stands in for the title.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		// code for home click action
		bar.setDisplayHomeAsUpEnabled(true);

		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);
		Typeface type = Typeface.createFromAsset(this.getAssets(),
                "fonts/Cabin-SemiBold-TTF.ttf");
		TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.select_fake_call_title));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);
		
        setContentView(R.layout.select_screen);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        
        // Defaults to 0, so the first style is selected when nothing is saved; a stored value
        // outside 0 to 3 leaves every radio unchecked.
        int screen_type = prefs.getInt("screen_type", 0);

        
        radio_type_0 = (RadioButton) findViewById(R.id.type0);
        radio_type_1 = (RadioButton) findViewById(R.id.type1);
        radio_type_2 = (RadioButton) findViewById(R.id.type2);
        radio_type_3 = (RadioButton) findViewById(R.id.type3);        
        
        // The saved choice is restored before any listener is attached, so this does not write the
        // value back.
        if (screen_type == 0) {
        	radio_type_0.setChecked(true);
        } else if (screen_type == 1) {
        	radio_type_1.setChecked(true);
        } else if (screen_type == 2) {
        	radio_type_2.setChecked(true);
        } else if (screen_type == 3) {
        	radio_type_3.setChecked(true);
        } 

        radio_type_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	// Only the change to checked acts. Unchecking the other three fires their
                	// listeners with false, which do nothing, so the listeners cannot loop.
                	if(isChecked)
                	{
                		radio_type_1.setChecked(false);
                		radio_type_2.setChecked(false);
                		radio_type_3.setChecked(false);
                		SharedPreferences.Editor edt = prefs.edit();
                		edt.putInt("screen_type", 0); 
                		// commit writes synchronously, so the choice is stored before the handler
                		// returns.
                		edt.commit();
                	}
                }
        });
        
        radio_type_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	if(isChecked)
                	{
                		radio_type_0.setChecked(false);
                		radio_type_2.setChecked(false);
                		radio_type_3.setChecked(false);
                		SharedPreferences.Editor edt = prefs.edit();
                		edt.putInt("screen_type", 1); 
                		edt.commit();
                	}
                }
        });
        
        radio_type_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	if(isChecked)
                	{
                		radio_type_0.setChecked(false);
                		radio_type_1.setChecked(false);
                		radio_type_3.setChecked(false);

                		SharedPreferences.Editor edt = prefs.edit();
                		edt.putInt("screen_type", 2); 
                		edt.commit();
                	}
                }
        });
        
        radio_type_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	if(isChecked)
                	{
                		radio_type_0.setChecked(false);
                		radio_type_1.setChecked(false);
                		radio_type_2.setChecked(false);
                		SharedPreferences.Editor edt = prefs.edit();
                		edt.putInt("screen_type", 3); 
                		edt.commit();
                	}
                }
        });
        
        layout_type_0 = (RelativeLayout) findViewById(R.id.layout_type_0);
        layout_type_0.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// uncheck_all fires each radio listener with false, which does nothing. The later
				// setChecked(true) then fires that radio's listener, which saves the same index a
				// second time.
				uncheck_all();
				SharedPreferences.Editor edt = prefs.edit();
        		edt.putInt("screen_type", 0); 
        		edt.commit();
        		radio_type_0.setChecked(true);
			}
		});
        
        layout_type_1 = (RelativeLayout) findViewById(R.id.layout_type_1);
        layout_type_1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				uncheck_all();
				SharedPreferences.Editor edt = prefs.edit();
        		edt.putInt("screen_type", 1); 
        		edt.commit();
        		radio_type_1.setChecked(true);
			}
		});
        
        layout_type_2 = (RelativeLayout) findViewById(R.id.layout_type_2);
        layout_type_2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				uncheck_all();
				SharedPreferences.Editor edt = prefs.edit();
        		edt.putInt("screen_type", 2); 
        		edt.commit();
        		radio_type_2.setChecked(true);
			}
		});      

        layout_type_3 = (RelativeLayout) findViewById(R.id.layout_type_3);
        layout_type_3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				uncheck_all();
				SharedPreferences.Editor edt = prefs.edit();
        		edt.putInt("screen_type", 3); 
        		edt.commit();
        		radio_type_3.setChecked(true);
			}
		});
    }
    
    /**
     * Clears all four radios without touching the preference; callers save the new index
     * themselves.
     */
    public void uncheck_all()
    {
    	radio_type_0.setChecked(false);
        radio_type_1.setChecked(false);
        radio_type_2.setChecked(false);
        radio_type_3.setChecked(false);
    }

	/**
	 * True only when "premiumstatus" equals "purchased"; a missing key falls back to "trial".
	 */
	public final static boolean IsPaidVersionInstalled(Context ctx) {
		// check if we are in paid version or free version
		String appstatusdefault = "trial";
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String appstatus = prefs.getString("premiumstatus", appstatusdefault);
		if (appstatus.equals("purchased"))
			return true;
		else
			return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow is handled like the back key, closing this screen.
		case android.R.id.home:
			// handle home button click here
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
