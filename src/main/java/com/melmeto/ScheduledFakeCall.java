/*
 * Lists the scheduled fake calls read from ScheduleDB, showing each row's name and its schedule
 * time as a clock time. Tapping a row copies that row's name, number, id and image into fields and
 * opens a detail dialog. Its delete path asks for confirmation, removes the row, cancels the alarm
 * registered under the row id for FakeCallReceiver, and rebuilds the list from a new cursor. While
 * the fragment is attached, a FileObserver watches the CallSuite folder on external storage; when
 * temp.txt appears, pagerefresh queries on a worker thread and hands the adapter rebuild to
 * refreshHandler. cursorCalls is shared by the list, the click handler, the delete path and the
 * refresh path.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melmeto.data.ScheduleDB;
import com.melmeto.logic.FakeCallReceiver;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduledFakeCall extends Fragment{

	

	ScheduleDB scheduleDb;
	/**
	 * Current list cursor. It is replaced by onCreateView, by the delete confirmation and by
	 * pagerefresh, and row clicks read it by list position, so it must match what the ListView
	 * shows.
	 */
	Cursor cursorCalls;
	TextView txtcount, txtTitle, txtMessage;
	LinearLayout layoutdelete, layoutcancel, layouthelp, layoutclearlogs;
	
	/**
	 * Column names used both for the ScheduleDB query and for the adapter's from-columns.
	 */
	public static final String NAME = "name";

	public static final String IMAGE = "image";

	public static final String DEFAULT_SORT_ORDER = "date DESC";

	public static final String NUMBER = "number";

	// date
	public static final String SCHEDULE_TIME = "acheduletime";
	
	private ListView lv1;
	
	/**
	 * Filled from the tapped row before its dialog is built. ID is the row's _id, used both to
	 * delete the row and as the alarm's request code.
	 */
	private String DIALOG_NAME = "";
	private String DIALOG_NUMBER = "";
	private String ID = "";
	private Bitmap bmpschedule=null;
	
	// automatic filesystem backup observer
	BackupFileObserver fileOb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_schedule_sms_list, container, false);
        
        AdView addview = (AdView) v.findViewById(R.id.adView);
		// The ad view is hidden and its loading stopped only when the premium status preference is
		// "purchased".
		if (IsPaidVersionInstalled(getActivity().getApplicationContext())) {
			// this is the paid version
			addview.stopLoading();
			addview.setVisibility(View.GONE);
		}
		
        scheduleDb = new ScheduleDB(getActivity().getApplicationContext());
		
		// cursorCalls can still be set if the view is recreated while this fragment instance is
		// kept. The old cursor is closed before a new one replaces it.
		if (cursorCalls != null)
			cursorCalls.close();
		// The adapter also reads _id and SCHEDULE_TIME, and the click handler reads IMAGE and _id,
		// so the returned cursor must contain those columns as well, or getColumnIndex gives -1
		// and the reads fail.
		cursorCalls = scheduleDb.getAllCalls(new String[] { NAME,
				NUMBER });

		// Binds NAME to toptext1 and SCHEDULE_TIME to txtDate; the binder below handles only the
		// time column.
		SimpleCursorAdapter adapter =
			    new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.schedulesmsitem,
			    		cursorCalls, new String[]{NAME, SCHEDULE_TIME},  
	                    new int[]{R.id.toptext1,R.id.txtDate});
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	           
	            public boolean setViewValue(View view, Cursor cursor,
	                    int columnIndex) {
	                boolean ret = false;
		    		// Returning false for every other column leaves the name to the adapter's
		    		// default text binding. A time column value equal to 21:30 local time in
		    		// milliseconds shows as "09:30 PM"; a non-numeric value makes Long.parseLong
		    		// throw NumberFormatException.
		    		if (columnIndex == cursor.getColumnIndex(SCHEDULE_TIME)) {
			    		String createDate = cursor.getString(columnIndex);
			    		
						long value = Long.parseLong(createDate);
						TextView textView = (TextView) view;
				        textView.setText(getDate(value, "hh:mm aaa"));
				        
		    			ret = true;
		    		}	
	                return ret;
	            }
	        });
		lv1 = (ListView) v.findViewById(R.id.ListView01);
		lv1.setEmptyView(v.findViewById(R.id.empty));
		lv1.setCacheColorHint(Color.TRANSPARENT);
		lv1.setAdapter(adapter);
		
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Extra page - Custom time(Pro) - Scheduled page -  List item click position: "+position);
				// If the move fails, the fields keep the values from the previous tap and the
				// dialog still opens with them.
				if (cursorCalls.moveToPosition(position)) {

					DIALOG_NAME = cursorCalls.getString(cursorCalls
							.getColumnIndex(NAME));
					DIALOG_NUMBER = cursorCalls.getString(cursorCalls
							.getColumnIndex(NUMBER));
					ID = cursorCalls.getString(cursorCalls.getColumnIndex("_id"));
					byte[] imgByte = cursorCalls
							.getBlob(cursorCalls.getColumnIndex(IMAGE));
					// decodeByteArray returns null when the bytes are not a decodable image, which
					// leaves the ImageView empty.
					bmpschedule = BitmapFactory.decodeByteArray(imgByte, 0,
							imgByte.length);
				}

				LayoutInflater layoutInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = layoutInflater.inflate(
						R.layout.custom_dialog_schedule_sms, null);
				final AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.create();
				dialog.setView(view1, 0, 0, 0, 0); 
				dialog.setInverseBackgroundForced(true);
				// The dialog closes only through its own buttons or the back key.
				dialog.setCanceledOnTouchOutside(false);

				txtTitle = (TextView) view1
						.findViewById(R.id.alertTitle);
				Typeface type = Typeface.createFromAsset(
						getActivity().getAssets(),
						"fonts/Roboto-Light.ttf");
				txtTitle.setTypeface(type);
				txtTitle.setText(DIALOG_NUMBER);
				
				TextView txtname = (TextView) view1.findViewById(R.id.txtname);
				txtname.setText(DIALOG_NAME);
				
				TextView txtnumber = (TextView) view1.findViewById(R.id.txtnumber);
				txtnumber.setText(DIALOG_NUMBER);

				ImageView img = (ImageView) view1.findViewById(R.id.imgcontact);
				img.setImageBitmap(bmpschedule);

				layoutdelete = (LinearLayout) view1.findViewById(R.id.layoutdelete);
				layoutdelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail dialog closes before the confirmation opens; the
						// confirmation's dialog variable below shadows this one inside its
						// listeners.
						dialog.dismiss();
						LayoutInflater layoutInflater = (LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = layoutInflater.inflate(
								R.layout.custom_dialog_yes_no_fake_call, null);
						TextView txtmessage = (TextView) view
								.findViewById(R.id.textView1);
						txtmessage.setText(getString(R.string.newlogsactivity_delete_query));

						final AlertDialog dialog = new AlertDialog.Builder(getActivity())
								.create();
						dialog.setView(view, 0, 0, 0, 0);
						dialog.setInverseBackgroundForced(true);
						dialog.setCanceledOnTouchOutside(false);
						
						LinearLayout layoutYes = (LinearLayout) view
								.findViewById(R.id.layoutadd);
						layoutYes.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Extra page - Custom time(Pro) - Scheduled page -  List item click position: "+position+ "- Delete Popup - Yes button click");
								ScheduleDB scheduleHelper = new ScheduleDB(getActivity().getApplicationContext());
								// A new ScheduleDB is opened for the delete, while the list is
								// requeried below through the scheduleDb field.
								scheduleHelper.DeleteCall(ID);
								// ScheduleTab set the row's alarm with its id as the request code; it goes with the row.
								((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getActivity(), Integer.parseInt(ID), new Intent(getActivity(), FakeCallReceiver.class), 0));
								
								// The old cursor is closed before the requery, then a new adapter
								// with the same binder replaces the old one, so the deleted row
								// disappears and the empty view shows if none remain.
								if (cursorCalls != null)
									cursorCalls.close();
								cursorCalls = scheduleDb.getAllCalls(new String[] { NAME,
										NUMBER });

								SimpleCursorAdapter adapter =
									    new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.schedulesmsitem,
									    		cursorCalls, new String[]{NAME,SCHEDULE_TIME},  
						                    new int[]{R.id.toptext1,R.id.txtDate});
								adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
						           
						            public boolean setViewValue(View view, Cursor cursor,
						                    int columnIndex) {
						                boolean ret = false;
							    		if (columnIndex == cursor.getColumnIndex(SCHEDULE_TIME)) {
								    		String createDate = cursor.getString(columnIndex);
								    		
											long value = Long.parseLong(createDate);
											TextView textView = (TextView) view;
									        textView.setText(getDate(value, "hh:mm aaa"));
									        
							    			ret = true;
							    		}	
						                return ret;
						            }
						        });
								lv1.setAdapter(adapter);
								
							}
						});
						// The view with id layouthelp serves as the No button; it only dismisses
						// and logs the event.
						LinearLayout layoutNo = (LinearLayout) view
								.findViewById(R.id.layouthelp);
						layoutNo.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Extra page - Custom time(Pro) - Scheduled page -  List item click position: "+position+ "- Delete Popup - No button click");
							}
						});
						dialog.show();
					}
				});
				
				layoutcancel = (LinearLayout) view1.findViewById(R.id.layoutcancel);
				layoutcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}

		}) ;
		
		return v;
	}
     
    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. With
     * "hh:mm aaa", milliseconds falling at 07:05 in the morning give "07:05 AM".
     */
    public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
    
    /**
     * Returns true only when the "premiumstatus" preference is exactly "purchased"; a missing key
     * falls back to "trial" and gives false.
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
    
    /**
     * The path is resolved under the external storage root. Returns true when the folder already
     * exists or mkdirs succeeds; otherwise it logs and returns false.
     */
    public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The result of createDirIfNotExists is not checked; the observer is started either way.
		String path = "/CallSuite";
		createDirIfNotExists(path);

		// after creating folder start observer for refresh event
		fileOb = new BackupFileObserver(
				Environment.getExternalStorageDirectory() + "/CallSuite/");
		fileOb.startWatching();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// fileOb is always set in onAttach, so it is non-null here and watching stops before the
		// fragment is detached.
		fileOb.stopWatching();
	}
    
    public class BackupFileObserver extends FileObserver {
		public BackupFileObserver(String root) {
			// All event types are delivered, but onEvent acts only on CREATE.
			super(root, FileObserver.ALL_EVENTS); // set up a file observer to
													// watch this directory on
													// sd card
		}

		@Override
		public void onEvent(int event, String file) {
			// Events that carry no file name are ignored.
			if (file == null) {
				return;
			}

			File f = null;
			// a created temp file signals that the list must be reloaded
			if ((event & FileObserver.CREATE) != 0) {
				f = new File(Environment.getExternalStorageDirectory()
						+ "/CallSuite/temp.txt");
				if (f.exists()) {
					pagerefresh();
					f.delete();
				}
			} 
		}
	}
    
    /**
     * onEvent runs on the FileObserver's thread, so the query runs on a new thread and only a
     * message crosses to refreshHandler, which touches the views.
     */
    public void pagerefresh() {
		Thread t = new Thread(new Runnable() {
			public void run() {

				// reload scheduled calls from database
				cursorCalls = scheduleDb.getAllCalls(new String[] { NAME,
						NUMBER });
				// Message 0 is the only value refreshHandler acts on.
				refreshHandler.sendEmptyMessage(0);
			}
		});
		t.start();
	}
    
    @Override
	public void onStart() {
		super.onStart();
		// Analytics session is opened in onStart and closed in onStop, so the pair follows the
		// fragment's visible lifetime.
		FlurryAgent.onStartSession(getActivity().getApplicationContext(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity().getApplicationContext());
	}
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment.
     */
    Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is the only message sent, by pagerefresh. It rebuilds the adapter the same way
			// onCreateView does, unless the fragment has left its activity meanwhile.
			if (msg.what == 0 && getActivity() != null) {
				SimpleCursorAdapter adapter =
					    new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.schedulesmsitem,
					    		cursorCalls, new String[]{NAME,SCHEDULE_TIME},  
		                    new int[]{R.id.toptext1,R.id.txtDate});
				adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
		           
		            public boolean setViewValue(View view, Cursor cursor,
		                    int columnIndex) {
		                boolean ret = false;
			    		if (columnIndex == cursor.getColumnIndex(SCHEDULE_TIME)) {
				    		String createDate = cursor.getString(columnIndex);
				    		
							long value = Long.parseLong(createDate);
							TextView textView = (TextView) view;
					        textView.setText(getDate(value, "hh:mm aaa"));
					        
			    			ret = true;
			    		}	
		                return ret;
		            }
		        });
				// lv1 is the list from the most recent onCreateView.
				lv1.setAdapter(adapter);
			}
		}
	};

}
