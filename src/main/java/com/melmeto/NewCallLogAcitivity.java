/*
 * Lists recent callers from the call log so the user can tick entries and add them to a block
 * list. onCreate starts a worker thread that reads up to 100 call-log numbers, maps each to a
 * contact name where one exists, and fills the parallel lists smslogcontactname and
 * smslogphonenumber plus the state array. The handler then runs on the main thread to show them.
 * The layoutaddlog button appends each ticked entry as a "name,number;" record to the private file
 * blocklist.txt and, on API 9 and 10, also marks the number for voicemail through the contacts
 * provider. The two lists and state share indexes, so they must keep the same length.
 */
package com.melmeto;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class NewCallLogAcitivity extends SherlockActivity {
	
	ListView loglist;
	/**
	 * One checked flag per row, indexed like smslogcontactname; it is recreated after the lists
	 * are built and after each add, so every box starts cleared.
	 */
	boolean[] state;
	ProgressDialog dialog;
	/**
	 * Display label per row: a contact name, or the raw number when no contact matches; the worker
	 * never adds the same label twice.
	 */
	List<String> smslogcontactname;
	/**
	 * Number per row, parallel to smslogcontactname; it holds "" when the label is itself the
	 * number, and the add handler then falls back to the label.
	 */
	List<String> smslogphonenumber;
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.TIMES_CONTACTED,
        Contacts.CONTACT_PRESENCE,
        Contacts.PHOTO_ID,
        Contacts.LOOKUP_KEY,
        Contacts.HAS_PHONE_NUMBER,
    };
    Button btnPurchase;
    LinearLayout btnAdd;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	setTheme(R.style.Theme_callblocker);
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
	     bar.setDisplayOptions(0,
	        ActionBar.DISPLAY_SHOW_TITLE);
	     bar.setDisplayHomeAsUpEnabled(true);
	     bar.setDisplayShowCustomEnabled(true);
	     bar.setDisplayShowTitleEnabled(false);
	     bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	     
	     View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titleview_normal, null);
 		   Typeface type = Typeface.createFromAsset(this.getAssets(),"fonts/Cabin-SemiBold-TTF.ttf");
 		  TextView txtTitle = (TextView)v.findViewById(R.id.txtViewtitle);
 		  txtTitle.setText(getString(R.string.call_logs_title));
 		  txtTitle.setTypeface(type);
 		  bar.setCustomView(v);
		this.setContentView(R.layout.callloglistblock);
		 this.loglist =(ListView)findViewById(R.id.ListView01);
		 loglist.setEmptyView(findViewById(R.id.empty));
		  loglist.setCacheColorHint(Color.TRANSPARENT);
		 
		 
		 AdView addview = (AdView) findViewById(R.id.adView);
			// The ad is stopped and hidden only when the preference marks the app as purchased.
			if(IsPaidVersionInstalled(this))
			{
				addview.stopLoading();
				addview.setVisibility(View.GONE);
			}
			// Indeterminate dialog that stays up until the handler receives the worker's message.
			dialog = ProgressDialog.show(NewCallLogAcitivity.this, "", getString(R.string.newinboxtab_loading), true);
			 
			 // The provider queries run off the main thread. The lists are assigned here and only
			 // read by the UI after the handler message, which orders the writes before the reads.
			 Thread t = new Thread(new Runnable() {
			    public void run() {
			    	
			    	 smslogcontactname = new ArrayList<String>();
			    	 smslogphonenumber = new ArrayList<String>();
			    	
			    	 List<String> address= new ArrayList<String>();
				     address = getCalls();
				     int count = address.size();
				     for(int i=0;i<count;i++)
				     {
				    	// getContactNameCallLogs returns the number itself when no contact
				    	// matches, so equality means an unknown caller. Example: two calls from
				    	// 555 (unknown) and one from contact Ann at 123 give labels [555, Ann] and
				    	// numbers ["", 123].
				    	String name = getContactNameCallLogs(address.get(i));
				    	if(name.equals(address.get(i)))
				    	{
				    		// Duplicates are dropped by label, so several numbers belonging to one
				    		// contact collapse into the first one seen.
				    		if(smslogcontactname.contains(address.get(i)))
				    		{
				    			
				    		}
				    		else
				    		{
				    			smslogcontactname.add(address.get(i));
				    			smslogphonenumber.add("");
				    		}
				    		
				    	}
				    	else
				    	{
				    		if(smslogcontactname.contains(name))
				    		{
				    			
				    		}
				    		else
				    		{
				    			smslogcontactname.add(name);
				    			smslogphonenumber.add(address.get(i));
				    		}
				       
				    	}
				     }
				     // Sized after the lists are final so that its indexes line up with the
				     // adapter's rows.
				     state = new boolean[smslogcontactname.size()];
			    	 handler.sendEmptyMessage(0);
			    }
			  });      
			 t.start();
			 
			 
	}
    
    /**
     * Created while the activity's fields are initialized on the main thread, so handleMessage
     * runs there and may touch views.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			dialog.dismiss();
			CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(), R.layout.smsitem);
			loglist.setAdapter(adapter);
			loglist.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{
					// Toggles the flag for the tapped row and mirrors it on that row's box;
					// getView restores the box from state when rows are recycled.
					CheckBox markedItem = (CheckBox) view.findViewById(R.id.CheckBox01);
		            if (state[position]==true) 
		            {
		                    state[position] = false;
		                    markedItem.setChecked(state[position]);
		            } 
		            else 
		            {
		                    state[position] = true;
		                    markedItem.setChecked(state[position]);
		            }
					
				}
				
			});
			
			btnAdd = (LinearLayout)findViewById(R.id.layoutaddlog);
			
			
			btnAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					
					FlurryAgent.onEvent("CallBlocker - CallBlocker Option - Block page - Add button - sender - Call Logs page -  Add button click");
					// c counts ticked rows so that a toast can tell the user when nothing was
					// selected.
					int c = 0 ;
					for(int i = 0;i < state.length;i++)
					{
						if(state[i]==true)
						{
							 c+=1 ;
							// Commas and semicolons separate records in the block file, so they
							// are turned into spaces in the label.
							String person =smslogcontactname.get(i).replace(';',' ');
							person = person.replace(',', ' ');
								
							// Semicolons become commas, then spaces, and are then removed along
							// with other spaces, brackets and dashes. Example: "(555) 123-4567"
							// becomes "5551234567".
							String number = smslogphonenumber.get(i).replace(';', ',');
							number = number.replace(',', ' ');
							number = number.replace("(", "");
							number = number.replace(")", "");
							number = number.replace(" ", "");
							number = number.replace("-", "");
								
							// Unknown callers store "" as their number, so their label, which is
							// the call-log number, is used instead.
							if(number.equals(""))
							{
							   number = person;
							}
							// Record format is label, comma, number, semicolon, with no newline;
							// records are appended one after another.
							String item = person+","+number+";";
							WriteBlockItemInFile(item);
							  final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							  // On API 9 and 10 the number is also sent to voicemail through the contacts provider
							  if(Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT ==10)
							  {
								  // A number with no contact is attached to a shared contact named
								  // Call Blocker, which is created if no raw contact with that
								  // name exists; a number that already has a contact gets that
								  // contact's send-to-voicemail flag set.
								  String contactid = getContactId(number,getApplicationContext());
								  if(contactid.equals(""))
								   {
									   String id = checkContactBlockList("Call Blocker",getApplicationContext());
									   if(id.equals(""))
									   {
										   addContact(number);
									   }
									   else
									   {
										   // The id from checkContactBlockList is a raw contact
										   // _ID, which addPhoneNumber uses as RAW_CONTACT_ID.
										   long cnt_id = Long.parseLong(id);
										   addPhoneNumber(number, cnt_id);
									   }
								   }
								   else
								   {
									   long id = Long.parseLong(contactid);
									   add(getApplicationContext(),id);
								   }
							  }
						
						}
					}
					
					if(c==0)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.newinboxtab_select_error), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.newinboxtab_add_successful), Toast.LENGTH_SHORT).show();
						 // A fresh state and a new adapter clear every tick after a successful
						 // add; the lists themselves are kept.
						 state = new boolean[smslogcontactname.size()];
						 CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(), R.layout.smsitem);
						 loglist.setAdapter(adapter);
					}
				}
			});
			
		}
	};
    
    /**
     * Returns the _ID of the first raw contact whose display name matches exactly, or "" when none
     * does. The activity manages the cursor, so it is not closed here.
     */
    public String checkContactBlockList(String name,Context context)
    {
    	String temp ="";
    	String select = "(" + Contacts.DISPLAY_NAME + " == ? )";
    	Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, select, new String[] { name }, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    	startManagingCursor(c);
    	if(c.moveToNext())
    	{ 
    	     temp = c.getString(0);
    	}
    	
    	return temp;
    }
    
    /**
     * Looks up contacts matching the phone number and keeps the _ID of the last row read; returns
     * "" when the cursor is null or empty.
     */
    public String getContactId(String phoneNumber,Context context) 
    {
    	String tempid = "";
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = { PhoneLookup.DISPLAY_NAME,PhoneLookup._ID };
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) 
            {
            	tempid = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
            } 
            cursor.close();
        } 
        return tempid;
}
    /**
     * Inserts one phone data row of type other under the given raw contact in a single batch; any
     * failure is swallowed, so the caller cannot tell whether the row was added.
     */
    public void addPhoneNumber(String number,long id)
	 {
		try 
		{
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					     
		            ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
		                    .withValue(ContactsContract.Data.RAW_CONTACT_ID,id)
		                    .withValue(android.provider.ContactsContract.Data.MIMETYPE,android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		                    .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,number)
		                    .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
		                    .build());
		                
		        
		          getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
		} 
		catch (Exception e) 
		{
		}
	}
    
    /**
     * Creates a raw contact named Call Blocker that holds the number, marks its aggregate contact
     * for voicemail, and records the raw id in preferences under rawid.
     */
    public void addContact(String number)
	{
		
		 String name = "Call Blocker";
		    String phone = number;

		    ContentValues values = new ContentValues();

		    values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
		    Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
		    long rawContactId = ContentUris.parseId(rawContactUri);
		    // Resolved right after the raw contact insert; if the lookup returns -1, the update in
		    // add matches no contact.
		    long contactId = getContactId(this.getApplicationContext(),rawContactId);

		    System.out.println("rawContactId = " + rawContactId);
		    System.out.println("contactId = " + contactId);

		    values.clear();

		    values.put(Data.RAW_CONTACT_ID, rawContactId);
		    // DATA2 is the type column of the phone row being built here.
		    values.put(Data.DATA2, 7);
		    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		    values.put(Phone.NUMBER, phone);
		    getContentResolver().insert(Data.CONTENT_URI, values);
		    
		    values.clear();
		    values.put(Data.MIMETYPE, Data.CONTENT_TYPE);
		    values.put(Data.DATA1, name);
		    values.put(Data.RAW_CONTACT_ID, rawContactId);
		    getContentResolver().insert(Data.CONTENT_URI, values);
		    
		    values.clear();
		    values.put(Data.RAW_CONTACT_ID, rawContactId);
		    // A structured-name row gives the raw contact its Call Blocker display name.
		    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		    values.put(StructuredName.DISPLAY_NAME, name);
		    getContentResolver().insert(Data.CONTENT_URI, values);
		    
		    add(this.getApplicationContext(),contactId);
		    final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		    final SharedPreferences.Editor editor = myPrefs.edit();
		    editor.putLong("rawid",rawContactId);
		    editor.commit();
	}
    
    /**
     * Sets SEND_TO_VOICEMAIL to 1 on the contact whose _ID equals contactId through a
     * one-operation batch; errors are discarded.
     */
    private static void add(Context context,long contactId)
    {
    	String value = ContactsContract.Contacts._ID + " = " + contactId;
		
		ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
		ops.add(android.content.ContentProviderOperation.newUpdate(Contacts.CONTENT_URI)
				.withSelection(value, null)
				.withValue(Contacts.SEND_TO_VOICEMAIL, 1)
				.build());
				try 
				{
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} 
				catch (Exception e) 
				{
				}
		
    }
	/**
	 * Maps a raw contact id to its aggregate contact id. Returns -1 when no row matches or the
	 * query throws, and closes the cursor whenever one was obtained.
	 */
	public static long getContactId(Context context,long rawContactId) 
	{
		Cursor cur = null;
		try 
		{
			   cur = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.CONTACT_ID },ContactsContract.Data._ID + "=" + rawContactId, null, null);
			   if(!cur.moveToFirst()) return -1L;
			   return cur.getLong(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur!=null)cur.close();
		}
		return -1L;
	}
    /**
     * Appends to blocklist.txt in app-private storage, opening it in private mode when fileExists
     * reports it absent; write errors are ignored.
     */
    public void WriteBlockItemInFile(String item)
    {
    	try
    	{
    		FileOutputStream fOut;
            String filename ="blocklist.txt";
            if(fileExists(getApplicationContext(),filename))
            {
            	fOut = getApplicationContext().openFileOutput(filename, Context.MODE_APPEND);
            }
            else
            {
            	fOut = getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);
            }
            
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(item);
            osw.flush();
            osw.close();
            		
    	}
    	catch (IOException ioe) 
    	{         
    	   }
    }
    
    /**
     * Scans the app's private file names in order for an exact match.
     */
    public static boolean fileExists(Context context, String fileName) 
    {
        boolean found = false;
        String [] filenames = context.fileList();
        for (String name : filenames) 
        {
            if (name.equals(fileName)) 
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns the display name of the last matching contact, the number itself when no contact
     * matches, and "" for an empty number or when the lookup throws.
     */
    public String getContactNameCallLogs(String phoneNumber) 
    {
    	    String conname = "";
    	    try
    	    {
    	    	if(!phoneNumber.equals(""))
        	    {
        	    	Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        	        String[] projection = new String[]{PhoneLookup.DISPLAY_NAME};
          	        Cursor c = getApplicationContext().getContentResolver().query(lookupUri,projection, null, null, null);
          	        while (c.moveToNext()) 
          	        {
          	        	
          	        	conname = c.getString(c.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
          	            
          	        }
          	      if(conname.equals(""))
                  {
                  	conname = phoneNumber;
                  }
          	      
          	      c.close();
        	    }
    	    }
    	    catch(Exception e)
    	    {
    	    	
    	    }
    	    return conname;
    }
    
    /**
     * Rows are read straight from smslogcontactname and state, so the adapter must be replaced
     * after those change, as the add handler does.
     */
    public class CustomListAdapter3 extends BaseAdapter
    {
		private Context context;
        ArrayList<Boolean> checkedStates;
    	public CustomListAdapter3(Context context,int textViewResourceId)
		{
    		
			this.context=context;
			checkedStates= new ArrayList<Boolean>();
		}
			
		@Override
		public int getCount() 
		{
			return smslogcontactname.size();
		}

		@Override
		public String getItem(int position)
		{
			return smslogcontactname.get(position);
		}

		/**
		 * Every row reports id 0; the click listener works from the position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}    
				
		
		
		@Override
		public View getView(int pos, View inView, ViewGroup parent) 
		{
			View v = inView;
			// Reuses the recycled row when one is given; the text and box are set on every call,
			// so a reused row never keeps another row's values.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.multiplechecklist,null);
			}
			
			String person =smslogcontactname.get(pos);
	
		    TextView tv = (TextView) v.findViewById(R.id.toptext);
            tv.setText(person);

            CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
            cb.setChecked(state[pos]);
            cb.setTag(Integer.valueOf(pos));

            return v;
		}	
     		
	}
    
    /**
     * True only when the premiumstatus preference equals "purchased"; a missing preference counts
     * as trial.
     */
    public static final boolean IsPaidVersionInstalled(Context ctx) 
	 {
	        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	        String key = "premiumstatus";
	        String set_value ="trial";
	        String check = prefs.getString(key, set_value);
	        if(check.equals("purchased"))
	        {
	        	return true;
	        }
	        else
	        {
	        	return false;
	        }
	 }
    
    /**
     * Reads the NUMBER column of at most 100 call-log rows in the provider's default order by
     * appending LIMIT to the sort clause. Returns an empty list when the query yields null, and
     * the rows read so far if it throws.
     */
    public List<String>  getCalls()
	 {
		 List<String> address= new ArrayList<String>();
		 
		    ContentResolver mContentResolver=getApplicationContext().getContentResolver();;
		    String[] projection = { Calls.NUMBER, Calls.TYPE, Calls.CACHED_NAME,Calls.CACHED_NUMBER_TYPE };
		    Cursor cursor = null;
		    try {
		        cursor = mContentResolver.query( Calls.CONTENT_URI,projection,null,null,Calls.DEFAULT_SORT_ORDER+" LIMIT 100");
		        if( cursor == null )
		        {
		            return address;
		        }
		        boolean hasData = cursor.moveToFirst();
		        while(hasData)
		        {
		            String number = cursor.getString(cursor.getColumnIndexOrThrow(Calls.NUMBER));
		            address.add(number);
		            hasData = cursor.moveToNext();
		           
		        }
		    }
		    catch(Exception exception)
		    {
		        exception.printStackTrace();
		    }finally{
		        if (cursor != null) cursor.close();
		    }
		    return address;

	 }
    /**
     * Opens an analytics session on each start, paired with the end call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        //The KEY is created when you register your application with Flurry.
        FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");

    }   
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // The action bar's home button acts like back.
        switch (item.getItemId()) 
        {
            case android.R.id.home: 
            		onBackPressed();
                    return true;
          default:
              return super.onOptionsItemSelected(item);
        }
    }
}
