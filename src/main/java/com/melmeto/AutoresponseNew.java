/*
 * Shows and edits a list of auto-response entries, each pairing a sender with a response message,
 * stored through AutoresponseDb and rendered by the inner OrderAdapter. Tapping a row opens a
 * dialog whose delete action removes that entry. The add button runs a chain of dialogs: message,
 * then sender, then confirm, then a success notice. onActivityResult offers a second add path from
 * a picked contact's mobile number. After every add or delete the list is reloaded from the
 * database and a new adapter is bound. Two preference values control the paid behaviour:
 * "premiumstatus" hides the ad, and "paid_flag_auto_res" decides whether the list is loaded at
 * startup.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melmeto.data.AutoresponseDb;
import com.melmeto.logic.MainLogic;
import com.melmeto.model.AutoResponseDataNew;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class AutoresponseNew extends SherlockActivity {
	AutoresponseDb dbautoresponse;
	/**
	 * Request code that onActivityResult matches to handle a result from the contacts picker.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private static final int CALL_LOG_PICKER_RESULT = 1002;
	MainLogic mainlogic;
	/**
	 * Backing list for the ListView. Each add or delete replaces it with a fresh database list and
	 * binds a new adapter around it, so click positions always index the same list the adapter
	 * shows.
	 */
	ArrayList<AutoResponseDataNew> m_ordersautoresponse;
	private OrderAdapter m_adapter_autoresponse;
	TextView txtempty;
	ListView lstAutoresponse;
	LinearLayout layoutadd;
	LinearLayout layoutcancel;
	Button btnPurchase;
	/**
	 * Message waiting to be stored against a picked contact; every contact-result path resets it
	 * to "".
	 */
	String message_globalvar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar bar = getSupportActionBar();
		// Clearing only the DISPLAY_SHOW_TITLE flag drops the stock title, because the inflated
		// custom view below supplies its own styled title.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(true);

		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.titleview_normal, null);
		Typeface type = Typeface.createFromAsset(this.getAssets(),
				"fonts/Cabin-SemiBold-TTF.ttf");

		TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.autoresponse_text));
		txtTitle.setTypeface(type);

		bar.setCustomView(v);
		setContentView(R.layout.layoutautoresponse);
		message_globalvar = "";
		txtempty = (TextView) findViewById(R.id.empty);
		AdView addview = (AdView) findViewById(R.id.adView);
		// True only when the "premiumstatus" preference is "purchased"; the ad is then stopped and
		// removed from layout, and the empty view gets the no-data text.
		if (IsPaidVersionInstalled(this)) {
			// Setting to no data and hiding the ad if the paid version is
			// installed
			txtempty.setText(getString(R.string.no_data));

			addview.stopLoading();
			addview.setVisibility(View.GONE);

		}

		mainlogic = new MainLogic(this);
		dbautoresponse = new AutoresponseDb(this);
		m_ordersautoresponse = new ArrayList<AutoResponseDataNew>();
		// A separate flag with a default of 0. Entries are read from the database only when it is
		// not 1, so with the flag at 1 the list starts empty and the empty view shows.
		int auto_res_paid_status = PreferenceManager
				.getDefaultSharedPreferences(AutoresponseNew.this).getInt(
						"paid_flag_auto_res", 0);

		// This is for initially loading the logs list
		if (auto_res_paid_status != 1) {
			// Get logs from autoresponse table if it is free version
			try {
				m_ordersautoresponse = dbautoresponse
						.getAllResponseMessagesInArray();
			} catch (Exception e) {
				// On a database failure the list stays the empty one created above, and the screen
				// shows the empty view.
				e.printStackTrace();
			}
		}
		lstAutoresponse = (ListView) findViewById(R.id.ListView01);
		// The empty view is shown whenever the adapter has no rows.
		lstAutoresponse.setEmptyView(txtempty);
		m_adapter_autoresponse = new OrderAdapter(getApplicationContext(),
				R.layout.backuplog, m_ordersautoresponse);
		lstAutoresponse.setAdapter(m_adapter_autoresponse);
		lstAutoresponse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// The position maps straight into m_ordersautoresponse, because the list and its
				// adapter are always replaced together.
				final AutoResponseDataNew data = m_ordersautoresponse
						.get(position);

				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = li.inflate(
						R.layout.custom_dialog_autoresponse_edit, null);

				TextView mTitle1 = (TextView) view1
						.findViewById(R.id.alertTitle);
				// The dialog title shows the contact name that MainLogic resolves for the stored
				// sender, not the raw number.
				String person = mainlogic.getContactName(data.getSender());
				Typeface type = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.ttf");

				mTitle1.setTypeface(type);
				mTitle1.setText(person);

				TextView txtmessage = (TextView) view1
						.findViewById(R.id.txtmessage);
				txtmessage.setText(data.getResponsemessage());

				// Every dialog on this screen uses the same setup: the custom view with zero
				// padding, and no dismissal by touching outside, so it closes only through its own
				// buttons or back.
				final AlertDialog dialog = new AlertDialog.Builder(AutoresponseNew.this).create();
				dialog.setView(view1, 0, 0, 0, 0);
				dialog.setInverseBackgroundForced(true);
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout layoutdelete = (LinearLayout) view1
						.findViewById(R.id.layoutdelete);
				layoutdelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed first, so it closes even if the delete or reload
						// below throws.
						dialog.dismiss();

						try {
							FlurryAgent
									.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Position: "
											+ position + " - list item click ");
							// The id is read from the current list at the captured click position,
							// then the whole list is reloaded rather than the row being removed
							// locally.
							String id = m_ordersautoresponse.get(position).getId();
							dbautoresponse.DeleteResponseMessage(id);
							m_ordersautoresponse = dbautoresponse
									.getAllResponseMessagesInArray();
							m_adapter_autoresponse = new OrderAdapter(
									getApplicationContext(),
									R.layout.backuplog, m_ordersautoresponse);
							lstAutoresponse.setAdapter(m_adapter_autoresponse);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		});

		layoutadd = (LinearLayout) findViewById(R.id.layoutadd);
		// Add flow: message dialog, then sender dialog, then a set/cancel confirmation, then a
		// success dialog. Each step dismisses its dialog before validating.
		layoutadd.setOnClickListener(new View.OnClickListener() {
			// When click the main add button
			public void onClick(View v) {
				FlurryAgent
						.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add button click ");
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = li.inflate(
						R.layout.layoutautoresponsedialogadd, null);

				TextView mTitle1 = (TextView) view1
						.findViewById(R.id.alertTitle);
				Typeface type = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Light.ttf");

				mTitle1.setTypeface(type);
				mTitle1.setText(getString(R.string.auto_response_title));

				final AlertDialog dialog = new AlertDialog.Builder(AutoresponseNew.this).create();
				dialog.setView(view1, 0, 0, 0, 0);
				dialog.setInverseBackgroundForced(true);
				dialog.setCanceledOnTouchOutside(false);

				final EditText txtMessage = (EditText) view1
						.findViewById(R.id.editText2);
				// Pre-fills a sample reply and puts the cursor at its end, so typing extends the
				// sample.
				txtMessage
						.setText(getString(R.string.response_message_sample));
				txtMessage.setSelection(txtMessage.getText().length());

				LinearLayout layoutadd = (LinearLayout) view1
						.findViewById(R.id.layoutnext);
				layoutadd.setOnClickListener(new View.OnClickListener() {
					// When clicks the next button

					public void onClick(View v) {
						// The dialog closes before validation, so an empty message ends the flow
						// with a toast and the user has to start again.
						dialog.dismiss();
						FlurryAgent
								.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Next- Select number click ");
						// Trimming means a whitespace-only message counts as empty.
						if (txtMessage.getText().toString().trim().equals("")) {
							Toast.makeText(AutoresponseNew.this,
									getString(R.string.autpresponse_valid_message),
									Toast.LENGTH_SHORT).show();
						} else {
							LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view1 = li.inflate(
									R.layout.layoutautoresponseaddnumber, null);

							TextView mTitle1 = (TextView) view1
									.findViewById(R.id.alertTitle);
							Typeface type = Typeface.createFromAsset(
									getAssets(), "fonts/Roboto-Light.ttf");

							mTitle1.setTypeface(type);
							mTitle1.setText(getString(R.string.auto_response_title));
							final AlertDialog dialog = new AlertDialog.Builder(AutoresponseNew.this)
									.create();
							dialog.setView(view1, 0, 0, 0, 0);
							dialog.setInverseBackgroundForced(true);
							dialog.setCanceledOnTouchOutside(false);

							final EditText txtsender = (EditText) view1
									.findViewById(R.id.editText1);

							txtsender.setSelection(txtsender.getText()
									.length());

							LinearLayout layoutadd = (LinearLayout) view1
									.findViewById(R.id.layoutadddlg);
							layoutadd.setOnClickListener(new View.OnClickListener() {
								// When add button is clicked

								public void onClick(View v) {
									FlurryAgent
											.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Next- Select number - Add click ");
									dialog.dismiss();
									// Trimmed only for this check; the value passed to the
									// database is read again in the set handler below.
									final String sender = txtsender.getText()
											.toString();
									if (sender.trim().equals("")) {
										Toast.makeText(
												AutoresponseNew.this,
												getString(R.string.autpresponse_valid_sender),
												Toast.LENGTH_SHORT).show();
									} else {
										LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View view1 = li
												.inflate(
														R.layout.custom_dialog_set_cancel,
														null);

										// A third dialog asks for final confirmation before
										// anything is written.
										final AlertDialog dialog1 = new AlertDialog.Builder(AutoresponseNew.this)
												.create();
										dialog1.setView(view1, 0, 0, 0, 0);
										dialog1.setInverseBackgroundForced(true);
										dialog1.setCanceledOnTouchOutside(false);
										LinearLayout layoutset = (LinearLayout) view1
												.findViewById(R.id.layoutset);
										layoutset.setOnClickListener(new View.OnClickListener() {

											public void onClick(View v) {
												FlurryAgent
														.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Next- Select number - Add - Set click ");

												dialog1.dismiss();
												// Both fields are read again when Set is tapped. The
												// sender is stored as typed, with no trimming or
												// dash removal, unlike the contact path in
												// onActivityResult.
												String sender = txtsender
														.getText().toString();
												String message = txtMessage
														.getText().toString();
												if (sender.equals("")) {
													Toast.makeText(
															AutoresponseNew.this,
															getString(R.string.autpresponse_valid_sender),
															Toast.LENGTH_SHORT)
															.show();
												} else {
													try {
														// After inserting, the list is reloaded from the
														// database and rebound, so the new row appears in
														// the database's own order.
														dbautoresponse
																.addMessage(
																		sender,
																		message);
														m_ordersautoresponse = dbautoresponse
																.getAllResponseMessagesInArray();
														m_adapter_autoresponse = new OrderAdapter(
																getApplicationContext(),
																R.layout.backuplog,
																m_ordersautoresponse);
														lstAutoresponse
																.setAdapter(m_adapter_autoresponse);

														LayoutInflater li1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
														View view1 = li1
																.inflate(
																		R.layout.layoutautoresponseadded,
																		null);

														TextView mTitle1 = (TextView) view1
																.findViewById(R.id.alertTitle);
														Typeface type = Typeface
																.createFromAsset(
																		getAssets(),
																		"fonts/Roboto-Light.ttf");

														mTitle1.setTypeface(type);
														mTitle1.setText(getString(R.string.auto_response_title));
														TextView txtmsg3 = (TextView) view1
																.findViewById(R.id.textView2);
														// The text is built from two string resources with
														// the sender inserted twice, e.g. sender "5551234"
														// gives dlg1 + "5551234" + dlg2 + "5551234".
														txtmsg3.setText(getString(R.string.autoresponse_added_success_dlg1)
																+ sender
																+ getString(R.string.autoresponse_added_success_dlg2)
																+ sender);
														final AlertDialog dialog3 = new AlertDialog.Builder(
																AutoresponseNew.this)
																.create();
														dialog3.setView(view1,
																0, 0, 0, 0);
														dialog3.setInverseBackgroundForced(true);
														dialog3.setCanceledOnTouchOutside(false);
														LinearLayout layoutOk = (LinearLayout) view1
																.findViewById(R.id.layoutOk);
														layoutOk.setOnClickListener(new View.OnClickListener() {

															public void onClick(
																	View v) {
																dialog3.dismiss();
															}
														});
														dialog3.show();

													} catch (Exception e) {
														e.printStackTrace();
													}

												}

											}
										});

										LinearLayout layoutcancel = (LinearLayout) view1
												.findViewById(R.id.layoutcancel);
										layoutcancel
												.setOnClickListener(new View.OnClickListener() {
													// If clicks the cancel
													// button while add a new
													// number

													public void onClick(View v) {
														FlurryAgent
																.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Next- Select number - Add - Cancel click ");
														dialog1.dismiss();

													}
												});
										dialog1.show();

									}

								}
							});
							LinearLayout layoutcancel = (LinearLayout) view1
									.findViewById(R.id.layoutcanceldlg);
							layoutcancel
									.setOnClickListener(new View.OnClickListener() {
										// When cliks cancel button after
										// pasting message

										public void onClick(View v) {
											FlurryAgent
													.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Next- Select number - Cancel click ");
											dialog.dismiss();
										}
									});
							dialog.show();

						}

					}
				});
				dialog.show();
			}
		});

		// This field holds the layoutlogs view; tapping it opens AutoResponseLogActivity.
		layoutcancel = (LinearLayout) findViewById(R.id.layoutlogs);
		layoutcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent
						.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response page - Add - Sent SMS click");
				Intent autologs = new Intent(AutoresponseNew.this,
						AutoResponseLogActivity.class);
				startActivity(autologs);
			}
		});

	}


	/**
	 * Resolves the path under external storage and creates any missing parent folders. It returns
	 * false only when the folder is absent and mkdirs fails, e.g. "a/b" creates both levels and
	 * returns true.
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


	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Any result other than RESULT_OK is only logged as a warning; nothing else changes.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case (CONTACT_PICKER_RESULT):
				Cursor cursor = null;
				try {
					// The last path segment of the returned contact URI is used as the contact id
					// for the queries below.
					Uri result = data.getData();
					Log.v("smsBlocker", "Got a contact result: "
							+ result.toString());
					String id = result.getLastPathSegment();
					String contact = "";
					String number = "";
					ContentResolver cr = getContentResolver();
					// Looks up the contact row by _id to read its display name.
					cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
							null, "_id=?", new String[] { id }, null);
					// For each matching contact, its phone rows are queried by CONTACT_ID and
					// closed after the inner loop.
					while (cursor.moveToNext()) {
						int nameFieldColumnIndex = cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
						contact = cursor.getString(nameFieldColumnIndex);
						Cursor phones = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + id, null, null);
						while (phones.moveToNext()) {
							int type = phones
									.getInt(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							// Only TYPE_MOBILE numbers are taken. If there are several, the last
							// one read wins; a contact with no mobile number leaves number as "".
							switch (type) {

							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								number = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								break;

							default:
								break;
							}
						}

						phones.close();
					}

					final String contacttemp = contact;
					final String numbertemp = number;
					// A missing name or missing mobile number cancels the import with a failure
					// toast.
					if (contacttemp.equals("") || numbertemp.equals("")) {
						// If contact name or number is empty, then the
						// previous message selection should be deleted and
						// importing failed alert should be shown

						message_globalvar = "";
						Toast.makeText(getApplicationContext(),
								getString(R.string.newblocklist_failed_contact),
								Toast.LENGTH_SHORT).show();
					} else {
						// The message is captured now, because the finally block clears
						// message_globalvar as soon as this method returns, before the user taps
						// Set.
						final String messagetemp = message_globalvar;
						LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View view1 = li.inflate(
								R.layout.custom_dialog_set_cancel, null);
						final AlertDialog dialog1 = new AlertDialog.Builder(this).create();
						dialog1.setView(view1, 0, 0, 0, 0);
						dialog1.setInverseBackgroundForced(true);
						dialog1.setCanceledOnTouchOutside(false);

						LinearLayout layoutset = (LinearLayout) view1.findViewById(R.id.layoutset);
						layoutset.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog1.dismiss();
								// Dashes are removed before storing, e.g. "555-123-4567" becomes
								// "5551234567".
								final String sender = numbertemp.replace("-", "");
								final String message = messagetemp;
								try {
									dbautoresponse.addMessage(sender, message);
									m_ordersautoresponse = dbautoresponse.getAllResponseMessagesInArray();
									m_adapter_autoresponse = new OrderAdapter(getApplicationContext(), R.layout.backuplog, m_ordersautoresponse);
									lstAutoresponse.setAdapter(m_adapter_autoresponse);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The message is cleared whether or not the insert succeeded.
								message_globalvar = "";

							}
						});

						LinearLayout layoutcancel = (LinearLayout) view1.findViewById(R.id.layoutcancel);
						layoutcancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								message_globalvar = "";
								dialog1.dismiss();
							}
						});
						dialog1.show();

					}

				} catch (Exception e) {
					// The cursor is closed in the finally block
				} finally {
					// The message is cleared here only when the contact query returned a cursor.
					if (cursor != null) {
						cursor.close();
						message_globalvar = "";
					}

				}

				break;

			}

		} else {
			Log.w("smsBlocker", "Warning: activity result not ok");

		}
	}

	/**
	 * A missing "premiumstatus" preference defaults to "trial", so only the exact value
	 * "purchased" returns true.
	 */
	public static final boolean IsPaidVersionInstalled(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String premiumstatus = prefs.getString("premiumstatus", "trial");

		if (premiumstatus.equals("purchased")) {
			return true;
		} else {
			return false;
		}
	}

	protected void onStart() {
		super.onStart();
		// Starts the analytics session; onStop ends it, so sessions match the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up/home button behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Binds each entry to a backuplog row: the contact name on top, the response message below,
	 * and a blank date.
	 */
	private class OrderAdapter extends ArrayAdapter<AutoResponseDataNew> {

		private ArrayList<AutoResponseDataNew> items;

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<AutoResponseDataNew> items) {
			super(context, textViewResourceId, items);
			// Keeps the same list reference given to the superclass, so getView reads the exact
			// list this adapter was built with.
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Inflates a row only when there is no recycled view; otherwise it reuses convertView
			// and overwrites its text.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.backuplog, null);
			}

			AutoResponseDataNew o = items.get(position);

			// Null entries keep the recycled view's old contents unchanged.
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.toptext1);
				TextView ttdate = (TextView) v.findViewById(R.id.txtDate);

				if (tt != null) {
					// Each sender is resolved through MainLogic every time a row is drawn.
					String person = mainlogic.getContactName(o.getSender());
					tt.setText(person);
				}

				if (bt != null) {
					bt.setText(o.getResponsemessage());
				}
				if (ttdate != null) {
					// Cleared explicitly so a recycled row never shows stale date text.
					ttdate.setText("");

				}

			}

			return v;
		}

	}
}
