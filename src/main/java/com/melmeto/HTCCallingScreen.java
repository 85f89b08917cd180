/*
 * Shows a simulated incoming-call screen. onCreate lays out the view, fills in the caller details,
 * wakes the device, turns off the keyguard, and starts a looping ringtone and a repeating
 * vibration. The caller's name, number and picture come either from a scheduled row in ScheduleDB
 * or from default SharedPreferences, depending on the "from" extra. Answering stops the alerts and
 * starts a background thread that sends elapsed mm:ss text to a main-thread Handler for as long as
 * is_fake_on stays true. Ending or declining clears that flag, stops the alerts and runs
 * CallingScreenHelper2 one second later, and onDestroy hands back the wake lock, keyguard and
 * player.
 */
package com.melmeto;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmeto.data.ScheduleDB;

public class HTCCallingScreen extends Activity
{
	/**
	 * Starts at 100 and is set to 120 in init_calling_assets before the hardware is set up.
	 */
	protected int user_icon_scale_size = 100;
	protected int default_user_icon;
	ViewGroup rootView,rootEndView;
	ViewGroup r, r_end;
	TextView _view;
	
	private Uri ringtone_uri;
	private int old_music_volume;
	private int old_ringer_mode;
	private MediaPlayer voice_back_player;
	private PowerManager.WakeLock wake_lock;
	private KeyguardManager.KeyguardLock lock;
	
	private long m_start_time;
	private final float volumn_simulator_jack = 0.05f;

