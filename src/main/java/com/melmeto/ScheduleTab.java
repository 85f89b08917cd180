/*
 * onCreate finds the form views and wires the schedule button. schedule checks the name and
 * number, builds the ring time from the two pickers and stores the caller with the current photo.
 * It then sets an exact wake-up alarm for that time and finally creates the marker file the list
 * watches. The list fragment is added on first creation only.
 */
package com.melmeto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melmeto.data.ScheduleDB;
import com.melmeto.logic.FakeCallReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * Schedules a fake call at a chosen date and time: the caller is stored with ScheduleDB.addCall and
 * an alarm fires FakeCallReceiver with from = schedule and the row id. The scheduled calls are
 * listed below by ScheduledFakeCall.
 */
public class ScheduleTab extends SherlockFragmentActivity {

	EditText edtName, edtNumber;
	ImageView imgContact;
	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_custom);
		super.onCreate(savedInstanceState);
		setTitle(R.string.schedule_title);
		setContentView(R.layout.schedule_tab);
		edtName = (EditText) findViewById(R.id.edtname);
		edtNumber = (EditText) findViewById(R.id.edtnumber);
		imgContact = (ImageView) findViewById(R.id.imgcontact);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		findViewById(R.id.btnschedule).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				schedule();
			}
		});
		// After a configuration change the fragment manager restores the list fragment itself, so
		// adding it again would show it twice.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.scheduledlist, new ScheduledFakeCall()).commit();
	}

	void schedule() {
		String name = edtName.getText().toString();
		String number = edtNumber.getText().toString();
		// The name is checked before the number, so with both blank only the name toast shows.
		if (name.equals("")) {
			Toast.makeText(this, getString(R.string.name_blank), Toast.LENGTH_SHORT).show();
			return;
		}
		if (number.equals("")) {
			Toast.makeText(this, getString(R.string.number_blank), Toast.LENGTH_SHORT).show();
			return;
		}
		Calendar time = Calendar.getInstance();
		// DatePicker months count from 0, as Calendar's do, so getMonth passes through unchanged;
		// seconds are set to 0.
		time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		// The photo shown at this moment is compressed to JPEG at quality 100, and its bytes are
		// stored with the row.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		((BitmapDrawable) imgContact.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The time is stored as decimal millisecond text; the returned row id identifies this call
		// to the alarm and the receiver.
		long id = new ScheduleDB(this).addCall(name, number, baos.toByteArray(), "" + time.getTimeInMillis());

		// FakeCallReceiver passes from and id on to the call screen it opens.
		Intent intent = new Intent(this, FakeCallReceiver.class);
		intent.putExtra("from", "schedule");
		intent.putExtra("id", (int) id);
		// Using the row id as request code gives every scheduled call its own PendingIntent, and
		// FLAG_CANCEL_CURRENT replaces an older one with the same code. The int cast keeps only
		// the low 32 bits of the id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

		// ScheduledFakeCall reloads its list when this file is created.
		try {
			// createNewFile does not make the CallSuite folder, so the folder must already exist.
			// An IOException is ignored and the toast still shows.
			new File(Environment.getExternalStorageDirectory(), "CallSuite/temp.txt").createNewFile();
		} catch (IOException e) {
		}
		Toast.makeText(this, getString(R.string.schedule_done), Toast.LENGTH_SHORT).show();
	}
}
