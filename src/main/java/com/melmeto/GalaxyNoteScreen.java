/*
 * Shows a simulated incoming-call screen. On creation it fills in the caller from either a
 * scheduled entry in ScheduleDB or the saved preferences, loops the default ringtone, vibrates,
 * keeps the screen awake and disables the keyguard. Sliding the green key at least 70 px to the
 * right answers: sound stops, the dialpad shows, and a background thread posts an mm:ss clock to
 * the UI-thread handler while is_fake_on is true. Sliding the red key 70 px to the left, tapping
 * the dialpad end key or pressing back ends the call, and CallingScreenHelper4 is posted one
 * second later. onDestroy releases the wake lock and the player and re-enables the keyguard.
 */
package com.melmeto;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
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
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmeto.data.ScheduleDB;

public class GalaxyNoteScreen extends Activity{
	private PowerManager.WakeLock wake_lock; 
	private KeyguardManager.KeyguardLock lock;
	private Vibrator vibrate;
	private Uri ringtone_uri;
	private long m_start_time;
	private final Handler m_disconnect_handler = new Handler();
	private Runnable mUpdateTimeTask;
	private String ringtone,call_label;
	/**
	 * True only between start_tick and the end of the call; it is the loop condition of the clock
	 * thread and stops the answer slide from restarting the call on later move events.
	 */
	private boolean is_fake_on = false;
	private long callStartTime;
	private TextView incoming_call_text,notice_text;
	private final float volumn_simulator_jack = 0.05f;
	private final Handler m_handler = new Handler();
	private TextView clock_text;
	private int device_width,device_height;
	private RelativeLayout calling_container;
	private ImageView caller_icon_imageview;
	private TextView caller_number_text,caller_name_text; 
	private String caller_name,caller_number,real_name;
	private int caller_id;
	private RelativeLayout caller_info_container, dialer_container;
	private RelativeLayout call_long_key_bundle,endcall_long_key_bundle;
	private ImageView call_long_key,end_call_long_key;
	ImageView call_key,end_call_key;
	private ImageView dialpad_end_call_key;
	protected View dialpad_container;
	protected int default_user_icon;
	protected int key_last_motion_x;
	private int old_ringer_mode,old_music_volume;
	protected int key_loc_x;
	private int key_offset=65366;
	private MediaPlayer voice_back_player;
	ImageView calling_anima;
	int initial;
	MediaPlayer player;
	/**
	 * Must run before any findViewById call, because it installs the layout; it also attaches
	 * CallingAnimation1 as a pre-draw listener on the animated caller icon.
	 */
	protected void init_content_view()
	{
		default_user_icon = R.drawable.user_image;
		setContentView(R.layout.galaxy_note_screen);
		calling_anima = (ImageView) findViewById(R.id.caller_icon_anim);
		ViewTreeObserver observer = calling_anima.getViewTreeObserver();
        observer.addOnPreDrawListener(new CallingAnimation1(this));
	}
	/**
	 * Order matters: the layout must exist before init_view_assets looks up views, and those views
	 * must be found before init_and_play_ringtone writes the caller details into them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.init_content_view();
		init_view_assets();
		
		// r and r_end point at the same views as _root and _root_end, so resetting through either
		// name moves the same bundle.
		_root = (ViewGroup) findViewById(R.id.call_long_key_bundle);
		_root_end = (ViewGroup) findViewById(R.id.endcall_long_key_bundle);
		r=_root;
		r_end=_root_end;
		
		imgview1 = (ImageView)findViewById(R.id.call_long_key);
		call_key = (ImageView) findViewById(R.id.call_key);
		end_call_key = (ImageView) findViewById(R.id.end_call_key);
		
		// Drags the long answer bundle with the finger. On down, _xDelta is the finger X minus the
		// bundle's leftMargin. On move, the margin becomes X - _xDelta. For example, a touch at
		// X=100 with margin 0 gives _xDelta 100, and moving to X=175 gives a margin of 75, which
		// is past the threshold. On up, the margins snap back to zero and the two keys reappear.
		call_key.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View view, MotionEvent event) {
				RelativeLayout.LayoutParams layoutParams;
				final int X = (int)event.getRawX();
				final int Y = (int)event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) _root.getLayoutParams();				
						p=lParams;
						_xDelta = X - lParams.leftMargin;
						initial=_xDelta;
						_yDelta = Y - lParams.topMargin;
						_root.setVisibility(View.VISIBLE);
						call_key.setVisibility(View.GONE);
						end_call_key.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_UP:
						RelativeLayout.LayoutParams reset_params = (RelativeLayout.LayoutParams) r.getLayoutParams();
						reset_params.leftMargin = 0;
						reset_params.topMargin = 0;
						reset_params.rightMargin = 0;
						reset_params.bottomMargin = 0;
						_root.setLayoutParams(reset_params);
						_root.setVisibility(View.GONE);
						call_key.setVisibility(View.VISIBLE);
						end_call_key.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						layoutParams = (RelativeLayout.LayoutParams) _root.getLayoutParams();
						
				        int i = (X - _xDelta);
						// start_tick sets is_fake_on, so once the call is answered, further moves
						// past 70 px only move the bundle.
						if(i>=70 && !is_fake_on)
						{
							start_the_call();
						}
						layoutParams.leftMargin = X - _xDelta;
						layoutParams.topMargin = 0;
						layoutParams.rightMargin = 0;
						layoutParams.bottomMargin = 0;
						_root.setLayoutParams(layoutParams);						
						break;
				}
				_root.invalidate();
				return true;
			}
		});
		
		// Drags the end bundle leftward by changing its rightMargin. prev_x holds the touchdown X
		// and is not updated on move. With a starting margin of 0, _xDelta equals prev_x, so i -
		// _xDelta works out to prev_x - X. For example, a touch at 400 moved to 320 gives
		// 2*400-320-400 = 80, which is at least 70, so the call ends.
		end_call_key.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				RelativeLayout.LayoutParams layoutParams;
				final int X = (int)event.getRawX();
				final int Y = (int)event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) _root_end.getLayoutParams();
					p=lParams;
					_xDelta = X - lParams.rightMargin;
					initial=_xDelta;					
					prev_x=X;					
					_root_end.setVisibility(View.VISIBLE);
					call_key.setVisibility(View.GONE);
					end_call_key.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					lParams = (RelativeLayout.LayoutParams) r_end.getLayoutParams();
					lParams.leftMargin = 0;
					lParams.topMargin = 0;
					lParams.rightMargin = 0;
					lParams.bottomMargin = 0;
					_root_end.setLayoutParams(lParams);
					_root_end.setVisibility(View.GONE);
					call_key.setVisibility(View.VISIBLE);
					end_call_key.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					int d_offset = prev_x-X;
					layoutParams = (RelativeLayout.LayoutParams) _root_end.getLayoutParams();
					layoutParams.leftMargin = 0;
					layoutParams.topMargin = 0;
					int i = prev_x+d_offset;
					if(i-_xDelta>=70)
					{
						end_the_call();
					}
					layoutParams.rightMargin = i - _xDelta;
					layoutParams.bottomMargin = 0;				
					_root_end.setLayoutParams(layoutParams);									
					break;
				}
				_root_end.invalidate();
				return true;
			}
		});
		init_hardware();		
		init_and_play_ringtone();
		vibrate_it();
	}
	/**
	 * The default back handling finishes the activity; end_the_call still runs so the ringtone and
	 * vibration stop and the ended state is shown.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		end_the_call();
	}
	/**
	 * The wake lock turns the screen on when acquired and leaves it on briefly after release.
	 * Disabling the keyguard lets the screen appear over the lock screen. Both are undone in
	 * onDestroy.
	 */
	private void init_hardware()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		device_width = display.getWidth();
		device_height = display.getHeight();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wake_lock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FakeCall");
		wake_lock.acquire();
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		lock = km.newKeyguardLock("keyguard");
		lock.disableKeyguard();
	}

	private void vibrate_it()
	{
		Log.i("fakecall","vibrate mode");
	    vibrate =  (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);	
		// The pattern waits 100 ms, vibrates 250 ms, waits 100 ms and vibrates 500 ms. Repeat
		// index 0 loops it until stop_ringtone_vibrate cancels it.
		vibrate.vibrate(new long[]{100, 250, 100, 500}, 0);
	}
	
	private void init_view_assets()
	{
		caller_info_container = (RelativeLayout)findViewById(R.id.caller_info_container);
		calling_container = (RelativeLayout)findViewById(R.id.calling_container);
		caller_name_text = (TextView)findViewById(R.id.caller_name_text);
		caller_number_text = (TextView)findViewById(R.id.caller_number_text);
		clock_text = (TextView)findViewById(R.id.clock_text);
		caller_icon_imageview = (ImageView)findViewById(R.id.caller_icon_imageview);
		call_key = (ImageView) findViewById(R.id.call_key);
		end_call_key = (ImageView) findViewById(R.id.end_call_key);
		call_long_key = (ImageView)findViewById(R.id.call_long_key);
		call_long_key_bundle = (RelativeLayout)findViewById(R.id.call_long_key_bundle);
		end_call_long_key = (ImageView)findViewById(R.id.endcall_long_key);
		endcall_long_key_bundle = (RelativeLayout)findViewById(R.id.endcall_long_key_bundle);
		incoming_call_text = (TextView)findViewById(R.id.incoming_call_text);
		notice_text = (TextView) findViewById(R.id.notice_text);
		if(notice_text != null)
			notice_text.setVisibility(View.GONE);
		dialer_container = (RelativeLayout) findViewById(R.id.dialer_container);
		dialpad_container = findViewById(R.id.dialpad_container);
		dialpad_end_call_key = (ImageView) findViewById(R.id.dialpad_end_call_key);
		// Ends the call on the first touch event it receives, whatever the action.
		dialpad_end_call_key.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				is_fake_on = false;
				end_the_call();
				return false;
			}
		});
	}	
	protected void onDestroy() {
		super.onDestroy();
		if (wake_lock != null && wake_lock.isHeld()) {
			wake_lock.release();
		}
		lock.reenableKeyguard();
		if (player != null)
			player.release();
	}	
	/**
	 * Hides the in-call dialpad, holder and reject-message panels, and swaps the animated caller
	 * icon for the static one.
	 */
	protected void endcall_prepare()
	{		
		dialpad_container.setVisibility(View.GONE);
		findViewById(R.id.calling_holder_container).setVisibility(View.GONE);
		findViewById(R.id.reject_msg_container).setVisibility(View.GONE);
		findViewById(R.id.caller_icon_imageview).setVisibility(View.VISIBLE);
		findViewById(R.id.caller_icon_anim).setVisibility(View.GONE);
		
	}
	protected void fakecall_prepare()
	{
		findViewById(R.id.reject_msg_container).setVisibility(View.GONE);
		findViewById(R.id.caller_icon_imageview).setVisibility(View.VISIBLE);
		findViewById(R.id.caller_icon_anim).setVisibility(View.GONE);
		findViewById(R.id.calling_holder_container).setVisibility(View.VISIBLE);
	}
	/**
	 * Reads the "from" extra. For "schedule" with a non-negative id, it loads that ScheduleDB row
	 * and shows its name, number and picture. For "schedule" without a valid id, it shows "Unknown
	 * number" with a fixed number. For "ui", it uses the saved preferences. With no extras or any
	 * other value, the layout defaults stay, and the ringtone plays in every case.
	 */
	private void init_and_play_ringtone()
	{
		Intent intent_object = getIntent();
		String from = null;
		Bundle b = intent_object.getExtras();
		int id = -1;
		if (b != null) {
			from = b.getString("from");
			if (from != null) {
				if (from.equals("schedule")) {
					id = b.getInt("id", -1);
					if (id >= 0) {
						ScheduleDB db = new ScheduleDB(GalaxyNoteScreen.this);

						ScheduleCallDetails call_details = db
								.getCall(String.valueOf(id));
						caller_name_text.setText(call_details.getName());
						caller_number = PhoneNumberUtils
								.formatNumber(call_details.getNumber());
						caller_number_text.setText(caller_number);
						
						Bitmap bmpdata = call_details.getContactimage();
						if (bmpdata != null) {
							caller_icon_imageview.setImageBitmap(bmpdata);
						}

						// The row is deleted once it has been read, so each scheduled entry is
						// shown only once.
						db.DeleteCall(String.valueOf(id));
					}
					else {
						String unknown_number = "+919898989898";
						caller_name_text.setText("Unknown number");
						caller_number = PhoneNumberUtils
								.formatNumber(unknown_number);
						caller_number_text.setText(caller_number);
					}
				}
				if (from.equals("ui")) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					String local_name = preferences.getString("name", "");
					String local_number = preferences.getString("number", "");
					Bitmap bmpdata = this.getimage();

					// Both name and number must be non-empty. Otherwise the unknown caller is
					// shown and the saved picture is ignored.
					if (!local_name.equals("") && !local_number.equals("")) {
						caller_name_text.setText(local_name);
						caller_number = PhoneNumberUtils
								.formatNumber(local_number);
						caller_number_text.setText(caller_number);
						if (bmpdata != null) {
							caller_icon_imageview.setImageBitmap(bmpdata);
						}
					} else {
						String unknown_number = "+919898989898";
						caller_name_text.setText("Unknown number");
						caller_number = PhoneNumberUtils
								.formatNumber(unknown_number);
						caller_number_text.setText(caller_number);
					}
				}
			}
		}
		play_ringtone();
	}
	
	/**
	 * The picture is stored as a Base64 string under "image_data". An empty value gives null, and
	 * BitmapFactory also returns null for bytes it cannot decode.
	 */
	public Bitmap getimage() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		String previouslyEncodedImage = preference.getString("image_data", "");
		Bitmap bitmap = null;
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] b = android.util.Base64.decode(previouslyEncodedImage,
					android.util.Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return bitmap;
	}
	/**
	 * MediaPlayer.create returns null when the ringtone cannot be opened; the resulting exception
	 * is caught and only logged. The completion listener restarts playback so the ringtone loops
	 * until stop_ringtone_vibrate.
	 */
	private void play_ringtone()
	{
		try {
			player = MediaPlayer.create(GalaxyNoteScreen.this, Settings.System.DEFAULT_RINGTONE_URI);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					player.start();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clearing is_fake_on ends the clock thread's loop after its current sleep. The screen
	 * switches to the ended colours, all sound and vibration stop, and CallingScreenHelper4 runs
	 * after 1000 ms.
	 */
	private void end_the_call()
	{
		is_fake_on = false;
		this.endcall_prepare();
		incoming_call_text.setVisibility(View.VISIBLE);
		incoming_call_text.setText(getString(R.string.call_ended));
		dialer_container.setVisibility(View.GONE);
		dialpad_container.setVisibility(View.GONE);
		incoming_call_text.setTextColor(0xffff6173);
		calling_container.setBackgroundResource(R.drawable.end_call_bkg_container);		
		clock_text.setTextColor(getResources().getColor(R.color.fake));
		this.stop_ringtone_vibrate();
		m_handler.postDelayed(new CallingScreenHelper4(GalaxyNoteScreen.this), 1000);
	}
	/**
	 * Each player or vibrator is checked for null, since any of them may not have been created.
	 */
	private void stop_ringtone_vibrate()
	{
	    if (player!=null) {
			player.stop();
		}
		if (vibrate!=null)
		{
			vibrate.cancel();
		}
		if (voice_back_player!=null) {
			voice_back_player.stop();	
		}
	}
	/**
	 * start_tick must run before the thread starts, because it sets is_fake_on to true; otherwise
	 * the loop would exit at once. The elapsed time is measured from callStartTime, which is
	 * copied into the thread when it starts.
	 */
	private void start_the_call()
	{
		callStartTime = System.currentTimeMillis();
		this.start_tick();
		
		fakecall_prepare();	
		// Updates the call clock (mm:ss) every 100 ms while the fake call is on
		Thread t = new Thread(new Runnable() {
	        private StringBuilder time_text;
	        public void run() {
	        	long start_time = callStartTime;
	            while (is_fake_on) { 
	            	long now = System.currentTimeMillis();
                    // For example, 125000 ms elapsed gives 125 s, which is 2 minutes and 5
                    // seconds, formatted as "02:05". From 100 minutes on, the minutes take three
                    // digits.
                    int seconds = (int) ((now - start_time) / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    time_text = new StringBuilder();
                    if (minutes < 10) {
                        time_text.append("0").append(minutes);
                    } else
                        {time_text.append(minutes);}
                    if(seconds < 10) {
                        time_text.append(":0").append(seconds);
                    } else {
                    	time_text.append(":").append(seconds);
                    }               
	            	try {
	            		// Views may only be changed on the UI thread, so the text is passed
	            		// through the handler instead of being set here.
	            		Message msg = new Message();
	            		msg.obj = time_text;
	            		msg.what = 1;
		                handler.sendMessage(msg);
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
	 * Created with the activity on the main thread, so handleMessage runs there; it applies only
	 * messages with what set to 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 1) {
			clock_text.setText(m.obj.toString());
			}
		}
	};
	
	/**
	 * Switches to the in-call look and silences the ring. Any earlier post of mUpdateTimeTask is
	 * removed before posting again, so at most one is pending. is_fake_on is set last.
	 */
	protected void start_tick()
	{
		calling_container.setBackgroundResource(R.drawable.start_call_bg);
		clock_text.setVisibility(View.VISIBLE);
		incoming_call_text.setVisibility(View.INVISIBLE);
		dialer_container.setVisibility(View.GONE);
		dialpad_container.setVisibility(View.VISIBLE);
		this.stop_ringtone_vibrate();
		m_start_time = System.currentTimeMillis();
		m_handler.removeCallbacks(mUpdateTimeTask);
		m_handler.postDelayed(mUpdateTimeTask, 100);
		is_fake_on = true;
	}
	ImageView imgview1;
	/**
	 * The two draggable long-key bundles, shown only while their key is being dragged.
	 */
	ViewGroup _root,_root_end;
	ViewGroup r,r_end;
	/**
	 * Offset between the touchdown X and the bundle's margin, shared by both slide keys and set
	 * again on each down event.
	 */
	private int _xDelta;
	/**
	 * Touchdown X of the end-call slide, used as the fixed reference for its whole drag.
	 */
	int prev_x;
	private int _yDelta;
	RelativeLayout.LayoutParams p;
}