	/**
	 * True only between answering and ending the call; the timer thread loops on it and the answer
	 * key ignores taps while it is set.
	 */
	private boolean is_fake_on = false;
	private final Handler m_disconnect_handler = new Handler();
	private final Handler m_handler = new Handler();
	private String ringtone;
	protected Runnable mUpdateTimeTask;

	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.htc_calling_screen);

		// Must run after setContentView, because it looks up the views that init_and_play_ringtone
		// later fills in.
		this.init_calling_assets();

		this.vibrate_it();

	}

	private Vibrator vibrate;

	private void vibrate_it() {

		Log.i("fakecall","vibrate mode");
		vibrate = ((Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		long[] pattern = {100, 250, 100, 500};
		// With repeat index 0 the pattern (100 ms off, 250 on, 100 off, 500 on) loops from its
		// start until stop_ringtone_vibrate cancels it.
		vibrate.vibrate(pattern,0);

	}

	private long callStartTime;

	/**
	 * Clearing is_fake_on lets the timer thread leave its loop after its current 100 ms sleep. The
	 * screen then switches to the off look, the alerts stop, and a CallingScreenHelper2 built with
	 * this activity runs one second later on m_handler.
	 */
	protected void end_the_call(){
		is_fake_on = false;

		this.caller_info_container.setBackgroundResource(R.drawable.fake_calling_widget_off);
		this.calling_container.setBackgroundDrawable(null);
		this.clock_text.setTextColor(getResources().getColor(R.color.fake));
		this.stop_ringtone_vibrate();

		this.m_handler.postDelayed(new CallingScreenHelper2(HTCCallingScreen.this), 1000);

	}

	/**
	 * Each player and the vibrator is checked for null, so this can run before any of them exist,
	 * for example when the ringtone player failed to be created.
	 */
	private void stop_ringtone_vibrate() {

		if (player != null) player.stop();

		if (vibrate != null) vibrate.cancel();
		if(voice_back_player != null) voice_back_player.stop();

	}

	protected void init_hardware() {


		//Wake up the screen

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once; ON_AFTER_RELEASE
		// keeps it lit for a short time after onDestroy releases the lock.
		wake_lock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK|
				PowerManager.ACQUIRE_CAUSES_WAKEUP|
				PowerManager.ON_AFTER_RELEASE,
				"FakeCall");
		wake_lock.acquire();

		// Unlock the lock
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		lock = keyguardManager.newKeyguardLock("keyguard");
		// Turns off the keyguard so this screen shows over the lock screen; onDestroy turns it
		// back on through the same lock object.
		lock.disableKeyguard();

		init_and_play_ringtone();


	}

	private String real_name;
	private String caller_name, caller_number;
	private String call_label;
	private View end_key_imageview;
	private RelativeLayout response_container;
	private View options_container;
	private ImageView caller_icon_imageview;
	private TextView clock_text;
	private RelativeLayout caller_info_container;
	private TextView caller_name_text;
	private TextView caller_number_text;
	private RelativeLayout calling_container;
	private int caller_id;
	private RelativeLayout call_long_key_bundle, endcall_long_key_bundle, dialer_container;
	protected View dialpad_container;
	private int xDelta;
	private int yDelta;
	private ImageView decline_key_imageview;
	private ImageView answer_key_imageview;
	private TextView carrier_text;


	private void init_and_play_ringtone() {


		// Without caller details a placeholder "Unknown number" caller is shown

		Bundle extras = getIntent().getExtras();


		// With no extras, or with a "from" value other than "schedule" or "ui", the layout's own
		// caller text stays in place and only the ringtone starts.
		if (extras != null) {

			String from = extras.getString("from");
			if (from != null) {
				if (from.equals("schedule")) {

					int id = extras.getInt("id", -1);

					// A missing id reads as -1 and falls through to the placeholder caller.
					if (id >= 0) {
						ScheduleDB calldb = new ScheduleDB(this);
						ScheduleCallDetails call= calldb.getCall(id+"");

						caller_name_text.setText(call.getName());
						caller_number = PhoneNumberUtils.formatNumber(call.getNumber());
						caller_number_text.setText(caller_number);
						Bitmap bmpdata=call.getContactimage();

						if(bmpdata!=null){
							caller_icon_imageview.setImageBitmap(bmpdata);
						}
						// The row is deleted once it has been shown, so each scheduled call fires
						// a single time.
						calldb.DeleteCall(id+"");
					} else {
						caller_name_text.setText("Unknown number");
						caller_number=PhoneNumberUtils.formatNumber("+15555550100");
						caller_number_text.setText(caller_number);
					}
				}


				if(from.equals("ui"))
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					String namedata = sharedPrefs.getString("name", "");
					String numberdata = sharedPrefs.getString("number", "");
					Bitmap bmpdata=getimage();

					// If either the name or the number is empty, both are replaced by the
					// placeholder and any stored image is ignored.
					if(namedata.equals("")||numberdata.equals("")){
						caller_name_text.setText("Unknown number");
						caller_number=PhoneNumberUtils.formatNumber("+15555550100");
						caller_number_text.setText(caller_number);
					}else{
									
					caller_name_text.setText(namedata);
                 	caller_number=PhoneNumberUtils.formatNumber(numberdata);
 					caller_number_text.setText(caller_number);
	                if(bmpdata!=null){
	                caller_icon_imageview.setImageBitmap(bmpdata);
	                }

				}
				}


			}
		}
		play_ringtone();



	}

	MediaPlayer player=null;

	private void play_ringtone() {
		try{

			player=MediaPlayer.create(HTCCallingScreen.this, android.provider.Settings.System.DEFAULT_RINGTONE_URI);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Restarting the player on completion loops the ringtone until stop_ringtone_vibrate
			// stops it.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.start();

				}
			});
			player.start();

		}catch(Exception e){
			// A failure while creating or starting the player is only logged, so the screen stays
			// up without a ringtone.
			e.printStackTrace();
		}

	}


	RelativeLayout.LayoutParams layoutParams ;
	private View.OnTouchListener call_key_bundle_listener;
	private View.OnTouchListener end_call_key_bundle_listener;
	ImageView call_key;
	protected int key_last_motion_x;
	protected int key_loc_x;
	private int key_offset;
	ImageView end_call_key;
	int prev_x ;
	private ImageView call_long_key, end_call_long_key, dialpad_end_call_key;
	private TextView incoming_call_text;
	private View.OnClickListener end_call_on_click_listener;
	private TextView notice_text;
	ImageView imageView ;
	int initialValue;
	private int device_width;
	private int device_height;


	protected void init_calling_assets() {

		// init_view_assets has to run before init_hardware, because init_and_play_ringtone writes
		// into the caller text and image views it looks up.
		this.init_view_assets();
	
			this.default_user_icon = R.drawable.htc_main_icon;
			this.user_icon_scale_size = 120;
			this.init_hardware();
			
			this.end_key_imageview = this.findViewById(R.id.end_key_imageview);
			// The in-call end key stops the timer and ends the call.
			this.end_call_on_click_listener = new View.OnClickListener() {
				public void onClick(View v) {
					is_fake_on = false;
					end_the_call();
				}
			};
			this.end_key_imageview.setOnClickListener(this.end_call_on_click_listener);
			
			this.answer_key_imageview = (ImageView)this.findViewById(R.id.answer_key_imageview);
			
			this.answer_key_imageview.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// Ignoring taps while the call is on keeps a second timer thread from
					// starting.
					if (!is_fake_on) start_the_call();
				}
				
			});
			
			this.decline_key_imageview = (ImageView)this.findViewById(R.id.decline_key_imageview);
			
			this.decline_key_imageview.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					end_the_call();
				}
				
			});
			
			this.response_container = (RelativeLayout)this.findViewById(R.id.response_container);
			this.options_container = this.findViewById(R.id.options_container);
			 this.carrier_text = (TextView)this.findViewById(R.id.carrier_text);
		
			try {
	            // Reads Build.BRAND through reflection; on any exception the carrier text keeps
	            // its layout value.
	            java.lang.reflect.Field mobileOSField = (android.os.Build.class).getField("BRAND");
	         
	         carrier_text.setText((String)mobileOSField.get(new android.os.Build()));
	  } catch (Exception e) {
	 }
			
			

		
	}
		

	
	protected void init_view_assets() {

		this.caller_info_container = (RelativeLayout)this.findViewById(R.id.caller_info_container);
		this.caller_name_text = (TextView)this.findViewById(R.id.caller_name_text);
		this.caller_number_text = (TextView)this.findViewById(R.id.caller_number_text);
		this.clock_text = (TextView)this.findViewById(R.id.clock_text);

		this.caller_icon_imageview = (ImageView)this.findViewById(R.id.caller_icon_imageview);
		this.calling_container = (RelativeLayout)this.findViewById(R.id.calling_container);

	}

	protected void onDestroy() {
		super.onDestroy();

		// The wake lock is released only if it is still held; then the keyguard is turned back on
		// and the ringtone player is released.
		if (wake_lock != null && wake_lock.isHeld()) wake_lock.release();		
		this.lock.reenableKeyguard();
		if (player != null) player.release();


	}

	public void onBackPressed() {
		super.onBackPressed();

		this.end_the_call();

	}

	/**
	 * Returns null when no "image_data" is stored or the decoded bytes are not an image.
	 */
	public Bitmap getimage() {
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(HTCCallingScreen.this);

		String previouslyEncodedImage = prfs.getString("image_data", "");
		Bitmap bitmap=null;
		if( !previouslyEncodedImage.equalsIgnoreCase("") ){
			// The stored string is Base64-decoded with DEFAULT flags, and decodeByteArray turns
			// the resulting bytes into a Bitmap.
			byte[] b = android.util.Base64.decode(previouslyEncodedImage, android.util.Base64.DEFAULT);

			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

		} 

		return bitmap;

	} 


	private void start_the_call() {

		// start_tick sets is_fake_on before the thread below starts, so the loop sees true on its
		// first check.
		callStartTime=System.currentTimeMillis();

		start_tick();
		// Posts the elapsed call time as mm:ss every 100 ms while the call is on
		Thread t=new Thread(new Runnable() {
			public void run() {										
				long startTime = callStartTime;
				while(is_fake_on) {

					// Example: 125000 ms elapsed gives delta 125, then minutes 2 and seconds 5,
					// which builds "02:05". Minutes past 99 simply widen the first field, since
					// there is no hours part.
					int delta = (int)((System.currentTimeMillis()-startTime)/1000);

					int minutes = delta/60;
					delta = delta%60;						
					StringBuilder time = new StringBuilder();
					if(minutes<10) {
						time.append("0");
						time.append(minutes);
					}
					else time.append(minutes);

					if(delta<10)
					{

						time.append(":");
						time.append("0").append(delta);
					}
					else {
						time.append(":");
						time.append(delta);

					}
					// Views may only be changed on the main thread, so each text is passed to
					// handler instead of being set here.
					Message m = new Message();
					m.obj = time;
					m.what = 1;
					handler.sendMessage(m);

					try {
						Thread.sleep(100);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}				


				}

			}


		});
		t.start();
	}

	/**
	 * Runs on the thread that created the activity and shows each mm:ss text that the timer thread
	 * sends with what 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				clock_text.setText(msg.obj.toString());
			}
		}
	};

	protected void start_tick() {

		this.caller_info_container.setBackgroundResource(R.drawable.fake_calling_widget_on);
		this.clock_text.setVisibility(View.VISIBLE);
		this.calling_container.setBackgroundResource(R.drawable.fake_calling_bg);
		this.stop_ringtone_vibrate();

		m_start_time = System.currentTimeMillis();
		// Removing any pending post first keeps mUpdateTimeTask from being queued twice if
		// start_tick is called again.
		m_handler.removeCallbacks(mUpdateTimeTask);
		m_handler.postDelayed(mUpdateTimeTask, 100);
		this.is_fake_on = true;

	}

}
