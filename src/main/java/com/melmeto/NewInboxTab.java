/*
 * Shows the senders of recent SMS inbox messages as a checkable list and lets the user add the
 * checked ones to a block list. onCreate starts a worker thread that reads up to 50 distinct inbox
 * addresses and resolves each to a contact name. That thread fills the two parallel lists, sizes
 * the state array, then signals the handler, which runs on the main thread, closes the progress
 * dialog and wires up the list and the add button. Pressing add appends one "name,number;" record
 * per checked row to the private file blocklist.txt. On API levels 9 and 10 only, it also marks
 * the matching contact, or a shared contact named "Call Blocker", to send calls to voicemail.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class NewInboxTab extends SherlockFragmentActivity  {
	
	/**
	 * Column names of the SMS content provider, followed by its inbox URI.
	 */
	public static final String PERSON= "person";
    public static final String DATE= "date";
	public static final String READ= "read";
	public static final String STATUS= "status";
	public static final String TYPE= "type";
	public static final String BODY= "body";
	public static final Uri CONTENT_URI= Uri.parse("content://sms/inbox");
	public static final String ADDRESS = "address";
	
	/**
	 * Display name per row, or the raw sender address when no contact matches; kept index-aligned
	 * with smslogphonenumber and state.
	 */
	List<String> smslogcontactname;
	/**
	 * Sender address per row when a contact name was found, or "" when the name list already holds
	 * the address.
	 */
	List<String> smslogphonenumber;
	
	ListView loglist;
	LinearLayout btnAdd;
	ProgressDialog dialog;
	AdView addview;
	/**
	 * Checked flag per row, the same length as smslogcontactname; rebuilt all false on load and
	 * after a successful add.
	 */
	boolean[] state;
	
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
	


