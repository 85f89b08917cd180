/*
 * Lets the user choose a fake caller's name, number and photo, saves them to default shared
 * preferences, and sets a one-shot alarm that broadcasts to FakeCallReceiver after 10 seconds, 1
 * minute or 5 minutes. onCreateView restores the saved values, using getimage to decode the stored
 * Base64 JPEG, and wires the buttons. Each delay button reads the fields and the shown image and
 * passes them to saveData, which validates, encodes and stores them before calling the matching
 * schedule method. Contact picking goes through startActivityForResult and then onActivityResult,
 * which fills the fields from the contacts provider. The "premiumstatus" preference decides
 * whether ads are hidden and whether the custom-time screen opens.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeto.logic.FakeCallReceiver;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class SetCallActivity extends Fragment{

	/**
	 * Request code that onActivityResult matches to recognise the contact-pick result.
	 */
	public static final int PICK_CONTACT = 1;
	EditText edtName,edtNumber;
	Button btnSelectContact,btnSchedule;
	ImageView imgContact;
	Button btn10sec,btn1min,btn5min;
	/**
	 * Set in onCreateView. The schedule methods use it, so they need the view to have been created
	 * first.
	 */
	AlarmManager alarmMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.layout_set_call,container,false);
		AdView addview = (AdView)fragView.findViewById(R.id.adView);
		// The ad view is hidden only when premiumstatus is exactly "purchased".
		if(IsPaidVersionInstalled(getActivity().getApplicationContext())){
			addview.stopLoading(); 
			addview.setVisibility(View.GONE);
		}
		SharedPreferences shre=PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		String namedata=shre.getString("name", "");
		String numberdata=shre.getString("number","");
		// Null when no image has been saved. In that case the image view keeps the drawable it was
		// inflated with.
		Bitmap bmpdata = getimage();
		edtName=(EditText)fragView.findViewById(R.id.edtname);
		edtName.setText(namedata);
		edtNumber=(EditText)fragView.findViewById(R.id.edtnumber);
		edtNumber.setText(numberdata);
		btnSelectContact=(Button)fragView.findViewById(R.id.select_contact);
		imgContact=(ImageView)fragView.findViewById(R.id.imgcontact);
		if(bmpdata!=null)
			imgContact.setImageBitmap(bmpdata);
		btnSelectContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - Select/Change caller button click");
				Intent intent = new Intent(Intent.ACTION_PICK,  ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);

			}
		});


		alarmMgr =(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

		btn10sec=(Button)fragView.findViewById(R.id.btn10sec);
		btn1min=(Button)fragView.findViewById(R.id.btn1min);
		btn5min=(Button)fragView.findViewById(R.id.btn5min);
		btn10sec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - 10 sec button click");
				String name=edtName.getText().toString();
				String number=edtNumber.getText().toString();
				// The image view must hold a BitmapDrawable, otherwise this cast throws
				// ClassCastException.
				Bitmap bitmap = ((BitmapDrawable)imgContact.getDrawable()).getBitmap();
				// saveData interprets the last argument: 10 means seconds, while 1 and 5 mean
				// minutes.
				saveData(name, number, bitmap,10);

			}
		});

		btn1min.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - 1 min button click");
				String name=edtName.getText().toString();
				String number=edtNumber.getText().toString();
				Bitmap bitmap = ((BitmapDrawable)imgContact.getDrawable()).getBitmap();
				saveData(name,number, bitmap,1);

			}
		});

		btn5min.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - 5 min button click");
				String name=edtName.getText().toString();
				String number=edtNumber.getText().toString();
				Bitmap bitmap = ((BitmapDrawable)imgContact.getDrawable()).getBitmap();
				saveData(name, number, bitmap,5);

			}
		});

		btnSchedule=(Button)fragView.findViewById(R.id.btnschedule);

		btnSchedule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a stored value of "trial", or a missing key (which defaults to
				// "trial"), or "purchased" opens ScheduleTab. Any other stored value shows the
				// purchase dialog instead.
				if(!PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("premiumstatus", "trial").equals("trial")&&!SetCallActivity.IsPaidVersionInstalled(getActivity().getApplicationContext())){
					LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInflater.inflate(R.layout.custom_dialig_premium_fake_call, null);
					TextView txtmessage = (TextView) view.findViewById(R.id.textView1);
					txtmessage.setText(getString(R.string.newlogsactivity_premium_version));

					final AlertDialog dialog1 = new AlertDialog.Builder(getActivity()).create();
					dialog1.setView(view, 0, 0, 0, 0);
					dialog1.setInverseBackgroundForced(true);
					// Touches outside do not close the dialog. The two layout click handlers below
					// dismiss it.
					dialog1.setCanceledOnTouchOutside(false);
					LinearLayout layoutgetpremium=(LinearLayout)view.findViewById(R.id.layoutgetpremium);
					layoutgetpremium.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - Custom time pro popup - Buy button click");
							Intent i=new Intent(getActivity().getApplicationContext(),NewPurchasePro.class);
							startActivity(i);


						}
					});
					LinearLayout layoutcancel=(LinearLayout)view.findViewById(R.id.layoutcancel);
					layoutcancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page  - Custom time pro popup - Cancel button click");

						}
					});
					dialog1.show();

				}else{
					FlurryAgent.onEvent("CallBlocker - Fake call Option - Fake call Page - Set call page - Custom time (Pro) button click");
					Intent i=new Intent(getActivity().getApplicationContext(),ScheduleTab.class);
					startActivity(i);
				}
			}
		});
		return fragView;

	}

	

	public static final boolean IsPaidVersionInstalled(Context ctx) {
		
		
		// A missing key defaults to "trial", so only an explicitly stored "purchased" returns
		// true.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("premiumstatus", "trial").equals("purchased");

	}

	public void schedulefor10sec(){
		Intent intent = new Intent(getActivity().getApplicationContext(), FakeCallReceiver.class);
		intent.putExtra("from", "ui");
		// All three schedule methods build an equal intent with request code 0.
		// FLAG_CANCEL_CURRENT therefore cancels any earlier pending intent, so only the most
		// recently scheduled fake call fires.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.SECOND, 10);
		// RTC_WAKEUP fires at wall-clock time and wakes the device. Here that is the current time
		// plus 10,000 ms.
		alarmMgr.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(), pendingIntent);
		Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.fake_call_activated), Toast.LENGTH_LONG).show();

	}

	public void schedulefor1min(){
		Intent intent = new Intent(getActivity().getApplicationContext(), FakeCallReceiver.class);
		intent.putExtra("from", "ui");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.MINUTE, 1);
		// Same as above, but the trigger is now plus 60,000 ms.
		alarmMgr.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(), pendingIntent);
		Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.fake_call_activated), Toast.LENGTH_LONG).show();

	}

	public void schedulefor5min(){
		Intent intent = new Intent(getActivity().getApplicationContext(), FakeCallReceiver.class);
		intent.putExtra("from", "ui");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.MINUTE, 5);
		// Same as above, but the trigger is now plus 300,000 ms.
		alarmMgr.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(), pendingIntent);
		Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.fake_call_activated), Toast.LENGTH_LONG).show();
	}
	
	
	public Bitmap getimage(){
		SharedPreferences shr= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		String previouslyEncodedImage = shr.getString("image_data", "");

		Bitmap bitmap=null;
		// An empty string means nothing has been stored, so the method returns null.
		// decodeByteArray also returns null if the decoded bytes are not an image.
		if( !previouslyEncodedImage.equalsIgnoreCase("") ){
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				Cursor cursor = null;
				try {
					String name = "";
					String number = "";
					Uri result = data.getData();
					// The last path segment of the picked contact's URI is used as its contact id.
					// It drives both queries and is parsed to a long for the photo lookup.
					String id = result.getLastPathSegment();
					ContentResolver cr = getActivity().getContentResolver();
					cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
							null, ContactsContract.Contacts._ID + "=?",
							new String[] { id }, null);
					while (cursor.moveToNext()) {
						int nameFieldColumnIndex = cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						name = cursor.getString(nameFieldColumnIndex);
						Cursor phones = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);
						// Only TYPE_MOBILE numbers are kept. If a contact has several, the last
						// one read wins. A contact with no mobile number leaves number empty,
						// which leads to the failure toast.
						while (phones.moveToNext()) {
							int phoneType = phones.getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							switch (phoneType) {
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
					// A non-numeric id throws here before any field is changed, and the catch
					// below handles it.
					long l = Long.parseLong(id);
					Bitmap bmp = loadContactPhoto(cr, l);
					if (!name.equals("") && !number.equals("")) {
						edtName.setText(name);
						edtNumber.setText(number);

						if(bmp!=null){
							imgContact.setImageBitmap(bmp);
						}else{
							// Falls back to user_icon when the contact has no photo.
							// setImageBitmap still leaves a BitmapDrawable, so the delay buttons'
							// cast keeps working.
							Bitmap bMapOriginal = BitmapFactory.decodeResource(this.getResources(),
									R.drawable.user_icon); 
							imgContact.setImageBitmap(bMapOriginal);
						}

						
					}
					else{
						Toast.makeText(getActivity().getApplicationContext(), "Failed to find contact!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			}
		}
	}
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, uri);
		// openContactPhotoInputStream returns null when the contact has no photo.
		if (input == null) {
			return null;
		}
		Bitmap photo = BitmapFactory.decodeStream(input);
		// A failure to close is ignored because the photo has already been decoded.
		try {
			input.close();
		} catch (IOException e) {
		}
		return photo;
	}
	public void saveData(String name,String number,Bitmap bmpimage,int time){
		// The name is checked before the number, so at most one toast shows. Nothing is saved or
		// scheduled unless both are non-empty.
		if(name.equals("")){
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.name_blank), Toast.LENGTH_SHORT).show();
		}else if(number.equals("")){
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.number_blank), Toast.LENGTH_SHORT).show();
		}else{
			Bitmap bitmap=null;
			if(bmpimage==null)
			{
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon);
			}else{
				bitmap=bmpimage;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			// JPEG at quality 100. Any alpha channel in the image is dropped.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray(); 
			// getimage decodes with the same Base64.DEFAULT flag, so the round trip matches.
			String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

			SharedPreferences shre=PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor edit=shre.edit();
			edit.putString("image_data", encodedImage);
			edit.putString("name", name);
			edit.putString("number",number);
			// commit writes synchronously, so the values are stored before the alarm is set.
			edit.commit();
			// Example: time 10 calls schedulefor10sec. A value other than 10, 1 or 5 saves the
			// data but schedules nothing.
			if(time==10){
				schedulefor10sec();
			}
			if(time==1){
				schedulefor1min();
			}
			if(time==5){
				schedulefor5min();
			}
		}
	}
		@Override
		public void onStart() {
			super.onStart();
			// Opens the analytics session, which onStop ends.
			FlurryAgent.onStartSession(getActivity().getApplicationContext(), "YOUR_FLURRY_API_KEY");

		}

		@Override
		public void onStop() {
			super.onStop();
			FlurryAgent.onEndSession(getActivity().getApplicationContext());


		}

}
