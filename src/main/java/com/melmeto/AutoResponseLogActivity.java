/*
 * Lists the stored auto-response SMS records that SentSMSHelper keeps, with a per-row delete and a
 * clear-all action, and hides the ad banner for paid users. The cursorSMS field backs the list
 * adapter, and the row-click handler reads from the same cursor. After each delete, the code
 * closes the old cursor, queries again and installs a fresh adapter with the same date formatting.
 * An analytics session runs from onStart to onStop. The cursor and the helper's database are
 * closed in onDestroy.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutoResponseLogActivity extends SherlockActivity {

	LinearLayout layoutclearlogs;
	LinearLayout layoutdelete, layoutCancel, layouthelp;
	/**
	 * The row-click handler fills these from the clicked row. The delete confirmation reads ID
	 * later, so they always hold the most recently clicked row.
	 */
	private String DIALOG_MESSAGE = "", DIALOG_NUMBER = "";
	private String ID = "";
	TextView txtTitle, txtMessage;
	private ListView lv1;
	TextView txtcount;
	/**
	 * Holds the current query result shown by the list. Each refresh closes it before replacing
	 * it.
	 */
	Cursor cursorSMS;
	/**
	 * This helper lives as long as the activity, and its database is closed in onDestroy. The
	 * delete paths build their own short-lived helpers instead.
	 */
	SentSMSHelper smsData;
	Button btnPurchase;

	public static final String PERSON = "person";
	public static final String STATUS = "status";
	public static final String BODY = "body";
	public static final String DATE = "date";
	public static final String TYPE = "type";
	public static final String READ = "read";
	public static final String ADDRESS = "address";

	// Constants used to label whether the message was INBOX or OUTBOX
	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate and before any view is inflated, or the
		// Sherlock theme would not apply to this activity's views.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);

		ActionBar bar = getSupportActionBar();
		// Clears only the title flag, because the inflated custom view below shows the styled
		// title instead.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		bar.setBackgroundDrawable(colorDrawable);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);
		Typeface type = Typeface.createFromAsset(this.getAssets(),
				"fonts/Cabin-SemiBold-TTF.ttf");
		txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.autoresponse_logs_text));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);

		setContentView(R.layout.layoutautoresponselog);
		AdView addview = (AdView) findViewById(R.id.adView);
		boolean paid = IsPaidVersionInstalled(getApplicationContext());
		// stopLoading plus GONE stops the ad request and removes the banner's space from the
		// layout.
		if (paid == true) {
			addview.stopLoading();
			addview.setVisibility(View.GONE);
		}

		smsData = new SentSMSHelper(getApplicationContext());
		if (cursorSMS != null) {
			cursorSMS.close();
		}
		// The adapter binds "date" and the click handler reads "_id", so the returned cursor must
		// contain both of those columns as well as the two named here. SimpleCursorAdapter also
		// requires an "_id" column.
		cursorSMS = smsData
				.getAllSMS(new String[] { "person", "body" });

		// Columns map to views by array position: person goes to toptext, body to toptext1 and
		// date to txtDate.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				getApplicationContext(), R.layout.smsitem, cursorSMS,
				new String[] { "person", "body", "date" }, new int[] {
						R.id.toptext, R.id.toptext1, R.id.txtDate });

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// Dates are stored as text holding epoch milliseconds, and a non-numeric value
				// makes parseLong throw. Returning false for the other columns lets the adapter
				// set their text as usual.
				if (columnIndex == cursor.getColumnIndex("date")) {
					String createDate = cursor.getString(columnIndex);
					long l = Long.parseLong(createDate);
					TextView textView = (TextView) view;
					textView.setText(getDate(l, "MMM dd, hh:mm aaa"));
					return true;
				}
				return false;
			}
		});
		lv1 = ((ListView) findViewById(R.id.ListView01));
		lv1.setEmptyView(findViewById(R.id.empty));
		lv1.setCacheColorHint(Color.TRANSPARENT);
		lv1.setAdapter(adapter);
		lv1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				FlurryAgent
						.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - List item click - Position: "
								+ position);
				// The list has no header rows, so the list position is also the cursor row. If the
				// move fails, the dialog fields keep the values from the previous click.
				if (cursorSMS.moveToPosition(position)) {
					DIALOG_NUMBER = cursorSMS.getString(cursorSMS
							.getColumnIndex("person"));
					DIALOG_MESSAGE = cursorSMS.getString(cursorSMS
							.getColumnIndex("body"));
					ID = cursorSMS.getString(cursorSMS.getColumnIndex("_id"));
				}
				// show other layout
				final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_dialog_autores_log_sms, null);
				final AlertDialog dialog = new AlertDialog.Builder(
						AutoResponseLogActivity.this).create();
				// Passing zero spacing lets the custom layout fill the dialog.
				dialog.setView(view, 0, 0, 0, 0);
				dialog.setInverseBackgroundForced(true);
				// With this setting, a tap outside the dialog does not close it, so the user must
				// choose a button, although back still cancels it.
				dialog.setCanceledOnTouchOutside(false);
				txtTitle = (TextView) view.findViewById(R.id.alertTitle);
				txtMessage = (TextView) view.findViewById(R.id.txtmessage);

				txtTitle.setText(DIALOG_NUMBER);
				txtMessage.setText(DIALOG_MESSAGE);

				layoutdelete = (LinearLayout) view
						.findViewById(R.id.layoutdelete);
				layoutdelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the details dialog before the confirmation opens, so only one
						// dialog is on screen at a time.
						dialog.dismiss();
						FlurryAgent
								.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - List item click - Position: "
										+ position + " - Delete click");
						final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.custom_dialog_yes_no, null);
						TextView txtmessage = (TextView) view
								.findViewById(R.id.textView1);
						txtmessage
								.setText(getString(R.string.newlogsactivity_delete_query));
						// This local dialog shadows the outer one. Inside the Yes and No listeners
						// below, dialog means this confirmation dialog.
						final AlertDialog dialog = new AlertDialog.Builder(
								AutoResponseLogActivity.this).create();
						dialog.setView(view, 0, 0, 0, 0);
						dialog.setInverseBackgroundForced(true);
						dialog.setCanceledOnTouchOutside(false);

						LinearLayout layoutYes = (LinearLayout) view
								.findViewById(R.id.layoutadd);
						layoutYes.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FlurryAgent
										.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - List item click - Position: "
												+ position
												+ " - Delete popup - Yes click");
								dialog.dismiss();
								SentSMSHelper SentSMSHelper = new SentSMSHelper(
										getApplicationContext());
								// Deletes by the ID taken from the clicked row, which may be a
								// newer value if another row was clicked since.
								SentSMSHelper.DeleteSMS(ID);
								// The old cursor is closed before the re-query and the new
								// adapter, so the list reflects the deletion.
								if (cursorSMS != null) {
									cursorSMS.close();
								}
								cursorSMS = smsData
										.getAllSMS(new String[] { "person",
												"body" });

								SimpleCursorAdapter adapter = new SimpleCursorAdapter(
										getApplicationContext(),
										R.layout.smsitem, cursorSMS,
										new String[] { "person", "body", "date" },
										new int[] { R.id.toptext,
												R.id.toptext1, R.id.txtDate });

								adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
									public boolean setViewValue(View view,
											Cursor cursor, int columnIndex) {
										if (columnIndex == cursor
												.getColumnIndex("date")) {
											String createDate = cursor
													.getString(columnIndex);
											long l = Long
													.parseLong(createDate);
											TextView textView = (TextView) view;
											textView.setText(getDate(l,
													"MMM dd, hh:mm aaa"));
											return true;
										}
										return false;
									}
								});
								// Setting a new adapter redraws the list from the fresh cursor and
								// resets its scroll position.
								lv1.setAdapter(adapter);
							}
						});

						LinearLayout layoutNo = (LinearLayout) view
								.findViewById(R.id.layouthelp);
						layoutNo.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FlurryAgent
										.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - List item click - Position: "
												+ position
												+ " - Delete popup - Cancel click");
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});

				layoutCancel = (LinearLayout) view
						.findViewById(R.id.layoutcancel);
				layoutCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryAgent
								.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - List item click - Position: "
										+ position
										+ "  - Cancel click");
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		layoutclearlogs = (LinearLayout) findViewById(R.id.layoutclearlog);
		layoutclearlogs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent
						.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - Clear data click");
				SentSMSHelper SentSMSHelper = new SentSMSHelper(
						getApplicationContext());
				// When there are no records, a toast appears and no confirmation dialog is shown.
				if (SentSMSHelper.countSMS() == 0) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.newlogsactivity_no_logs_found),
							Toast.LENGTH_SHORT).show();

				} else {
					final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.custom_dialog_yes_no, null);
					TextView txtmessage = (TextView) view
							.findViewById(R.id.textView1);
					txtmessage
							.setText(getString(R.string.autoresponse_clear_log_query));
					final AlertDialog dialog = new AlertDialog.Builder(
							AutoResponseLogActivity.this).create();
					dialog.setView(view, 0, 0, 0, 0);
					dialog.setInverseBackgroundForced(true);
					dialog.setCanceledOnTouchOutside(false);

					LinearLayout layoutYes = (LinearLayout) view
							.findViewById(R.id.layoutadd);
					layoutYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
							FlurryAgent
									.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - Clear data popup - Yes click");
							SentSMSHelper SentSMSHelper = new SentSMSHelper(
									getApplicationContext());
							// After clearing everything, the re-query returns no rows, so the list
							// shows its empty view.
							SentSMSHelper.DeleteAllSMS();
							if (cursorSMS != null) {
								cursorSMS.close();
							}
							cursorSMS = smsData.getAllSMS(new String[] {
									"person", "body" });

							SimpleCursorAdapter adapter = new SimpleCursorAdapter(
									getApplicationContext(), R.layout.smsitem,
									cursorSMS, new String[] { "person", "body",
											"date" }, new int[] {
											R.id.toptext, R.id.toptext1,
											R.id.txtDate });

							adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
								public boolean setViewValue(View view,
										Cursor cursor, int columnIndex) {
									if (columnIndex == cursor
											.getColumnIndex("date")) {
										String createDate = cursor
												.getString(columnIndex);
										long l = Long.parseLong(createDate);
										TextView textView = (TextView) view;
										textView.setText(getDate(l,
												"MMM dd, hh:mm aaa"));
										return true;
									}
									return false;
								}
							});
							lv1.setAdapter(adapter);
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.newlogsactivity_logs_delete_successful),
									Toast.LENGTH_SHORT).show();

						}
					});

					LinearLayout layoutNo = (LinearLayout) view
							.findViewById(R.id.layouthelp);
					layoutNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							FlurryAgent
									.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS Page - Clear data popup - Cancel click");
						}
					});
					dialog.show();

				}

			}
		});

	}

	/**
	 * This is the same check the launcher uses: only the stored value "purchased" counts as paid,
	 * and an unset value counts as "trial".
	 */
	public static final boolean IsPaidVersionInstalled(Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String purchased = sharedPreferences.getString("premiumstatus", "trial");

		return purchased.equals("purchased");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fields are set to null after closing, so any later check sees no stale cursor or
		// helper.
		if (cursorSMS != null) {
			cursorSMS.close();
			cursorSMS = null;
		}
		if(smsData!=null){
			smsData.closeDB();
			smsData=null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// This ends the analytics session started in onStart; the list cursor stays open for
		// the list and is closed in onDestroy.
		FlurryAgent.onEndSession(getApplicationContext());

	};

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone. For example,
	 * the list pattern "MMM dd, hh:mm aaa" gives text such as "Mar 05, 02:07 PM". An invalid
	 * pattern makes SimpleDateFormat throw.
	 */
	public static String getDate(long milliSeconds, String dateFormat)

	{
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Reads "count.txt" and parses its contents as an int, so a file holding "12" gives 12. An
	 * empty or missing file gives 0. A non-numeric value throws inside the try, is caught, and the
	 * result stays 0.
	 */
	private int getTotalSMSBlockedCount() {

		String filename = "count.txt";
		int i = 0;
		try {
			String readdata = ReadSettings(getApplicationContext(), filename);
			if (!readdata.equals("")) {
				i = Integer.parseInt(readdata);
			} else {
				i = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Joins all lines with no separator. An I/O error ends the read and returns what was gathered
	 * so far, often "".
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
			br.close();
		} catch (IOException e) {
		}
		return text.toString();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session that onStop ends, so that events logged by the click
		// handlers belong to a session.
		FlurryAgent.onStartSession(getApplicationContext(),
				"YOUR_FLURRY_API_KEY");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate acts the same as the back button.
		case android.R.id.home:
			// app icon in action bar clicked; go home

			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