/**
 * Created on the main thread while the activity is constructed, so handleMessage runs there and
 * may touch views; the loader thread posts to it once, after the lists and state are complete.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

            
    	
            dialog.dismiss();
            
            
            // The adapter reads the activity's lists directly, so it is built only here, after the
            // loader has filled them.
            CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(), R.layout.smsitem);
            
            loglist.setAdapter(adapter);
            loglist.setOnItemClickListener(new OnItemClickListener()
            {

    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1,
    					int arg2, long arg3) {

    				 // toggle the checked state of the tapped row
    				 CheckBox markedItem=(CheckBox)arg1.findViewById(R.id.CheckBox01);
    				 // arg2 is the row position, which indexes state; the checkbox is updated at
    				 // once so the tap shows without redrawing the list.
    				 if(state[arg2])
    				 {
    					 state[arg2]=false;
    					 boolean ddd=state[arg2];
    					 markedItem.setChecked(ddd);
    				 }
    				 else
    				 {
    					 state[arg2]=true;
    					 boolean ddd=state[arg2];
    					 markedItem.setChecked(ddd);
    				 }
    			
    			}
            	
            	
            });
            
            btnAdd = (LinearLayout) findViewById(R.id.layoutaddlog);
	        // The listener is attached only after loading, so a click can never read state or the
	        // lists before they exist.
	        btnAdd.setOnClickListener(new OnClickListener() {
	        	
	        	@Override
				public void onClick(View v) {
				
	        		FlurryAgent.onEvent("CallBlocker - CallBlocker Option - Block page - Sender - Inbox Page - Add button click");
	        		
	        		// c counts checked rows so the user gets an error toast when nothing was
	        		// selected.
	        		int c=0;
	        		for(int i=0;i<state.length;i++)
	        		{
	        			if(state[i])
	        			{
	        				   // Semicolons and commas are replaced because they are the field and
	        				   // record separators of the block file.
	        				   String person=smslogcontactname.get(i).replace(';',' ').replace(',',' ');
	        				   // The number loses separators and punctuation: "(555) 123-4567"
	        				   // becomes "5551234567"; a ';' is first mapped to ',', then to a
	        				   // space, and the space is then removed.
	        				   String number=smslogphonenumber.get(i).replace(';', ',').replace(',',' ').replace("(", "").replace(")", "").replace(" ", "").replace("-","");
	        				   
	        				    // An empty number marks a sender with no contact, where person
	        				    // already holds the address, so the address fills both fields,
	        				    // e.g. "+15551234,+15551234;".
	        				    if(number.equals(""))
	        				    	number=person;
	        				    	
	        				   // One record per sender: a contact "Ann" at "(555) 123-4567" is
	        				   // appended to blocklist.txt as "Ann,5551234567;".
	        				   String block=person+","+number+";";	
	        				   WriteBlockItemInFile(block);
	        				   
	        				   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        				   
	        				   // Contact-based blocking runs only on API levels 9 and 10; on other
	        				   // levels only the file record is written.
	        				   if(Build.VERSION.SDK_INT==9 || Build.VERSION.SDK_INT==10)
	        				   {
	        				   // An empty id means no contact has this number, so it is attached
	        				   // to the shared "Call Blocker" contact instead.
	        				   String contactid=getContactId(number,getApplicationContext());
	        				   if(contactid.equals(""))
	        				   {
	        					   
	        					   // Reuses the raw contact named "Call Blocker" when one exists
	        					   // and adds the number to it; a new one is created only when
	        					   // none is found.
	        					   String id=checkContactBlockList("Call Blocker",getApplicationContext());
	            				   if(id.equals(""))
	            				   addContact(number);
	            				   else
	            				   {
	            					   // The id comes from a RawContacts _ID column, so it parses as
	            					   // a long.
	            					   long cnt_id=Long.parseLong(id);
	            					   
	            					   addPhoneNumber(number,cnt_id);
	            					   
	            				   }   
	        				   }
	        				   else
	        				   {
	        					   long id=Long.parseLong(contactid);
	        					   // The existing contact is flagged to send its calls to
	        					   // voicemail.
	        					   add(getApplicationContext(),id);
	        				   }
	        				   }
	        				   
	        				   c=c+1;
	        			}
	        		}
	        		
	        		if(c==0)
					{
	        			Toast.makeText(NewInboxTab.this, getString(R.string.newinboxtab_select_error), Toast.LENGTH_SHORT).show();
					}
	        		else
	        		{
	        			
	        			Toast.makeText(NewInboxTab.this, getString(R.string.newinboxtab_add_successful), Toast.LENGTH_SHORT).show();	
	        			
	        			
	        			// After an add, every checkbox is cleared by replacing state with an
	        			// all-false array and rebinding a fresh adapter over the same lists.
	        			state=new boolean[smslogcontactname.size()];
	        			 CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(), R.layout.smsitem);
	 		            loglist.setAdapter(adapter);
	 		           
	        		}
	        	
	        		
				}
			});
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView so the inflated views pick it
    	// up.
    	setTheme(R.style.Theme_callblocker);
    	
        super.onCreate(savedInstanceState);
        
        ActionBar bar = getSupportActionBar();
        // The built-in title is hidden and replaced by a custom view showing the title in the
        // bundled font.
        bar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false); 
        
        
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.titleview_normal, null);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Cabin-SemiBold-TTF.ttf"); 
        TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
        txtTitle.setText(getString(R.string.inbox_title));
        txtTitle.setTypeface(type);
        bar.setCustomView(v);
          
        setContentView(R.layout.smsloglistblock);
        loglist=(ListView) findViewById(R.id.ListView01);
        loglist.setEmptyView(findViewById(R.id.empty));
        loglist.setCacheColorHint(Color.TRANSPARENT);
      
         addview= (AdView) findViewById(R.id.adView);
        
        // A purchased status hides the ad view and stops it from loading.
        if(IsPaidVersionInstalled(getApplicationContext()))
        {
        	addview.stopLoading();
        	addview.setVisibility(View.GONE);
        }

        // The indeterminate dialog stays up until the handler dismisses it after loading.
        dialog = ProgressDialog.show(this, "", getString(R.string.newinboxtab_loading), true);
         
         // The SMS and contact queries run off the main thread; their results reach the UI only
         // through handler.
         Thread thread = new Thread(new Runnable() {           
             @Override
             public void run() {
                   
  
            	 // Fresh lists on each load, so a recreated activity does not append to old rows.
            	 smslogcontactname=new ArrayList<String>();
            	 smslogphonenumber=new ArrayList<String>();
				   
            	 // The launching intent must carry an "activate" extra; any value other than
            	 // "BLOCKLIST" leaves both lists empty, so the list shows its empty view.
            	 if(getIntent().getExtras().getString("activate").equals("BLOCKLIST"))
            	 {
            		List<String> senders=getSms();
            		   
            		int count=senders.size();

				   for(int i=0;i<count;i++)
			       {
                
                	   String name=getContactNameInbox(senders.get(i));
                	   // getContactNameInbox returns its input unchanged when no contact matches,
                	   // so equality means an unknown sender: the address goes in the name list
                	   // and "" in the number list.
                	   if(name.equals(senders.get(i)))
                		{
                		smslogcontactname.add(senders.get(i));
                		smslogphonenumber.add("");
                		}
                	else
                	{
                		smslogcontactname.add(name);
                	    smslogphonenumber.add(senders.get(i));
                		
                	}
                
			   }
            	 }
                // state must be sized before the message is sent, since the adapter reads
                // state[pos] for every row.
                state=new boolean[smslogcontactname.size()];
                handler.sendEmptyMessage(0);
            
                  
                }
            });
        
      	  thread.start();     

        
        
    }
    
	/**
	 * Returns true only when the "premiumstatus" preference equals "purchased"; a missing value
	 * counts as "trial".
	 */
	public  static final boolean IsPaidVersionInstalled(Context ctx){
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    	String test= settings.getString("premiumstatus", "trial");
    	if(test.equals("purchased"))
    	{
    		return true;
    	}
    	else
    	return false;
    
	}
    
    /**
     * Returns inbox sender addresses, newest first, each once and at most 50; on any error it
     * returns whatever was read up to that point, possibly an empty list.
     */
    public List<String> getSms()
    {
        Uri mSmsQueryUri = Uri.parse("content://sms/inbox");
        List<String> address = new ArrayList<String>();
        Cursor cursor = null;
        try
        {
           ContentResolver mContentResolver = getApplicationContext().getContentResolver();
           
           // DISTINCT is placed in the projection and LIMIT in the sort-order string, so the query
           // yields each address once and at most 50 rows.
           String[] projection={"DISTINCT address"};
           cursor = mContentResolver.query(
                 mSmsQueryUri,
                 projection,
                 null, null, "date desc LIMIT 50");
           if (cursor == null)
           {
              return address;
           }
           else
           {
              boolean hasData = cursor.moveToFirst();
              while (hasData)
              {
                 String number = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                 address.add(number);
                 hasData = cursor.moveToNext();
              }
           }
        }
        catch (Exception e)
        {
        }
        finally
        {
           // Once a cursor has been opened, it is closed on every path, including when an
           // exception was swallowed.
           if (cursor != null)
           {
              cursor.close();
           }
        }
        return address;
     }
    
    static class ViewHolder
    {
        TextView tvTitle;
        TextView tvSummary;
    }

    /**
     * Binds each entry of smslogcontactname to a row with a name label and a checkbox whose
     * checked flag comes from state.
     */
    public class CustomListAdapter3 extends BaseAdapter
    {
        private Context context;
        ArrayList<Boolean> checkedStates;
        
        public CustomListAdapter3(Context context, int layout) {
            
        	 this.context = context;
             checkedStates = new ArrayList<Boolean>();
            
        }
        @Override
        public String getItem(int position) {
            return smslogcontactname.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener goes by position instead.
            return 0;
        }

        @Override
        public int getCount() {
            
        	return smslogcontactname.size();
        }

        @Override
        public View getView(final int pos, View inView, ViewGroup parent) 
        {
            View v = inView;
            // Recycled views skip inflation; the label and checkbox below are reset on each bind
            // so a reused view shows the current row.
            if (v == null) 
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.multiplechecklist, null);
            }
            
            String person=smslogcontactname.get(pos);
           
            TextView tv = (TextView) v.findViewById(R.id.toptext);
            tv.setText(person);

            CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
            // The checkbox is set from state on every bind, because a recycled row would otherwise
            // keep the previous row's check.
            cb.setChecked(state[pos]);
            cb.setTag(pos);

            return v;
       }

    }

      /**
       * Looks up a number through PhoneLookup and returns the last matching display name, or ""
       * when none matches.
       */
      public String getContactName(String phoneNumber) 
      {
    	  String conname="";
    	  Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

          Cursor c = getApplicationContext().getContentResolver().query(lookupUri,
                  new String[]{ContactsContract.Data.DISPLAY_NAME},
                  null, null, null);
          
          while(c.moveToNext())
          conname= c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
          
          c.close();
          
          return conname;
      }
     
      
      /**
       * Two-line row adapter that shows each name with its sender address from the parallel lists;
       * getItem and getItemId both return the position.
       */
      public class CustomListAdapter extends BaseAdapter
      {
    
          public static final int ACTIVITY_CREATE = 10;

          Context mContext;

          public CustomListAdapter(Context c) {
              mContext = c;

          }

          public int getCount() {
              return smslogcontactname.size();
          }

          public Object getItem(int position) {
              return position;
          }

          public long getItemId(int position) {
              return position;
          }

          public View getView(final int position, View convertView,ViewGroup parent) {
         
              View v = convertView;
              
              if (v == null)
              {
                  LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  
                      v = vi.inflate(R.layout.layoutinboxlogitem, null);
              }
              TextView tv = (TextView) v.findViewById(R.id.logsmsContactname);
              tv.setText(smslogcontactname.get(position));
              
              
              TextView iv= (TextView) v.findViewById(R.id.logsmsNumber);
              iv.setText(smslogphonenumber.get(position));
              
              return v;
          }
      }     
      
      /**
       * Appends one record to the app-private blocklist.txt, creating the file on first use; an
       * I/O error drops the record silently.
       */
      public void WriteBlockItemInFile(String item)
	    {
        	try {
	        	
	        	FileOutputStream fOut;
	        	String FILENAME = "blocklist.txt";
	        
				if(fileExists(getApplicationContext(), FILENAME))
				{
					 // MODE_APPEND keeps earlier records; a new file is opened with MODE_PRIVATE,
					 // so only this app can read it.
					 fOut = getApplicationContext().openFileOutput(FILENAME, getApplicationContext().MODE_APPEND);
				}
				else
				{
					 fOut = getApplicationContext().openFileOutput(FILENAME, getApplicationContext().MODE_PRIVATE);
				}
			 
			 	OutputStreamWriter osw = new OutputStreamWriter(fOut);
			 	osw.write(item);			
			 	osw.flush();
			 	osw.close();
			 	 
	    
        	} catch (IOException e) 
	   		 {
	   			
	   		}
       }

      /**
       * Uses the same append scheme as WriteBlockItemInFile, but writes to trustedlist.txt.
       */
      public void WriteTrustedItemInFile(String item)
	    {
        	try {
	        	
        		FileOutputStream fOut;
	        	String FILENAME = "trustedlist.txt";
	        
				if(fileExists(getApplicationContext(), FILENAME))
				{
					 fOut = getApplicationContext().openFileOutput(FILENAME, getApplicationContext().MODE_APPEND);
				}
				else
				{
					 fOut = getApplicationContext().openFileOutput(FILENAME, getApplicationContext().MODE_PRIVATE);
				}
			 
			 	OutputStreamWriter osw = new OutputStreamWriter(fOut);
			 	osw.write(item);			
			 	osw.flush();
			 	osw.close();
			 	 
	    
        	} catch (IOException e) 
	   		 {
	   			
	   		}
       }
      
      /**
       * Scans the app's private file names and returns true only on an exact match of fileName.
       */
      public static boolean fileExists(Context context, String fileName) {
    	    boolean found=false;
    	    String[] filenames = context.fileList();
    	    for (String name : filenames) {
    	        if(name.equals(fileName))
    	        {
    	        	found=true;
    	            break;
    	        }
    	    }
    	    return found;
    	}
     
      
       /**
        * Resolves a sender to a contact name. It returns "" for an empty input, the input itself
        * when no contact matches, the last name when several contacts match, and "" if the lookup
        * throws before a name is read.
        */
       public String getContactNameInbox(String phoneNumber) 
      {
    	  String conname="";
    	  try
    	  {
    	  if(!phoneNumber.equals(""))
    	  {    	  
    	   Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

          Cursor c = getApplicationContext().getContentResolver().query(lookupUri,
                  new String[]{ContactsContract.Data.DISPLAY_NAME},
                  null, null, null);
          
          while(c.moveToNext())
              conname= c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
          
            c.close();

            if(conname.equals(""))
    		  conname=phoneNumber;
           return conname;
    	  }
    	  }catch(Exception e)
    	  {}
          return conname;
      }
 
       
       /**
        * Returns the _ID of the last contact whose number matches phoneNumber, as a string, or ""
        * when none matches or the query yields no cursor.
        */
       public String getContactId(String phoneNumber, Context context) {
   	    ContentResolver contentResolver = context.getContentResolver();
   	    String tempid="";
   	    
   	   Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

   	    
   	    String[] projection = new String[] {
   	    	ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };

   	    Cursor cursor =
   	        contentResolver.query(uri, projection, null, null, null);
   	    
   	    if (cursor != null) 
   	    {
   	    	
   	        while (cursor.moveToNext())
   	        	tempid=cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
   	    
   	        cursor.close();
   	        return tempid;
   	    }
   	    
   	    return tempid;
   	}

       /**
        * Matches the display name exactly and returns the first raw contact's _ID (column 0 of the
        * projection), or "" when none exists.
        */
       public String checkContactBlockList(String name,Context c)
       {
    	   String temp="";
    	  
    		String select = "(" + Contacts.DISPLAY_NAME + " == ? )";
    		
    		Cursor cursor = c.getContentResolver().query(
    		        RawContacts.CONTENT_URI,
    		        new String[] { RawContacts._ID },  select , new String[] { name },
    		        Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    		// The activity takes over this cursor's lifecycle, which is why it is not closed here.
    		startManagingCursor(cursor);

    		if(cursor.moveToNext())
    			temp= cursor.getString(0);
    		
    		return temp;
       }
       
      
       /**
        * Inserts number as a phone row of type other on raw contact id, in one batch; any
        * exception is ignored.
        */
       public void addPhoneNumber(String number, long id) {
   	    try {
   	  

   	        ArrayList <ContentProviderOperation> ops = new ArrayList< ContentProviderOperation >();


   	        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
   	                .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id)
   	                .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
   	                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
   	                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
   	                .build());

   	        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
   	    }
   	    catch(Exception e)
   	    {}
   		}
       
       /**
        * Creates the raw contact "Call Blocker" holding number, flags its aggregate contact for
        * voicemail, and stores the raw id under "rawid" in the default preferences.
        */
       public void addContact(String number) {

       	 String name = "Call Blocker";
            String phone = number;

               

               ContentValues values = new ContentValues();
                 values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
                 Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                 // The new raw contact's id is the last segment of the returned URI.
                 long rawContactId = ContentUris.parseId(rawContactUri);
                 // The aggregate contact id is read right after the raw insert; if it comes back
                 // -1, the voicemail update below matches no contact.
                 long contactId = getContactId(getApplicationContext(), rawContactId);
                 System.out.println("rawContactId = " + rawContactId);
                 System.out.println("contactId = " + contactId);
                 values.clear();

                 values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                 values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                 values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                 values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);

                 getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

                 values.clear();
                 values.put(ContactsContract.Data.MIMETYPE, ContactsContract.Data.CONTENT_TYPE);
                 values.put(StructuredName.DISPLAY_NAME, name);
                 values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                 getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                 
                     values.clear();
                     // The structured-name row gives the contact the display name "Call Blocker",
                     // which checkContactBlockList matches later so further unknown numbers reuse
                     // this raw contact.
                     values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                     values.put(StructuredName.DISPLAY_NAME, name);
                     values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                     getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                 
                 add(getApplicationContext(),contactId);
                 
                 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                 SharedPreferences.Editor editor = settings.edit();
                 editor.putLong("rawid", rawContactId);
                 editor.commit(); 
       }
       
       /**
      	 * Add the contact in Blacklist. Calls that come from 'blacklisted' contacts will be blocked
      	 */
      private static void add(Context context, long contactId)
      {
   	    // The id is concatenated into the selection, so the update targets exactly that contact;
   	    // errors from the batch are ignored and leave no trace.
   	    String selection = ContactsContract.Contacts._ID + " = " + contactId;

   	    ArrayList <ContentProviderOperation> ops = new ArrayList< ContentProviderOperation >();

   	    ContentProviderOperation operation =
   	            ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
   	                            .withSelection(selection, null)
   	                            .withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, 1)
   	                            .build();
   	    ops.add(operation);

   	    try {
   	        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
   	    } catch (Exception e) {
   	       
   	    }
   	}

	  /**
	 	 * Get the contactId from raw contact id
	 	 */
	 public static long getContactId(Context context, long rawContactId) {
	     Cursor cur = null;
	     try {
	         cur = context.getContentResolver()
	                 .query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=" + rawContactId, null, null);
	         // -1 signals that no raw contact has that id, and is also returned for any query
	         // error caught below.
	         if (!cur.moveToFirst()) {
	             return -1;
	         }
	         return cur.getLong(cur.getColumnIndex(RawContacts.CONTACT_ID));
	     } catch (Exception e) {
	         e.printStackTrace();
	     } finally {
	         if (cur != null) {
	             cur.close();
	         }
	     }
	     return -1;
	 }

    @Override
	public void onStart()
	{
		super.onStart();    
		// Each analytics session started here is ended in onStop, keeping sessions paired with the
		// activity being visible.
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	}

    @Override
	public void onStop()
	{
		super.onStop(); 
		FlurryAgent.onEndSession(getApplicationContext());
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		 switch (item.getItemId()) 
		 {	    		
		 	// The action bar's home (up) button behaves like the back key.
		 	case android.R.id.home:
    		
             onBackPressed();

             return true;        
		 	
		 	default:
		 		return super.onOptionsItemSelected(item);	 
		 }
		 
	}
    
    }
