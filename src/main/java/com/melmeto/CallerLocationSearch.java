/*
 * Looks up the location and operator for a number series the user types, using the same database
 * helper as the call list. A non-blank entry that matches shows both result rows filled in; a miss
 * hides them and shows a toast. Analytics sessions open in onStart and close in onStop.
 */
package com.melmeto;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melmeto.data.DataBaseHelper;
import com.melmeto.model.LocDetails;
import com.flurry.android.FlurryAgent;

public class CallerLocationSearch extends SherlockActivity {

	Button btnSearch,btnPurchase;
	EditText edtSearch;
	TextView txtlocation,txtoperator;
	LinearLayout layoutlocation,layoutoperator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_custom);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Cabin-SemiBold-TTF.ttf");
		TextView txtTitle = ((TextView) v.findViewById(R.id.txtViewtitle));
		txtTitle.setText(getString(R.string.search));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);
		setContentView(R.layout.caller_location_search);

		edtSearch=(EditText) findViewById(R.id.search);
		txtlocation=(TextView) findViewById(R.id.txtlocationcontent);
		txtoperator=(TextView) findViewById(R.id.txtoperatorcontent);
		layoutlocation=(LinearLayout) findViewById(R.id.layoutlocation);
		layoutoperator=(LinearLayout) findViewById(R.id.layoutoperator);
		
		btnSearch=(Button) findViewById(R.id.btnsearch);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FlurryAgent.onEvent("CallBlocker - Caller location Option - Caller location Page - Search button- Search page - Search button click");
				// Blank or whitespace-only input does nothing; the trimmed text is used as the
				// series with no +91 stripping.
				if (!edtSearch.getText().toString().trim().equals(""))
				{
					String series=edtSearch.getText().toString().trim();
					// A new helper is built on each click.
					DataBaseHelper dshp=new DataBaseHelper(CallerLocationSearch.this);
					LocDetails loc=dshp.getLocationDetails(series);
					// An empty location from the lookup means the series was not found.
					if(!loc.getLocation().equals(""))
					{
						layoutlocation.setVisibility(View.VISIBLE);
						layoutoperator.setVisibility(View.VISIBLE);
						txtlocation.setText(loc.getLocation());
						txtoperator.setText(loc.getOperator());
					}
					else
					{
						// Hiding both rows clears any result left from an earlier successful
						// search.
						layoutlocation.setVisibility(View.GONE);
						layoutoperator.setVisibility(View.GONE);
						Toast.makeText(CallerLocationSearch.this, getString(R.string.caller_location_no_data_found), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}

	/**
	 * True only when the premium preference is exactly "purchased"; a missing key defaults to
	 * "trial".
	 */
	public static final boolean IsPaidVersionInstalled(Context ctx)
	{
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getString("premiumstatus", "trial").equals("purchased"));

	}

	

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with onEndSession in onStop, so each visible period of this screen is one
		// analytics session.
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
	        // The action bar's up arrow behaves like the back button.
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
}
