/*
 * Each public method runs one PhoneLookup query through lookup, reads only the first row and
 * closes the cursor itself. The projection carries the contact id, display name and number, which
 * the three methods need between them. A null cursor is treated like no match.
 */
package com.melmeto.logic;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melmeto.model.ContactClass;

import java.io.InputStream;

/**
 * Contact lookups by phone number through the phone's PhoneLookup table. A number that no contact
 * has gives "" for its name, 0 from lookupContact and a ContactClass with empty fields.
 */
public class MainLogic {

	Context context;

	public MainLogic(Context context) {
		this.context = context;
	}

	private Cursor lookup(String number) {
		// Uri.encode keeps characters such as + and spaces from altering the path, e.g. "+91
		// 98765" becomes %2B91%2098765.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, new String[] {
				ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.NUMBER }, null, null, null);
	}

	public String getContactName(String number) {
		String name = "";
		Cursor c = lookup(number);
		if (c != null) {
			if (c.moveToFirst())
				name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			c.close();
		}
		// A matched contact whose display name is null also comes back as empty.
		return name == null ? "" : name;
	}

	/**
	 * Returns 1 when any contact matches the number and 0 otherwise.
	 */
	public int lookupContact(String number) {
		Cursor c = lookup(number);
		int found = 0;
		if (c != null) {
			if (c.moveToFirst())
				found = 1;
			c.close();
		}
		return found;
	}

	public ContactClass getContactData(String number) {
		String name = "", phone = "";
		Bitmap photo = null;
		Cursor c = lookup(number);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				phone = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER));
				// The photo is read through the contact's Contacts URI, built from the PhoneLookup
				// _ID. A contact without a photo gives a null stream, which leaves the photo null.
				Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						c.getLong(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID)));
				InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
				if (in != null)
					photo = BitmapFactory.decodeStream(in);
			}
			c.close();
		}
		return new ContactClass(name == null ? "" : name, phone == null ? "" : phone, photo);
	}
}
