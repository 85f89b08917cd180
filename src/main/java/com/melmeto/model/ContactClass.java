/*
 * Bundles a contact's name, number and photo, each set once in the constructor. Only getters are
 * offered, but the fields are package-private, so code in com.melmeto.model can still write them.
 */
package com.melmeto.model;

import android.graphics.Bitmap;

/**
 * A contact's name, number and photo; the photo is null when the contact has none.
 */
public class ContactClass {

	String name;
	String number;
	Bitmap contactimage;

	public ContactClass(String name, String number, Bitmap contactimage) {
		this.name = name;
		this.number = number;
		this.contactimage = contactimage;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public Bitmap getContactimage() {
		return contactimage;
	}
}
