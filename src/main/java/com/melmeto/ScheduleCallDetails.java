/*
 * Holds one scheduled call. The fields start as empty strings and a null photo. time has a setter
 * but no getter, and all fields are package-visible as well as reachable through the accessors.
 */
package com.melmeto;

import android.graphics.Bitmap;

/**
 * One scheduled fake call as ScheduleDB stores it: caller name, number, time and photo.
 */
public class ScheduleCallDetails {

	String name = "";
	String number = "";
	String time = "";
	Bitmap contactimage;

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

	public void setTime(String time) {
		this.time = time;
	}

	public Bitmap getContactimage() {
		return contactimage;
	}

	public void setContactimage(Bitmap contactimage) {
		this.contactimage = contactimage;
	}
}
