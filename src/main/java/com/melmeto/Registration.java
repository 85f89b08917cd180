/*
 * Runs the app's registration screen: it styles the action bar, offers a Register button and a
 * terms-of-service link, and keeps a server check-in path. The Register button starts RegService,
 * opens CallBlockerUiActivity and closes this screen. adduser builds a registration request from a
 * device id, model and SIM dialing code, then reads the reply. The reply becomes a numeric message
 * for the handler, which saves install or premium status in default shared preferences and then
 * always sends message 2. Message 2 moves on to the main UI.
 */
package com.melmeto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melmeto.logic.RegService;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for first-time registration. The progress dialog and the last looked-up country code
 * are kept as fields so the handler and adduser can share them.
 */
public class Registration extends SherlockActivity {

	Button btnregister;
	String countrycode;
	/**
	 * Dismissed by the handler for messages 7, 8, 9 and 10, so it must be assigned and showing
	 * before adduser can send any of those.
	 */
	ProgressDialog dialog;
	public static final int ERROR = 0x00;
	public static final int SUCCESS = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// actionbar customisation code
		setTheme(R.style.Theme_custom);

		// We use a custom title bar
		super.onCreate(savedInstanceState);

		// Hides the stock title and shows an inflated custom view instead, on a white background,
		// with an up arrow handled in onOptionsItemSelected.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the action bar takes ownership of it through
		// setCustomView.
		View v = inflater.inflate(R.layout.titleview_normal, null);

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Cabin-SemiBold-TTF.ttf");

		TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.registration_title));
		txtTitle.setTypeface(type);
		bar.setCustomView(v);

		setContentView(R.layout.register);

		btnregister = (Button) findViewById(R.id.btnregister);
		// Hands registration to RegService in the background and goes straight to the main screen,
		// so no server reply is awaited here.
		btnregister.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				FlurryAgent
						.onEvent("CallBlocker - Registration page- Register button click");

				Intent regIntent = new Intent(Registration.this,
						RegService.class);
				startService(regIntent);

				Intent i = new Intent(Registration.this,
						CallBlockerUiActivity.class);
				startActivity(i);

				
				// close activity
				finish();

			}
		});

		// The text is underlined through an HTML span so it reads as a link, and a tap shows the
		// EULA over this activity.
		TextView tx = (TextView) findViewById(R.id.txtEulaLink);
		tx.setText(Html.fromHtml("<u>Terms of service</u>"));
		tx.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Eula.show(Registration.this);
			}
		});

	}

	/**
	 * Does blocking network I/O with up to 10 s connect and 10 s read timeouts, so it has to run
	 * off the main thread. Results reach the UI only as handler messages.
	 */
	public void adduser() {
		BufferedReader reader = null;

		try {
			String imei = getIMEI();
			String model = getModel();
			// Turns the device id into the registration id. A null id or one shorter than 13
			// characters makes this throw, and the last catch turns that into message 10.
			String regid = generateProductId(imei);
			countrycode = getCountryCode();

			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("http://www.registration-server.example/Android_App_premium/CallBlocker.aspx?regid=");
			urlBuilder.append(URLEncoder.encode(regid, "UTF-8"));
			urlBuilder.append("&model=");
			urlBuilder.append(URLEncoder.encode(model, "UTF-8"));
			urlBuilder.append("&purchasestate=");
			urlBuilder.append(URLEncoder.encode("trial", "UTF-8"));
			urlBuilder.append("&productid=");
			// The product, order and purchase-time parameters are sent empty, and the purchase
			// state is always "trial" for this request.
			urlBuilder.append(URLEncoder.encode("", "UTF-8"));
			urlBuilder.append("&orderid=");
			urlBuilder.append(URLEncoder.encode("", "UTF-8"));
			urlBuilder.append("&countrycode=");
			urlBuilder.append(URLEncoder.encode(countrycode, "UTF-8"));
			urlBuilder.append("&purchasetime=");
			urlBuilder.append(URLEncoder.encode("", "UTF-8"));
			urlBuilder.append("&request=");
			urlBuilder.append(URLEncoder.encode("registration", "UTF-8"));

			URL url = new URL(urlBuilder.toString());
			URLConnection connection = url.openConnection();

			// Timeout settings for 10 seconds: if the connection cannot be
			// immediately accepted within the preset timeout.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String str;
			// Lines are joined with no separators, so only the start of the whole body matters to
			// the checks below.
			while ((str = reader.readLine()) != null) {

				sb.append(str);

			}
			reader.close();
			
			// Only the first character is tested: "7…" means trial, "8…" purchased and "9…"
			// expired. Any other reply sends no message, so the screen stays open.
			if(sb.toString().startsWith("7")){
					handler.sendEmptyMessage(7);
			}else if(sb.toString().startsWith("8")){
					handler.sendEmptyMessage(8);
			}else if(sb.toString().startsWith("9")){
					handler.sendEmptyMessage(9);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Every failure, whether a bad URL, an I/O error or anything else, ends as message 10.
			handler.sendEmptyMessage(10);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(10);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(10);
		}

	}

	private String getIMEI() {
		String IMEI = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
			if (IMEI == null) {
				String m_szDevIDShort = "35"
						+ (Build.BOARD.length() % 10)
						+ (Build.BRAND.length() % 10)
						+ (Build.CPU_ABI.length() % 10)
						+ (Build.DEVICE.length() % 10)
						+ (Build.DISPLAY.length() % 10)
						+ (Build.HOST.length() % 10)
						+ (Build.ID.length() % 10)
						+ (Build.MANUFACTURER.length() % 10)
						+ (Build.MODEL.length() % 10)
						+ (Build.PRODUCT.length() % 10)
						+ (Build.TAGS.length() % 10)
						+ (Build.TYPE.length() % 10)
						+ (Build.USER.length() % 10);
				IMEI = m_szDevIDShort;
			}
		} catch (Exception e) {
		}
		return IMEI;
	}

	/**
	 * Falls back to "error" only if reading Build.MODEL throws.
	 */
	private String getModel() {
		String model = "error";
		try {
			model = Build.MODEL;
		} catch (Exception e) {
		}

		return model;
	}

	// product id generation algo
	public String generateProductId(String imei) {
		// Builds an 8-character id from a lower-cased device id that must have at least 13
		// characters. The characters at indexes 2, 4, 7, 8, 9 and 10 are each shifted forward by 3
		// through the paired tables, so digits wrap mod 10 and a–z wrap mod 26. Any other
		// character becomes "a". The characters at 11 and 12 are then appended unchanged. For
		// example, "123456789012345" takes 3,5,8,9,0,1, which becomes 6,8,1,2,3,4, and then adds
		// "23" to give "68123423". A letter outside a–z makes indexOf return -1, and the substring
		// call then throws.
		String proid = "";
		String s = imei.toLowerCase();
		String tempalphaoriginal = "abcdefghijklmnopqrstuvwxyz";
		String tempalphaconverted = "defghijklmnopqrstuvwxyzabc";
		String tempnumoriginal = "0123456789";
		String tempnumconverted = "3456789012";
		int tempindex;
		char imeitochar[] = s.toCharArray();
		// Each of the six blocks below repeats the same three-way mapping on a different index.
		char a1 = imeitochar[2];
		if (Character.isDigit(a1)) {

			tempindex = tempnumoriginal.indexOf(a1 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a1)) {

			tempindex = tempalphaoriginal.indexOf(a1 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		char a2 = imeitochar[4];
		if (Character.isDigit(a2)) {

			tempindex = tempnumoriginal.indexOf(a2 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a2)) {

			tempindex = tempalphaoriginal.indexOf(a2 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		char a3 = imeitochar[7];
		if (Character.isDigit(a3)) {

			tempindex = tempnumoriginal.indexOf(a3 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a3)) {

			tempindex = tempalphaoriginal.indexOf(a3 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		char a4 = imeitochar[8];
		if (Character.isDigit(a4)) {

			tempindex = tempnumoriginal.indexOf(a4 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a4)) {

			tempindex = tempalphaoriginal.indexOf(a4 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		char a5 = imeitochar[9];
		if (Character.isDigit(a5)) {

			tempindex = tempnumoriginal.indexOf(a5 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a5)) {

			tempindex = tempalphaoriginal.indexOf(a5 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		char a6 = imeitochar[10];
		if (Character.isDigit(a6)) {

			tempindex = tempnumoriginal.indexOf(a6 + "");
			proid += tempnumconverted.substring(tempindex, tempindex + 1);

		} else if (Character.isLetter(a6)) {

			tempindex = tempalphaoriginal.indexOf(a6 + "");
			proid += tempalphaconverted.substring(tempindex, tempindex + 1);

		} else {
			proid = proid + "a";
		}

		// These last two characters are copied as is, with no shift.
		char append1 = imeitochar[11];
		char append2 = imeitochar[12];

		proid = proid + append1 + append2;
		return proid;
	}

	/**
	 * Returns true if any network the system reports with type name WIFI or MOBILE is connected.
	 * Other network types are ignored.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	// get the dialing code of the SIM's country
	public String getCountryCode() {

		// Returns "" when the SIM country is missing from the table.
		String country = "";

		// The dialing codes and the ISO codes below are parallel lists matched by position, so an
		// edit to one must keep both in the same order and length. Codes such as 1 or 7 repeat,
		// which is harmless because lookup goes through the ISO list.
		String countrycode = "93,355,213,1,376,244,1,672,1,54,374,297,61,43,994,1,973,880,1,375,32,501,229,1,975,591,387,267,55,1,673,359,226,95,257,855,237,1,238,1,236,235,56,86,61,61,57,269,682,506,385,53,357,420,243,45,253,1,1,593,20,503,240,291,372,251,500,298,679,358,33,689,241,220,995,49,233,350,30,299,1,1,502,224,245,592,509,379,504,852,36,354,91,62,98,964,353,44,972,39,225,1,81,962,7,254,686,965,996,856,371,961,266,231,218,423,370,352,853,389,261,265,60,960,223,356,692,222,230,262,52,373,377,976,382,1,212,258,264,674,977,31,599,687,64,505,227,234,683,672,850,1,47,968,92,680,507,675,595,51,63,870,48,351,1,974,242,40,7,250,590,290,1,1,1,508,1,685,378,239,966,221,381,248,232,65,421,386,677,252,27,82,34,94,249,597,268,46,41,963,886,992,255,66,670,228,690,676,1,216,90,993,1,688,256,380,971,44,1,598,1,998,678,58,84,681,970,212,967,260,263";

		String countryisocode = "AF,AL,DZ,AS,AD,AO,AI,AQ,AG,AR,AM,AW,AU,AT,AZ,BS,BH,BD,BB,BY,BE,BZ,BJ,BM,BT,BO,BA,BW,BR,VG,BN,BG,BF,MM,BI,KH,CM,CA,CV,KY,CF,TD,CL,CN,CX,CC,CO,KM,CK,CR,HR,CU,CY,CZ,CD,DK,DJ,DM,DO,EC,EG,SV,GQ,ER,EE,ET,FK,FO,FJ,FI,FR,PF,GA,GM,GE,DE,GH,GI,GR,GL,GD,GU,GT,GN,GW,GY,HT,VA,HN,HK,HU,IS,IN,ID,IR,IQ,IE,IM,IL,IT,CI,JM,JP,JO,KZ,KE,KI,KW,KG,LA,LV,LB,LS,LR,LY,LI,LT,LU,MO,MK,MG,MW,MY,MV,ML,MT,MH,MR,MU,YT,MX,MD,MC,MN,ME,MS,MA,MZ,NA,NR,NP,NL,AN,NC,NZ,NI,NE,NG,NU,NF,KP,MP,NO,OM,PK,PW,PA,PG,PY,PE,PH,PN,PL,PT,PR,QA,CG,RO,RU,RW,BL,SH,KN,LC,MF,PM,VC,WS,SM,ST,SA,SN,RS,SC,SL,SG,SK,SI,SB,SO,ZA,KR,ES,LK,SD,SR,SZ,SE,CH,SY,TW,TJ,TZ,TH,TL,TG,TK,TO,TT,TN,TR,TM,TC,TV,UG,UA,AE,GB,US,UY,VI,UZ,VU,VE,VN,WF,SS,EH,YE,ZM,ZW";

		String[] arrCountryCode = countrycode.split(",");
		String[] arrCountryISOCode = countryisocode.split(",");

		List<String> listCountryCode = Arrays.asList(arrCountryCode);
		List<String> listCountryISOCode = Arrays.asList(arrCountryISOCode);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCodesim = tm.getSimCountryIso();

		// SIM ISO codes are lower case, while the table is upper case. For example, "af" becomes
		// "AF", which is at index 0 and maps to "93".
		countryCodesim = countryCodesim.toUpperCase();

		int index = listCountryISOCode.indexOf(countryCodesim);

		if (index >= 0) {
			country = listCountryCode.get(index);
		}

		return country;
	}

	// activity start and stop for flurry analystics
	@Override
	protected void onStart() {
		super.onStart();
		// This starts an analytics session, paired with the end call in onStop so each visible
		// period counts as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// handler to process the server response
	Handler handler = new Handler() {

		// The handler is built on the thread that creates the activity, so these branches run
		// there even when adduser posts from a worker. The branches are independent ifs, and each
		// status branch re-posts message 2 instead of navigating itself.
		@Override
		public void handleMessage(Message msg) {

			// Messages 1, 3, 4, 5 and 10 all reset "istall_status" to 0 before moving on. That key
			// name is read elsewhere exactly as spelled, so it must not be changed here alone.
			if (msg.what == SUCCESS) {
				// store the init status in preferences
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 0);
				edt.commit();
				handler.sendEmptyMessage(2);
			}

			// The single exit path: every other branch ends here, so the main screen opens and
			// this activity finishes exactly once per result.
			if (msg.what == 2) {
				Intent i = new Intent(Registration.this,
						CallBlockerUiActivity.class);
				startActivity(i);
				// close activity
				finish();

			}

			if (msg.what == 3) {
				// store the init status
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 0);
				edt.commit();

				handler.sendEmptyMessage(2);
			}

			if (msg.what == 4) {
				// store the init status
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 0);
				edt.commit();

				handler.sendEmptyMessage(2);
			}

			if (msg.what == 5) {

				// store the install status in preferences
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 0);
				edt.commit();
				handler.sendEmptyMessage(2);
			}

			// These three branches map the server's leading digit to a "premiumstatus" string.
			// commit() writes synchronously, so the value is saved before message 2 starts the
			// next activity.
			if (msg.what == 7) {

				dialog.dismiss();

				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("premiumstatus", "trial");
				editor.commit();
				handler.sendEmptyMessage(2);
			}

			if (msg.what == 8) {

				dialog.dismiss();

				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("premiumstatus", "purchased");
				editor.commit();
				handler.sendEmptyMessage(2);
			}

			if (msg.what == 9) {

				dialog.dismiss();

				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("premiumstatus", "expired");
				editor.commit();
				handler.sendEmptyMessage(2);
			}

			// request failed
			if (msg.what == 10) {

				// Failure keeps the premium status unchanged and only records the install status,
				// then continues to the main screen just as success would.
				dialog.dismiss();

				// store the install status in preferences
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(Registration.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 0);
				edt.commit();
				handler.sendEmptyMessage(2);
			}

		}

	};

	/**
	 * The action-bar up arrow acts like the back key. All other items fall through to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			b = true;
			break;

		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
}
