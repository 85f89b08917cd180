/*
 * Registers the device once with a remote server. onStart runs adduser on a worker thread while
 * istall_status is 0. adduser sends an id derived from the device id, together with the model and
 * the SIM's calling code, and turns the first character of the reply into a Handler message. On
 * the main thread the Handler saves premiumstatus, sets istall_status to 1 and stops the service.
 * The failure message only stops the service, so the next start tries again.
 */
package com.melmeto.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class RegService extends Service {

	/**
	 * Set by adduser from getCountryCode; it holds an empty string when the SIM country is not in
	 * the table.
	 */
	String countrycode;
	 public static final int SUCCESS=1,ERROR=0;
	 
	 /**
	  * This Handler is created with the service on the main thread, so the worker thread in
	  * adduser hands its results over through messages instead of writing preferences itself.
	  */
	 Handler h=new Handler()
	 {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.what==SUCCESS)
	    	{
	    		stopSelf();
	    	}
	    	// Message 2 ends the 7, 8 and 9 paths. Setting istall_status to 1 makes every later
	    	// onStart call stop immediately.
	    	if(msg.what==2)
			{
	    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegService.this);
				SharedPreferences.Editor edt = pref.edit();
				edt.putInt("istall_status", 1);
				edt.commit();
				stopSelf();
			}
	    	if(msg.what==3)
			{
				stopSelf();
			}
	    	if(msg.what==4)
			{
				stopSelf();
			}
			if(msg.what==5)
			{
				stopSelf();
			}
			if(msg.what==7) // for trial
			{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(RegService.this);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("premiumstatus", "trial");
					editor.commit();
					// premiumstatus is committed before message 2 is queued, so both preferences
					// are written before stopSelf runs.
					h.sendEmptyMessage(2);
			}
			if(msg.what==8) // for purchased product
			{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(RegService.this);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("premiumstatus", "purchased");
					editor.commit();
					h.sendEmptyMessage(2);
			}
			if(msg.what==9)
			{
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(RegService.this);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("premiumstatus", "expired");
					editor.commit();
					h.sendEmptyMessage(2);
			}
			if(msg.what==10) // registration request failed
			{
				stopSelf();
			}
	    }
	 };
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
	/**
	 * Each start while istall_status is still 0 launches a new thread, so starts that overlap can
	 * each send a registration request.
	 */
	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int getInstalledStatus = pref.getInt("istall_status", 0);
		if(getInstalledStatus==0)
		{
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run() {
					adduser();
				}
			});
			t.start();
		}
		else
		{
			stopSelf();
		}
	}
	
	/**
	 * This method does blocking network I/O, so it must not run on the main thread, which is why
	 * onStart calls it from a new Thread.
	 */
	public void adduser() { // For registration
		try {
			String imei = getIMEI();
			String model = getModel();
			String regid = generateProductId(imei);
			countrycode = getCountryCode();
			// purchasestate is always sent as trial, and productid, orderid and purchasetime are
			// always empty. Every value is URL-encoded, so spaces or symbols in the model name
			// cannot break the query string.
			String urlfinal = "http://www.registration.example/Android_App_premium/CallBlocker.aspx?" 
					+ "regid="+ URLEncoder.encode(regid, "UTF-8") 
					+ "&model="+ URLEncoder.encode(model, "UTF-8") 
					+ "&purchasestate="   + URLEncoder.encode("trial", "UTF-8")
					+ "&productid="   + URLEncoder.encode("", "UTF-8")
					+ "&orderid="   + URLEncoder.encode("", "UTF-8")
					+ "&countrycode="   + URLEncoder.encode(countrycode, "UTF-8")
					+ "&purchasetime="   + URLEncoder.encode("", "UTF-8")
					+ "&request="   + URLEncoder.encode("registration", "UTF-8");
			URL url = new URL(urlfinal);
			URLConnection c = url.openConnection();
			// The 5-second connect and 10-second read timeouts bound how long the worker thread
			// waits. A timeout arrives as an IOException, which sends message 10.
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(c
					.getInputStream()));
			String str;
			StringBuffer sb = new StringBuffer("");
			while ((str = in.readLine()) != null) {
				sb.append(str);
			}
			in.close();
			// Only the first character of the concatenated reply lines matters: 7, 8 and 9 select
			// the trial, purchased and expired cases of the Handler. Any other reply returns
			// without a message, so istall_status stays 0.
			if (sb.toString().startsWith("7")) {
				h.sendEmptyMessage(7);
				return;
			}
			else if (sb.toString().startsWith("8")) {
				h.sendEmptyMessage(8);
				return;
			}
			else if (sb.toString().startsWith("9")) {
				
				h.sendEmptyMessage(9);
				return;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			h.sendEmptyMessage(10);
		} catch (IOException e) {
			e.printStackTrace();
			h.sendEmptyMessage(10);
		} catch (Exception ex) {
			ex.printStackTrace();
			h.sendEmptyMessage(10);
		}

	}

	/**
	 * When getDeviceId returns null, a fallback id is built from "35" followed by 13 digits, each
	 * being the length of one Build field modulo 10. This always gives 15 characters, enough for
	 * generateProductId, which reads up to index 12. If an exception is thrown instead, the result
	 * is null, and adduser then fails with message 10.
	 */
	private String getIMEI() {
		String IMEI = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
			if(IMEI==null)
			{
				String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); 
				IMEI=m_szDevIDShort;
			}
		} catch (Exception e) {

		}
		return IMEI;
	}

	private String getModel() {
		String model = "error";
		try {
			model = Build.MODEL;
		} catch (Exception e) {

		}
		return model;
	}
	
	/**
	 * Builds an 8-character id from the lower-cased imei. The characters at indexes 2, 4, 7, 8, 9
	 * and 10 are each moved three places forward with wraparound, within 0-9 for digits and a-z
	 * for letters. Any other character becomes "a", and indexes 11 and 12 are appended unchanged.
	 * For example, "123456789012345" maps '3' to '6', '5' to '8', '8' to '1', '9' to '2', '0' to
	 * '3' and '1' to '4', then appends '2' and '3', giving "68123423". An input shorter than 13
	 * characters throws, which adduser reports as message 10.
	 */
	public String generateProductId(String imei){
		
		  String proid="";
		  String s1=imei.toLowerCase();
		  String tempalphaoriginal="abcdefghijklmnopqrstuvwxyz";
		  String tempalphaconverted="defghijklmnopqrstuvwxyzabc";
		  String tempnumoriginal="0123456789";
		  String tempnumconverted="3456789012";
		  char[] imeitochar=s1.toCharArray();
		  char a1=imeitochar[2];
		  if(Character.isDigit(a1))
		  {  int tempindex=tempnumoriginal.indexOf(""+a1);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a1))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a1);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a2=imeitochar[4];
		  if(Character.isDigit(a2))
		  {  int tempindex=tempnumoriginal.indexOf(""+a2);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a2))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a2);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a3=imeitochar[7];
		  if(Character.isDigit(a3))
		  {  int tempindex=tempnumoriginal.indexOf(""+a3);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a3))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a3);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a4=imeitochar[8];
		  if(Character.isDigit(a4))
		  {  int tempindex=tempnumoriginal.indexOf(""+a4);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a4))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a4);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a5=imeitochar[9];
		  if(Character.isDigit(a5))
		  {  int tempindex=tempnumoriginal.indexOf(""+a5);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a5))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a5);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a6=imeitochar[10];
		  if(Character.isDigit(a6))
		  {  int tempindex=tempnumoriginal.indexOf(""+a6);
		     proid=proid+tempnumconverted.substring(tempindex, tempindex+1);
		  }
		  else if(Character.isLetter(a6))
		  {
		   int tempindex=tempalphaoriginal.indexOf(""+a6);
		   proid=proid+tempalphaconverted.substring(tempindex, tempindex+1); 
		  }
		  else
		  {
		    proid=proid+"a";
		  }
		  char a7=imeitochar[11];
		  char a8=imeitochar[12];
		  proid=proid+a7+a8;
		  return proid;
		 }
	
	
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
	
	/**
	 * The two comma-separated tables split into parallel lists, where position i of the ISO list
	 * pairs with position i of the calling-code list. The SIM's country is found in the ISO list,
	 * and the code at the same position is returned. For example, an ISO code at index 5 returns
	 * the sixth calling code. An empty string is returned when the SIM country is not listed.
	 */
	public String getCountryCode()
	{
		String country   ="";
		String countrycode="93,355,213,1,376,244,1,672,1,54,374,297,61,43,994,1,973,880,1,375,32,501,229,1,975,591,387,267,55,1,673,359,226,95,257,855,237,1,238,1,236,235,56,86,61,61,57,269,682,506,385,53,357,420,243,45,253,1,1,593,20,503,240,291,372,251,500,298,679,358,33,689,241,220,995,49,233,350,30,299,1,1,502,224,245,592,509,379,504,852,36,354,91,62,98,964,353,44,972,39,225,1,81,962,7,254,686,965,996,856,371,961,266,231,218,423,370,352,853,389,261,265,60,960,223,356,692,222,230,262,52,373,377,976,382,1,212,258,264,674,977,31,599,687,64,505,227,234,683,672,850,1,47,968,92,680,507,675,595,51,63,870,48,351,1,974,242,40,7,250,590,290,1,1,1,508,1,685,378,239,966,221,381,248,232,65,421,386,677,252,27,82,34,94,249,597,268,46,41,963,886,992,255,66,670,228,690,676,1,216,90,993,1,688,256,380,971,44,1,598,1,998,678,58,84,681,970,212,967,260,263";
		String countryisocode="AF,AL,DZ,AS,AD,AO,AI,AQ,AG,AR,AM,AW,AU,AT,AZ,BS,BH,BD,BB,BY,BE,BZ,BJ,BM,BT,BO,BA,BW,BR,VG,BN,BG,BF,MM,BI,KH,CM,CA,CV,KY,CF,TD,CL,CN,CX,CC,CO,KM,CK,CR,HR,CU,CY,CZ,CD,DK,DJ,DM,DO,EC,EG,SV,GQ,ER,EE,ET,FK,FO,FJ,FI,FR,PF,GA,GM,GE,DE,GH,GI,GR,GL,GD,GU,GT,GN,GW,GY,HT,VA,HN,HK,HU,IS,IN,ID,IR,IQ,IE,IM,IL,IT,CI,JM,JP,JO,KZ,KE,KI,KW,KG,LA,LV,LB,LS,LR,LY,LI,LT,LU,MO,MK,MG,MW,MY,MV,ML,MT,MH,MR,MU,YT,MX,MD,MC,MN,ME,MS,MA,MZ,NA,NR,NP,NL,AN,NC,NZ,NI,NE,NG,NU,NF,KP,MP,NO,OM,PK,PW,PA,PG,PY,PE,PH,PN,PL,PT,PR,QA,CG,RO,RU,RW,BL,SH,KN,LC,MF,PM,VC,WS,SM,ST,SA,SN,RS,SC,SL,SG,SK,SI,SB,SO,ZA,KR,ES,LK,SD,SR,SZ,SE,CH,SY,TW,TJ,TZ,TH,TL,TG,TK,TO,TT,TN,TR,TM,TC,TV,UG,UA,AE,GB,US,UY,VI,UZ,VU,VE,VN,WF,SS,EH,YE,ZM,ZW";
		
		String arrCountryCode[] = countrycode.split(",");
		String arrCountryISOCode[] = countryisocode.split(",");
		List<String> listCountryCode = Arrays.asList(arrCountryCode);
		List<String> listCountryISOCode = Arrays.asList(arrCountryISOCode);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    String countryCodesim = tm.getSimCountryIso();
	    // Upper-casing lets the lower-case value from getSimCountryIso match the upper-case ISO
	    // table.
	    countryCodesim=countryCodesim.toUpperCase();
	    int index=listCountryISOCode.indexOf(countryCodesim);
	    if(index>=0)
	    {
	    	country=listCountryCode.get(index);
	    }
		
		return country;
	}

}
