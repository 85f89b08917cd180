/*
 * Shows the stored blocked-call records from CallHelper as a checkable list, with actions to
 * delete the checked rows or clear every record after a yes/no dialog. onCreate queries a cursor
 * through callData.getAllCalls, sizes the shared state array to the cursor's row count and binds
 * CustomListAdapter3, which reads state to set each row's check box. Row clicks toggle entries in
 * state, and the delete action maps each checked index back to a cursor position to find the row's
 * _id. After any deletion the cursor, state and adapter are all replaced together so that the
 * array's indexes keep matching cursor positions. The header count is read from count.txt in the
 * app's files directory.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.melmeto.data.CallHelper;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BlockLogsActivityNotification extends SherlockActivity{
    
    /**
     * Column names used by the adapters; PERSON and BODY are passed to getAllCalls, and PERSON and
     * DATE are the adapter's from-columns.
     */
    public static final String ADDRESS = "address";
    public static final String BODY = "body";
    public static final String READ = "read";
    public static final String PERSON = "person";
    public static final String DATE = "date";
    public static final String TYPE = "type";
    public static final String STATUS ="status";
    
    public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	Button btnPurchase;
    
    TextView txtcount;
	LinearLayout layoutMoveToInbox;
    LinearLayout layoutdelete,layoutselectall;
    private ListView lv1; 
    /**
     * One flag per cursor row, indexed by cursor position; it must be reallocated whenever
     * cursorCalls is replaced, or the lengths drift apart and getView can index past the end.
     */
    boolean[] state;
    CallHelper callData;
    Cursor cursorCalls;

    TextView txtTitle,txtMessage;
    private String DIALOG_MESSAGE="";
    private String DIALOG_NUMBER="";
    /**
     * Holds the _id of the most recent row passed to DeleteCall in the selected-delete loop.
     */
    private String ID="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout inflated below picks up this theme.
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

        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Cabin-SemiBold-TTF.ttf"); 

        TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
        txtTitle.setText(this.getString(R.string.block_call_logs_title));
        txtTitle.setTypeface(type);
        bar.setCustomView(v);
       
        setContentView(R.layout.layoutshowblockednew);

        // Hide ads for the paid version
        AdView addview = (AdView)findViewById(R.id.adView);
		// The ad is stopped and removed only when the stored premium status is exactly
		// "purchased"; otherwise it stays visible.
		if(IsPaidVersionInstalled(getApplicationContext()))
		{
			addview.stopLoading();
			addview.setVisibility(View.GONE);
		}
		
		callData = new CallHelper(getApplicationContext());
		
        if(cursorCalls!=null)
            cursorCalls.close();
		
		// The cursor stays open for the life of the list, because CustomListAdapter3 reads rows
		// from it directly in getView.
		cursorCalls = callData.getAllCalls(new String[] {PERSON,BODY});
		
		// A fresh array is all false, so nothing starts checked; for example, 3 rows give {false,
		// false, false}.
		state = new boolean[cursorCalls.getCount()];

			
        // The from/to arrays go to SimpleCursorAdapter, but CustomListAdapter3 overrides getView
        // and fills the row views itself.
        CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(), R.layout.smsitem, cursorCalls, new String[] { PERSON,
                DATE },
         new int[] { R.id.toptext, R.id.toptext1, });

        lv1 = (ListView) findViewById(R.id.ListView01);
        lv1.setEmptyView(findViewById(R.id.empty));
        lv1.setCacheColorHint(Color.TRANSPARENT);
        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each click flips state[position] and mirrors the new value onto that row's check
                // box; for example, a row at position 2 that is false becomes true and shows as
                // checked. Because getView also reads state, the mark survives the row being
                // scrolled away and rebound.
                CheckBox markedItem = ((CheckBox) view.findViewById(R.id.CheckBox01));
                if (state[position] == true) {
                    state[position] = false;
                    markedItem.setChecked(state[position]);
                }

                else {
                    state[position] = true;
                    markedItem.setChecked(state[position]);
                }



            }
        });
        
        txtcount= (TextView)findViewById(R.id.titleshowblocked);
        // Falls back to 0 when count.txt is missing, empty or not a number.
        int count = getTotalCallsBlockedCount();
        txtcount.setText(this.getString(R.string.newlogsactivity_total_call_blocked)+count);
        
        layoutselectall= (LinearLayout)findViewById(R.id.layoutSelectAll);
        layoutselectall.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				CallHelper helper = new CallHelper(getApplicationContext());
				
				// The record count is checked first, so an empty log gives a toast instead of a
				// confirmation dialog.
				long resultcount = helper.countCalls();
            	if(resultcount==0)
            	{
        			Toast.makeText(getApplicationContext(), getString(R.string.newlogsactivity_no_logs_found), Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         			View view = inflater.inflate(R.layout.custom_dialog_yes_no,null);
						
         			
         			
     					TextView txtmessage = (TextView)view.findViewById(R.id.textView1);
     					txtmessage.setText(getString(R.string.newlogsactivity_clear_log_query));
     					// The dialog uses a custom layout in which layoutadd is the Yes button and
     					// layouthelp is the No button; touches outside the dialog do not close it.
     					final AlertDialog dialog1 = new AlertDialog.Builder(BlockLogsActivityNotification.this).create();
			         	 /* Set dialog based on the view */
               dialog1.setView(view, 0, 0, 0, 0);
               dialog1.setInverseBackgroundForced(true);
               dialog1.setCanceledOnTouchOutside(false);
               LinearLayout layoutYes = (LinearLayout)view.findViewById(R.id.layoutadd);
               layoutYes.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							
							CallHelper callHelper = new CallHelper(getApplicationContext());
							// Every record is removed, then the cursor is reloaded and state is
							// resized to the new count, so the list and the flags stay the same
							// length.
							callHelper.DeleteAllCalls();
							
							if(cursorCalls!=null)
								cursorCalls.close();
							
							cursorCalls = callData.getAllCalls(new String[] {PERSON,BODY});
							
							state = new boolean[cursorCalls.getCount()];
									
							CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(),
													R.layout.smsitem, 
													cursorCalls,
													new String[] { PERSON,DATE },
						 							new int[] { R.id.toptext, R.id.toptext1, });

	
							// A new adapter is set rather than the old one being notified, because
							// the old adapter keeps a reference to the cursor that was just
							// closed.
							lv1.setAdapter(adapter);

							Toast.makeText(getApplicationContext(),getString(R.string.newlogsactivity_logs_delete_successful), Toast.LENGTH_SHORT).show();
						}
             });
             LinearLayout layoutNo = (LinearLayout)view.findViewById(R.id.layouthelp);
             layoutNo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
           	
             });
                              dialog1.show();
            	}
            }
        });
        
        
        layoutdelete = (LinearLayout)findViewById(R.id.layoutDelete);
        layoutdelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				CallHelper helper = new CallHelper(getApplicationContext());
				
				long resultcount = helper.countCalls();
            	if(resultcount==0)
            	{
        			Toast.makeText(getApplicationContext(), getString(R.string.newlogsactivity_no_logs_found), Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
					// Scans for any checked flag; if none is set, the user only gets a "select
					// entries first" toast and nothing is deleted.
					boolean checkedstatus = false;
					
					for(int i=0;i<state.length;i++)
					{
						if(state[i])
						{
							checkedstatus = true;
							break;
						}
					}
					
					if(checkedstatus)
					{
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		             	View view = inflater.inflate(R.layout.custom_dialog_yes_no,null);
									
		         			
    					TextView txtmessage = (TextView)view.findViewById(R.id.textView1);
    					txtmessage.setText(getString(R.string.newlogsactivity_clear_log_query_selected));
    					final AlertDialog dialog1 = new AlertDialog.Builder(BlockLogsActivityNotification.this).create();
		         	 /* Set dialog based on the view */
                   dialog1.setView(view, 0, 0, 0, 0);
                   dialog1.setInverseBackgroundForced(true);
                   dialog1.setCanceledOnTouchOutside(false);
                   LinearLayout layoutYes = (LinearLayout)view.findViewById(R.id.layoutadd);
                   layoutYes.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								
								dialog1.dismiss();
								
								CallHelper callHelper = new CallHelper(getApplicationContext());
								
								// Rows are deleted by position: for each checked index i, the
								// still-unrefreshed cursor is moved to i and its _id is read. For
								// example, with state {false, true, true}, rows 1 and 2 are
								// deleted. The cursor is reloaded only after the loop, so every
								// index still refers to the original row order.
								for(int i=0;i<state.length;i++)
								{
									if(state[i])
									{
										if(cursorCalls.moveToPosition(i))
										{
											ID = cursorCalls.getString(cursorCalls.getColumnIndex("_id"));
										
											callHelper.DeleteCall(ID);
												
										}
									}
								}
								
								// Closing, requerying, resizing state and setting a new adapter
								// together keep the flags aligned with the reduced row set.
								if(cursorCalls!=null)
									cursorCalls.close();
								
								cursorCalls = callData.getAllCalls(new String[] {PERSON,BODY});
								
								state = new boolean[cursorCalls.getCount()];

								CustomListAdapter3 adapter = new CustomListAdapter3(getApplicationContext(),
																			R.layout.smsitem, 
																			cursorCalls,
																			new String[] { PERSON,DATE },
										 									new int[] { R.id.toptext, R.id.toptext1, });

				
								lv1.setAdapter(adapter);

								Toast.makeText(getApplicationContext(),getString(R.string.newlogsactivity_logs_delete_successful), Toast.LENGTH_SHORT).show();
							}
                 });
                 LinearLayout layoutNo = (LinearLayout)view.findViewById(R.id.layouthelp);
                 layoutNo.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
               	
                 });
						                   dialog1.show();
					}
					else
					{
						Toast.makeText(getApplicationContext(),getString(R.string.please_select_entries_first), Toast.LENGTH_SHORT).show();
					}
            	}
			}
        	
        });
    }

    /**
     * Returns true only when the default preferences hold "premiumstatus" equal to "purchased"; if
     * the key is missing it defaults to "trial", which gives false.
     */
    public static final boolean IsPaidVersionInstalled(Context ctx) {
	    // The paid status is kept in the default preferences
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String premium_status = prefs.getString("premiumstatus","trial");
	    return (premium_status.equals("purchased"));
	}
    
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// Each resource is released and then set to null, so the checks here skip anything already
    	// released.
    	if(cursorCalls!=null)
    	{
    		cursorCalls.close();
    		cursorCalls = null;
    	}

    	if(callData!=null)
    	{
    		callData.closeDB();
    		callData = null;
    	}
    }
    
    public void onResume()
    {
    	super.onResume();
    }

    public void onStop()
    {
    	super.onStop();
    }
    
    public void onPause()
    {
    	super.onPause();
    	// Closes the database connection but keeps the callData reference, so onDestroy later
    	// calls closeDB on it again.
    	if(callData!=null)
    		callData.closeDB();
    	
    }
            
    /**
     * A cursor adapter that reallocates the activity's state array in its constructor and binds
     * the person, a formatted date and a check box for each row.
     */
    public class CustomListAdapter1 extends CursorAdapter {

        public CustomListAdapter1(Context context,Cursor c) {
            super(context,c);

            state = new boolean[c.getCount()];

        }

        @Override
        public void bindView(View v, Context context, Cursor cursorCall) {
            int columnperson = cursorCall.getColumnIndex("person");
            int columndate = cursorCall.getColumnIndex("date");
            TextView tv = (TextView) v.findViewById(R.id.toptext);
            tv.setText(cursorCall.getString(columnperson));

            String createDate = cursorCall.getString(columndate);
            
            // The date column is expected to hold epoch milliseconds as text; a non-numeric value
            // makes parseLong throw NumberFormatException.
            long value = Long.parseLong(createDate);
            TextView txtdate = (TextView) v.findViewById(R.id.toptext1);
            txtdate.setText(getDate(value,"MMM dd, hh:mm aaa"));

            final int position = cursorCall.getPosition();
            CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
            cb.setChecked(state[position]);
            // The position is stored as the box's tag so the listener below can write the change
            // back to the matching state index.
            cb.setTag(Integer.valueOf(position));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            	
            	  @Override
            	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                  state[(Integer) buttonView.getTag()] = isChecked;
                  }
                } );
            
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view =LayoutInflater.from(context).inflate(R.layout.smsitem, parent, false);
            return view;
        }

    }

    
    /**
     * Formats the millisecond value in the device's default time zone and locale; the pattern used
     * by the adapters, "MMM dd, hh:mm aaa", gives an abbreviated month, the day, and 12-hour time
     * with an AM/PM marker.
     */
    public static String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	 
	    // Create a calendar object that will convert the date and time value in milliseconds to date. 
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	}
    
    
	/**
	 * Reads count.txt through ReadSettings. An empty result leaves the count at 0, and a parse
	 * failure is caught and also gives 0.
	 */
	private int getTotalCallsBlockedCount()
	{
		String filename = "count.txt";
		int i=0;
	    try {
			String readdata = ReadSettings(getApplicationContext(),filename);
			if(!readdata.equals(""))
				i = Integer.parseInt(readdata);
		} 
	    catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return i;
	}
	
	 /**
	  * Joins every line of the file with no separator, so the lines "12" and "3" read back as
	  * "123". If the file is missing, the IOException is swallowed and an empty string is
	  * returned.
	  */
	 public static String ReadSettings(Context context,String fileName){
		    String filePath = context.getFilesDir().getAbsolutePath();
		    File file = new File(filePath, fileName);
		    StringBuilder text = new StringBuilder();
		    try {
		        BufferedReader br = new BufferedReader(new FileReader(file));
		        String line;

		        while ((line = br.readLine()) != null) {
		            text.append(line);
		        }
		        br.close();
		    } catch (IOException e) {


		    }

		    return text.toString();
		}
	 
    
    Handler h = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
			{
			case 1:break;
			
			case 2:break;

			case 3:break;
			
			case 4:break;
				
			case 5:break;
				
			default:break;
			}
    	}
    };
    
    
    
    /**
     * Unlike the other adapters, this one keeps its own state array separate from the activity's,
     * and shows the raw date text without formatting.
     */
    public class CustomListAdapter2 extends CursorAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        Cursor cursor;
        boolean[] state;

        public CustomListAdapter2(Context context,Cursor c) {
            super(context,c);
            mInflater = LayoutInflater.from(context);
            mContext = context;
            cursor = c;

            state = new boolean[cursor.getCount()];

        }

        @Override
        public void bindView(View v, Context context, Cursor cursorCall) {
            int columnperson = cursorCall.getColumnIndex("person");
            int columndate = cursorCall.getColumnIndex("date");
            
	            // The tag is set in newView, so bindView only works on views that newView created.
	            ViewHolder holder = (ViewHolder)v.getTag();
	            
	            holder.setTextView((TextView)v.findViewById(R.id.toptext));
	            holder.setTextView1((TextView)v.findViewById(R.id.toptext1));
	            holder.setCheckBox((CheckBox)v.findViewById(R.id.CheckBox01));
	 
	            CheckBox cb = holder.getCheckBox();
	                        
	            holder.getTextView().setText(cursorCall.getString(columnperson));
	            holder.getTextView1().setText(cursorCall.getString(columndate));
	           	
           
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = mInflater.inflate(R.layout.smsitem, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
           
            return convertView;
        }
      }
    
    /**
     * Caches the text views and check box of a row; bindView fills these fields and newView
     * attaches the holder to the row as its tag.
     */
    public class ViewHolder {
        public View base;
        private TextView textView;
        private TextView textView1;
        private CheckBox checkBox;
     
        public ViewHolder(View base) {
            this.base = base;
        }
     
        public TextView getTextView() {
            return textView;
        }
     
        public void setTextView(TextView textView) {
            this.textView = textView;
        }
        
        public TextView getTextView1() {
            return textView1;
        }
     
        public void setTextView1(TextView textView) {
            this.textView1 = textView;
        }
     
        public CheckBox getCheckBox() {
            return checkBox;
        }
     
        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }
    
    
    @Override
    public void onStart()
    {
      super.onStart();
  
    }
   
 

    /**
     * A row model holding two display strings and a checked flag; only the flag can be changed
     * after construction.
     */
    public class ItemTwoLine {
        private String texte1;
        private String texte2;
        private boolean cb1;

        public ItemTwoLine(String texte1, String texte2, boolean cb1) {
            this.texte1 = texte1;
            this.texte2 = texte2;
            this.cb1 = cb1;
        }

        public String getTexte1() {
            return texte1;
        }

        public String getTexte2() {
            return texte2;
        }
        
        public boolean getCb1() {
            return cb1;
        }

        public void setCb1(boolean state) {
            this.cb1 = state;
        }



    }

   /**
    * Shows the blocked calls with a check box bound to the activity's selection state.
    */
   public class CustomListAdapter3 extends SimpleCursorAdapter {

       private String url;
       private Cursor c;
       private Context context;
       private TextView bUrl;

       /**
        * Allocated empty and never filled in this class; the checked state comes from the
        * activity's state array instead.
        */
       ArrayList<Boolean> checkedStates;

       public CustomListAdapter3(Context context, int layout, Cursor c,
               String[] from, int[] to) {
           super(context, layout, c, from, to);
           this.c = c;
           this.context = context;

           checkedStates = new ArrayList<Boolean>();
       }


       /**
        * Replaces the standard binding. It inflates smsitem when there is no recycled view, moves
        * the shared cursor to pos, and sets the person, formatted date and check box from
        * state[pos]. The state array must therefore have at least as many entries as the cursor
        * has rows.
        */
       public View getView(int pos, View inView, ViewGroup parent) {
           View v = inView;
           if (v == null) {
               LayoutInflater inflater = (LayoutInflater) context
                       .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               // Inflating with a null parent means the layout parameters on the row's root
               // element are not applied.
               v = inflater.inflate(R.layout.smsitem, null);

           }

           // This is the same cursor object as cursorCalls, so moving it here also changes the
           // activity's cursor position; the delete loop sets its own position for each row before
           // reading.
           this.c.moveToPosition(pos);

           String person = this.c.getString(this.c.getColumnIndex("person"));
           String createDate = this.c.getString(this.c.getColumnIndex("date"));
           
           TextView tv = (TextView) v.findViewById(R.id.toptext);
           tv.setText(person);
           
           long value = Long.parseLong(createDate);
           TextView txtdate = (TextView) v.findViewById(R.id.toptext1);
           txtdate.setText(getDate(value,"MMM dd, hh:mm aaa"));

           CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
           // Setting the check box from state on every call keeps recycled rows from showing
           // another row's mark.
           cb.setChecked(state[pos]);
           cb.setTag(Integer.valueOf(pos));
           return (v);
       }





   }

	@Override
	public boolean onOptionsItemSelected(
	    com.actionbarsherlock.view.MenuItem item) {
	// The action bar home button behaves like the back key.
	if (item.getItemId() == android.R.id.home) { // action bar home button
	    onBackPressed();
	    return true;
	}
	return super.onOptionsItemSelected(item);
	}
	
}
