/*
 * Asks, in an AlertDialog over an activity with no content view of its own, whether to block the
 * number from the "number" extra. On yes it appends a "name,number;" record to the private file
 * blocklist.txt. On API 9 and 10 it also sets the send-to-voicemail flag on a contact. That
 * contact is either the one already holding the number, or a placeholder named "Call Blocker",
 * which gets the number added or is created. DIALOG_NUMBER carries the number from onCreate into
 * the button handlers, and both buttons clear it, dismiss the dialog and finish.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmeto.logic.MainLogic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DialogAddToBlock extends Activity {

	/**
	 * Empty means there is nothing to ask about, and ShowSuspiciousDialog then shows nothing.
	 */
	private String DIALOG_NUMBER = "";

	AlertDialog alertSuspiciousDialog;

	TextView txtMessage;

	LinearLayout layoutyes;

	LinearLayout layoutNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extras no dialog is built, and the activity stays open without any content.
		if (getIntent().getExtras() != null) {
			DIALOG_NUMBER = getIntent().getExtras().getString("number");
			ShowSuspiciousDialog();
		}
	}

	private void ShowSuspiciousDialog() {
		if (!DIALOG_NUMBER.equals("")) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.custom_dialog_yes_no,
					null);
			alertSuspiciousDialog = new AlertDialog.Builder(this).create();
			// Zero spacing on all sides lets the custom yes/no layout fill the dialog edge to
			// edge.
			alertSuspiciousDialog.setView(layout, 0, 0, 0, 0);

			txtMessage = (TextView) layout.findViewById(R.id.textView1);

			String message = getString(R.string.add_to_blocklist_text1)
					+ DIALOG_NUMBER + getString(R.string.add_to_blocklist_text2);
			txtMessage.setText(message);

			layoutyes = (LinearLayout) layout.findViewById(R.id.layoutadd);
			layoutyes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertSuspiciousDialog.dismiss();
					String number = DIALOG_NUMBER;
					MainLogic mainlogic = new MainLogic(DialogAddToBlock.this);
					
					// ';' ends a record and ',' separates name from number in blocklist.txt, so
					// both are turned into spaces. For example, a name "Smith, Jo" and the number
					// 5551234 give the record "Smith  Jo,5551234;".
					String person = mainlogic
							.getContactName(DIALOG_NUMBER).replace(';', ' ')
							.replace(',', ' ');
					String num = DIALOG_NUMBER.replace(';', ' ').replace(',',
							' ');
					String temp = person + "," + num + ";";

					WriteBlockItemInFileAppend(temp);
					
					// Contact-level blocking is done only when SDK_INT is exactly 9 or 10; other
					// versions only get the file record.
					if(android.os.Build.VERSION.SDK_INT==9 || android.os.Build.VERSION.SDK_INT==10)
			        {
						// An empty result means no existing contact matches the number.
						String contactid=getContactId(num,getApplicationContext());
						if(contactid.equals(""))
						{
							// The placeholder is found by display name. Its raw contact _ID is
							// returned, and that is the value addPhoneNumber writes as
							// RAW_CONTACT_ID.
							String id=checkContactBlockList("Call Blocker",getApplicationContext());
							if(id.equals(""))
							{
								addContact(num);	
							}
							else
							{
								long cnt_id=Long.parseLong(id);								
								// add is not called on this path, so the number gets the voicemail
								// flag only through the placeholder's contact, which was flagged
								// when addContact created it.
								addPhoneNumber(num,cnt_id);
							}
						}
						else
						{
							// The PhoneLookup _ID is a contact id, the same key that add matches
							// against Contacts._ID.
							long id=Long.parseLong(contactid);
							add(getApplicationContext(),id);
						}
			        }

					// Clearing the number before finishing leaves nothing for ShowSuspiciousDialog
					// to act on.
					DIALOG_NUMBER = "";
					finish();
				}
			});
			layoutNo = (LinearLayout) layout.findViewById(R.id.layouthelp);
			layoutNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertSuspiciousDialog.dismiss();
					DIALOG_NUMBER = "";
					finish();
				}
			});

			alertSuspiciousDialog.show();
		}

	}

	/**
	 * When the file exists it is opened in append mode; otherwise MODE_PRIVATE creates it. Records
	 * are written with no newline, so ';' is the only separator between them. Any IOException is
	 * swallowed, and the caller carries on as though the record had been written.
	 */
	public void WriteBlockItemInFileAppend(String item) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			String filename = "blocklist.txt";

			if (fileExists(DialogAddToBlock.this, filename)) {
				fOut = openFileOutput(filename, Context.MODE_APPEND);
			} else {
				fOut = openFileOutput(filename, Context.MODE_PRIVATE);
			}
			osw = new OutputStreamWriter(fOut);

			osw.write(item);
			osw.flush();
			osw.close();
		} catch (IOException ex) {

		}
	}

	/**
	 * Does a linear, exact and case-sensitive scan of the app's private file names; a name that
	 * appears nowhere gives false.
	 */
	public static boolean fileExists(Context context, String fileName) {
		boolean found = false;
		String[] filenames = context.fileList();
		for (String name : filenames) {
			if (name.equals(fileName)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	
	/**
	 * Returns the _ID (column 0) of the first raw contact whose display name equals name, or "" when
	 * none matches. The name is embedded in SQL between double quotes, so it must not contain one.
	 */
	public String checkContactBlockList(String name,Context context) {
    	String temp="";
        String select = "(" + ContactsContract.Contacts.DISPLAY_NAME + " == \"" + name + "\" "+ ")";
        Cursor contact = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, select, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // The cursor is handed to the activity to manage, so it is not closed here.
        startManagingCursor(contact);
        
        // Only the first row in localized display-name order is used.
        if (contact.moveToNext()){
        	 temp=contact.getString(0);
        }          
        
        return temp;
    	
    }
	
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.STARRED,
        ContactsContract.Contacts.TIMES_CONTACTED,
        ContactsContract.Contacts.CONTACT_PRESENCE,
        ContactsContract.Contacts.PHOTO_ID,
        ContactsContract.Contacts.LOOKUP_KEY,
        ContactsContract.Contacts.HAS_PHONE_NUMBER,
    };
	/**
	 * Looks the number up through the PhoneLookup filter URI, so the provider's own number
	 * matching decides what counts as a hit. The loop overwrites tempid on each row, so the last
	 * matching contact's _ID wins. A null cursor or no match gives "".
	 */
	public String getContactId(String phoneNumber, Context context) {
	    ContentResolver contentResolver = context.getContentResolver();
	    Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	    String[] projection = new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID};

	    String tempid = "";

	    Cursor cursor = contentResolver.query(uri, projection, null, null, null);
	    if (cursor != null) {
	        while (cursor.moveToNext()) {
	            tempid = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
	        }
	        cursor.close();
	    }

	    return tempid;
	}

	/**
	 * Runs a one-operation batch that adds a phone row of TYPE_OTHER to the given raw contact. Any
	 * exception is printed and not rethrown, so the caller cannot tell whether the insert
	 * happened.
	 */
	public void addPhoneNumber(String phoneNumber, long androidContactId){
            try
            {

            ArrayList < ContentProviderOperation > ops = new ArrayList < ContentProviderOperation > ();

            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, androidContactId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .build());

            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
            catch(Exception e){
            e.printStackTrace();
            }

            }

	/**
	 * Creates a raw contact named "Call Blocker" and takes its id from the URI that insert
	 * returns. It maps that id to the aggregated contact id, then inserts the phone, a second row
	 * holding the name and the structured-name row. It flags the contact for voicemail and stores
	 * the raw id under "rawid" in the default preferences. The contact id is read before the data
	 * rows go in. If that lookup fails it is -1, and the update in add then matches no row.
	 */
	public void addContact(String number) {
		String name = "Call Blocker";
		String phone = number;

		ContentValues values = new ContentValues(); // ContentValues =
													// <Nama_Kolom, Value>

		// Proses untuk pembuatan contact baru
		values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
		Uri urinama = getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(urinama);

		// Mengambil ID Contact
		long contactId = getContactId(getApplicationContext(), rawContactId);

		System.out.println("rawContactId = " + rawContactId);
		System.out.println("contactId = " + contactId);

		// hapus list value yang udah dimasukin sebelumnya
		values.clear();
		values.put(Data.DATA1, phone);
		values.put(Phone.TYPE, Phone.TYPE_OTHER);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.MIMETYPE, Data.CONTENT_TYPE);
		values.put(Data.DATA1, name);
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		// proses block contact
		add(getApplicationContext(), contactId);

		// save id ke shared preference
		SharedPreferences myPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = myPrefs.edit();
		// Each new placeholder overwrites the stored id, so "rawid" holds only the most recently
		// created one.
		editor.putLong("rawid", rawContactId);
		editor.commit();
	}

	/**
	 * Builds a one-operation batch that sets SEND_TO_VOICEMAIL to 1 on the contact whose _ID
	 * equals contactId. A failure is printed and swallowed, and an id that matches nothing updates
	 * no rows without any error.
	 */
	private static void add(Context context, long contactId) {
		String selection = ContactsContract.Contacts._ID + " = " + contactId;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation op = ContentProviderOperation
				.newUpdate(ContactsContract.Contacts.CONTENT_URI)
				.withSelection(selection, null)
				.withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, 1)
				.build();
		ops.add(op);
		try {
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads CONTACT_ID for the given raw contact id. The result is -1 when no row matches or the
	 * query throws, and the cursor is closed in every case by the finally block.
	 */
	public static long getContactId(Context context, long rawContactId) {
		Cursor cur = null;
		try {
			cur = context
					.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,
							new String[] { ContactsContract.RawContacts.CONTACT_ID },
							ContactsContract.RawContacts._ID + "=" + rawContactId,
							null, null);

			if (cur.moveToFirst()) {
				return cur.getLong(cur
						.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return -1;
	}

}
