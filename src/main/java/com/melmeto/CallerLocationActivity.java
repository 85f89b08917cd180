/*
 * Shows the most recent calls from the device call log, one row per distinct number, each with a
 * location and operator looked up by number prefix in a local database. onCreate sets up the
 * action bar, hides the ad when the premium preference reads "purchased", shows a progress dialog
 * and starts a background thread that runs getCalls. That thread stores the result in
 * finalcalllogdata and then signals the handler, which dismisses the dialog and binds a
 * CustomAdapter on the main thread. Tapping the search layout opens CallerLocationSearch.
 */
package com.melmeto;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melmeto.data.DataBaseHelper;
import com.melmeto.model.LocDetails;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallerLocationActivity extends SherlockActivity {

	ListView loglist;
	List<CallLogData>finalcalllogdata;
	List<String> smslogcontactname;
	ProgressDialog dialog;
	CustomAdapter adapter;
	LinearLayout layoutsearch;
	Button btnPurchase;
	List<CallLogData> searched_list;
	ArrayList<String>tempnumber;
	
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
		txtTitle.setText(getString(R.string.call_logs));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);
		
		setContentView(R.layout.caller_location_layout);

		loglist = (ListView) findViewById(R.id.ListView01);
		loglist.setEmptyView(findViewById(R.id.empty));

		loglist.setCacheColorHint(Color.TRANSPARENT);
		
		AdView addview = (AdView) findViewById(R.id.adView);
		// The ad is stopped and removed only when the premium preference equals "purchased"; any
		// other value leaves it loading.
		if (IsPaidVersionInstalled(this))
		{
			addview.stopLoading();
			addview.setVisibility(View.GONE);
		}
		
		searched_list=new ArrayList<CallLogData>();
		// This dialog is dismissed by the handler when loading finishes, and again in onDestroy.
		dialog = ProgressDialog.show(this, "", getString(R.string.newinboxtab_loading), true);
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread, so the field is written here and read by the handler
				// only after the message below is sent.
				finalcalllogdata= getCalls();
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

		layoutsearch=(LinearLayout) findViewById(R.id.layoutsearch);
		
		layoutsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FlurryAgent.onEvent("CallBlocker - Caller location Option - Caller location Page - Search button click");
				Intent i=new Intent(CallerLocationActivity.this,CallerLocationSearch.class);
				startActivity(i);
			}
		});
		
		
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the list view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			loglist.setAdapter(new CustomAdapter(CallerLocationActivity.this, finalcalllogdata));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog from outliving the activity if it is destroyed
		// before loading ends.
		dialog.dismiss();
	}
	public static final boolean IsPaidVersionInstalled(Context ctx)
	{
		// A missing key falls back to "trial", so only an explicit "purchased" counts as paid.
		return (PreferenceManager.getDefaultSharedPreferences(ctx).getString("premiumstatus", "trial").equals("purchased"));

	}
	
	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default time zone
	 * and locale; the adapter passes "MMM dd, hh:mm aaa".
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    DateFormat formatter = new SimpleDateFormat(dateFormat);

	    // Create a calendar object that will convert the date and time value in milliseconds to date. 
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	}

	/**
	 * Queries the call log newest first, capped at 200 rows, and keeps the first row seen for each
	 * number. A leading +91 is stripped when comparing numbers. Each kept row gets a location
	 * string from a four-digit prefix lookup. A null cursor gives an empty list, and an exception
	 * returns whatever was gathered so far.
	 */
	public List<CallLogData> getCalls(){

		List<CallLogData> address = new ArrayList<CallLogData>();

		ContentResolver managedCursor = getApplicationContext().getContentResolver();
		
		String [] projection=new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE,CallLog.Calls.CACHED_NAME,CallLog.Calls.DATE };
		
		Cursor cursor =null;
		tempnumber=new ArrayList<String>();
		try {
			// The LIMIT clause rides on the sort order string, which the provider places at the
			// end of its SQL query.
			cursor = managedCursor.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE +" desc LIMIT 200");
			if (cursor == null) {
				return address;
			}
			String location="";
			
			
			DataBaseHelper dshp=new DataBaseHelper(this);
			boolean hasData = cursor.moveToFirst();
            while(hasData){
				
				String phone= cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
				String named= cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
				String number="";
				String name="";

				// Numbers of five characters or fewer are skipped entirely and never listed.
				if(phone.length()>5)
				{
					if(phone.startsWith("+91"))
					{
						number= phone.substring(3);
					}
					
					else
					{
						number= phone;
					}
					
					// Duplicates are keyed without +91, so "+919812345678" and a later
					// "9812345678" share the key "9812345678"; only the newer row is kept.
					if(!tempnumber.contains(number))
					{
						if(named==null)named="";

						name=named;
						
						String date=cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
						
						String getseries="";
						if(phone.startsWith("+91"))
						{
							// The series is the four digits after +91, or the first four digits
							// otherwise; both "+919812345678" and "9812345678" give "9812".
							// Math.min caps the end at the number's length.
							getseries= phone.substring(3, Math.min(7, phone.length()));
						}
						else
						{
							getseries= phone.substring(0, Math.min(4, phone.length()));
						}
						
						LocDetails loc=dshp.getLocationDetails(getseries);
						// An empty location from the lookup means no match, so the row shows the
						// no_data text instead of "location (operator)".
						if(!loc.getLocation().equals(""))
						{
							location=loc.getLocation()+" ("+loc.getOperator()+")";

							
						}
						else
						{
							
							location=getString(R.string.no_data);
						}
						
						
						// The raw number, including any +91, is what the row displays; the date
						// stays as the epoch-milliseconds string that the adapter parses.
						CallLogData data=new CallLogData(name,phone,date,location);
						address.add(data);
						
						String temphone="";
						
						if(phone.startsWith("+91"))
						{
							temphone= phone.substring(3);
						}
						else
						{
							temphone=phone;
						}
						
						// Recorded key equals the stripped number computed above, so later rows
						// with the same digits are skipped.
						tempnumber.add(temphone);
					}

				}
				hasData = cursor.moveToNext();
			}
			
			return address;
			
		} catch (Exception e) {

			// Falls through to return the partial list; the finally block still closes the cursor.
			e.printStackTrace();
			return address;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	
	/**
	 * One row of the list; circle holds either "location (operator)" or the no-data text, and date
	 * holds epoch milliseconds as text.
	 */
	public class CallLogData{

		String name;
		String number;
		String date;
		String circle;
		public CallLogData(String _name,String _number,String _date,String _circle)
		{
			this.name=_name;
			this.number=_number;
			this.date=_date;
			this.circle=_circle;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getCircle() {
			return circle;
		}
		public void setCircle(String circle) {
			this.circle = circle;
		}
	}
	
	
	/**
	 * Binds CallLogData rows to caller_location_item views, reusing convertView when the list
	 * offers one.
	 */
	public class CustomAdapter extends BaseAdapter {
		
		Context _c;

		List<CallLogData> _logdata;

		CustomAdapter(Context c,List<CallLogData> logdata) {

			this._c = c;
			_logdata=logdata;
		}

		@Override
		public int getCount() {
			return _logdata.size();
		}

		@Override
		public Object getItem(int position) {

			return _logdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflator = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflator.inflate(R.layout.caller_location_item, null);

			}
			
			CallLogData tempdata=_logdata.get(position);
			
			TextView fromView=(TextView)v.findViewById(R.id.toptext);
			String fromview = tempdata.getNumber();

			// The name is appended only when non-empty; getCalls turns a null cached name into "".
			if(!tempdata.getName().equals(""))
			{
				fromview=fromview+" "+tempdata.getName();
			}
			
			fromView.setText(fromview);
			
			TextView circleView=(TextView)v.findViewById(R.id.toptext1);
			circleView.setText(tempdata.getCircle());
			
			
			String createDate = tempdata.getDate();
			// Expects a numeric string, as the call log DATE column holds milliseconds.
			long value = Long.parseLong(createDate);
			
			TextView dateView=(TextView)v.findViewById(R.id.txtDate);
			
			String datetemp =getDate(value, "MMM dd, hh:mm aaa");
			
			dateView.setText(datetemp);
			
			return v;
		}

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
