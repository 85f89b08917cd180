/*
 * Shows a full-screen simulated incoming call. onCreate builds the views, wakes the screen and
 * disables the keyguard, fills in the caller from intent extras (a scheduled entry or saved
 * preferences), then loops the default ringtone and a vibration pattern. Dragging the call key's
 * long bundle to the right runs start_the_call, which stops the alerts, switches to the in-call
 * layout and starts a thread that posts mm:ss to the main-thread handler while is_fake_on is true.
 * Dragging the end key's bundle left, pressing back or touching the dialpad end key runs
 * end_the_call, which clears is_fake_on to stop that thread and shows the ended state; onDestroy
 * undoes the wake lock, keyguard and player.
 */
package com.melmeto;

import android.annotation.SuppressLint;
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
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmeto.data.ScheduleDB;

/**
 * Fake call dialer UI for Samsung.
 */
@SuppressLint({
	"Wakelock", "WrongViewCast", "HandlerLeak", "DefaultLocale"
})
public class SamsungCallingScreen extends Activity {
	MediaPlayer player;
	RelativeLayout.LayoutParams params;
	TextView _view;
	// clock_text shows the running call time; it is written only through handler, never from the
	// timer thread.
	private TextView incoming_call_text, clock_text, caller_name_text,
			caller_number_text, notice_text;
	private long callStartTime;
	private int caller_id;
	private long m_start_time;
	private PowerManager.WakeLock wake_lock;
	private RelativeLayout calling_container, caller_info_container,
			dialer_container, call_long_key_bundle, endcall_long_key_bundle;
	private KeyguardManager.KeyguardLock lock;
	private MediaPlayer voice_back_player;
	// Volumn simulation constants
	private final float volumn_simulator_jack = 0.05f;
	private int key_offset=65366;
	protected View dialpad_container;
	private ImageView call_long_key, end_call_long_key, dialpad_end_call_key,
			caller_icon_imageview;
	ImageView calling_anima, imgview1, call_key, end_call_key;
	protected int default_user_icon, key_loc_x, key_last_motion_x;
	private int device_width, device_height;
	private Vibrator vibrate;
	private String ringtone, caller_name, caller_number, call_label, real_name;
	private View.OnTouchListener call_key_bundle_listener, end_call_key_bundle_listener;
	ViewGroup _root, _root_end;
	// _xDelta is the distance from the finger's raw X to the dragged bundle's margin when the
	// touch went down, so later moves keep that same offset.
	private int _xDelta, _yDelta, old_music_volume, old_ringer_mode;
	private Uri ringtone_uri;
	int initial, prev_x;

	// True only between start_tick and end_the_call; it keeps the call key from starting the call
	// twice and ends the timer thread's loop when cleared.
	private boolean is_fake_on = false;
	ViewGroup root, root_end;
	// Runs on the main thread; a message with what == 1 carries the formatted mm:ss text built by
	// the timer thread in start_the_call.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				StringBuilder ibuild = (StringBuilder) msg.obj;
				clock_text.setText(ibuild.toString());
			}
		}
	};

	// Hides the dialpad and the holder container and swaps the animated caller icon for the static
	// one, leaving the ended-call screen.
	protected void endcall_prepare() {
		// Hide the number screen
		dialpad_container.setVisibility(View.GONE);
		this.findViewById(R.id.calling_holder_container).setVisibility(
				View.GONE);
		this.findViewById(R.id.reject_msg_container).setVisibility(View.GONE);
		this.findViewById(R.id.caller_icon_imageview).setVisibility(View.VISIBLE);
		this.findViewById(R.id.caller_icon_anim).setVisibility(View.GONE);

	}

	// Same icon swap as endcall_prepare, but shows the holder container for the in-progress call.
	protected void fakecall_prepare() {
		this.findViewById(R.id.reject_msg_container).setVisibility(View.GONE);
		this.findViewById(R.id.caller_icon_imageview).setVisibility(View.VISIBLE);
		this.findViewById(R.id.caller_icon_anim).setVisibility(View.GONE);
		this.findViewById(R.id.calling_holder_container).setVisibility(
				View.VISIBLE);
	}

	// Must run before init_view_assets, because the findViewById calls there need this layout set
	// first. The pre-draw listener attaches CallingAnimation to the animated caller icon.
	protected void init_content_view() {
		default_user_icon = R.drawable.user_image;
		setContentView(R.layout.calling_screen_samsung);
		calling_anima = (ImageView) findViewById(R.id.caller_icon_anim);
		calling_anima.getViewTreeObserver().addOnPreDrawListener(
				new CallingAnimation(this));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature is requested before setContentView inside init_content_view, as
		// Android requires.
		init_content_view();
		init_view_assets();
		this._root = (ViewGroup) findViewById(R.id.call_long_key_bundle);
		this._root_end = (ViewGroup) findViewById(R.id.endcall_long_key_bundle);
		root = _root;
		root_end = _root_end;
		imgview1 = (ImageView) findViewById(R.id.call_long_key);
		call_key = (ImageView) findViewById(R.id.call_key);
		end_call_key = (ImageView) findViewById(R.id.end_call_key);
		call_key.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				RelativeLayout.LayoutParams lParams;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Stores the finger-to-margin offset and swaps both small keys for the long drag
				// bundle.
				case MotionEvent.ACTION_DOWN:

					lParams = (RelativeLayout.LayoutParams) root
							.getLayoutParams();
					params = lParams;
					_xDelta = X - lParams.leftMargin;
					initial = _xDelta;
					_yDelta = Y - lParams.topMargin;
					root.setVisibility(View.VISIBLE);
					call_key.setVisibility(View.GONE);
					end_call_key.setVisibility(View.GONE);
					break;
				// Snaps the bundle back to leftMargin -170 and restores both small keys, so a
				// release short of the threshold leaves the call ringing.
				case MotionEvent.ACTION_UP:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root
							.getLayoutParams();
					layoutParams.leftMargin = -170;
					layoutParams.topMargin = 0;
					layoutParams.rightMargin = 0;
					layoutParams.bottomMargin = 0;
					root.setLayoutParams(layoutParams);
					root.setVisibility(View.GONE);
					call_key.setVisibility(View.VISIBLE);
					end_call_key.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) root
							.getLayoutParams();
					// leftMargin follows the finger as X - _xDelta. If it starts at -170, as
					// ACTION_UP leaves it, a 140 px drag to the right reaches -30 and starts the
					// call; is_fake_on stops later moves from starting it again.
					if (X - _xDelta >= -30 && !is_fake_on) {
						start_the_call();
					}
					layoutParams1.leftMargin = X - _xDelta;
					layoutParams1.topMargin = 0;
					layoutParams1.rightMargin = 0;
					layoutParams1.bottomMargin = 0;
					root.setLayoutParams(layoutParams1);
					break;
				}
				root.invalidate();
				return true;
			}
		});

		end_call_key.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				RelativeLayout.LayoutParams lParams;

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					lParams = (RelativeLayout.LayoutParams) root_end
							.getLayoutParams();
					params = lParams;
					// The end bundle is positioned by its right margin, so the offset is measured
					// from rightMargin rather than leftMargin.
					_xDelta = X - lParams.rightMargin;
					initial = _xDelta;
					// prev_x is set only here, so every move is mirrored around the touch-down
					// point.
					prev_x = X;
					root_end.setVisibility(View.VISIBLE);
					call_key.setVisibility(View.GONE);
					end_call_key.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root_end
							.getLayoutParams();
					layoutParams.leftMargin = 0;
					layoutParams.topMargin = 0;
					layoutParams.rightMargin = -170;
					layoutParams.bottomMargin = 0;
					root_end.setLayoutParams(layoutParams);
					root_end.setVisibility(View.GONE);
					call_key.setVisibility(View.VISIBLE);
					end_call_key.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					// Mirror the horizontal movement, since the key slides leftwards
					int delta_x = prev_x - X;
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) root_end
							.getLayoutParams();
					layoutParams1.leftMargin = 0;
					layoutParams1.topMargin = 0;
					// new_x equals 2 * prev_x - X, so new_x - _xDelta equals the starting
					// rightMargin plus the leftward distance. Example: starting at rightMargin
					// -170 with prev_x 600, moving to X 460 gives new_x 740 and _xDelta 770, so
					// -30, which ends the call.
					int new_x = prev_x + delta_x;
					if (new_x - _xDelta >= -30) {
						end_the_call();
					}
					layoutParams1.rightMargin = new_x - _xDelta;
					layoutParams1.bottomMargin = 0;
					root_end.setLayoutParams(layoutParams1);
					break;
				}
				root_end.invalidate();
				return true;
			}
		});

		// Runs after the views exist, then the caller is filled in and the ringtone and vibration
		// start.
		init_hardware();
		init_and_play_ringtone();
		vibrate_it();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; end_the_call still stops the alerts and clears is_fake_on,
		// so the timer thread stops.
		super.onBackPressed();
		end_the_call();
	}

	@SuppressWarnings("deprecation")
	private void init_hardware() {
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		device_width = display.getWidth();
		device_height = display.getHeight();

		PowerManager pw = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on now; ON_AFTER_RELEASE
		// keeps it lit briefly after onDestroy releases the lock.
		wake_lock = pw.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "FakeCall");
		wake_lock.acquire();
		KeyguardManager manager = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		lock = manager.newKeyguardLock("keyguard");
		// Disabling the keyguard lets the screen appear over a locked device; onDestroy re-enables
		// it.
		lock.disableKeyguard();
	}

	private void vibrate_it() {
		Log.i("fakecall", "vibrate mode");
		vibrate = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Pattern times are in milliseconds: wait 100, vibrate 250, wait 100, vibrate 500.
		long[] pattern = {
				100, 250, 100, 500
		};
		// Repeat index 0 restarts the pattern from its start until stop_ringtone_vibrate cancels
		// it.
		vibrate.vibrate(pattern, 0);
	}

	private void init_view_assets() {
		// Caller info container
		caller_info_container = (RelativeLayout) findViewById(R.id.caller_info_container);
		calling_container = (RelativeLayout) findViewById(R.id.calling_container);
		caller_name_text = (TextView) findViewById(R.id.caller_name_text);
		caller_number_text = (TextView) findViewById(R.id.caller_number_text);
		clock_text = (TextView) findViewById(R.id.clock_text);
		caller_icon_imageview = (ImageView) findViewById(R.id.caller_icon_imageview);
		call_key = (ImageView) findViewById(R.id.call_key);
		end_call_key = (ImageView) findViewById(R.id.end_call_key);
		call_long_key = (ImageView) findViewById(R.id.call_long_key);
		call_long_key_bundle = (RelativeLayout) findViewById(R.id.call_long_key_bundle);
		end_call_long_key = (ImageView) findViewById(R.id.endcall_long_key);
		endcall_long_key_bundle = (RelativeLayout) findViewById(R.id.endcall_long_key_bundle);
		incoming_call_text = (TextView) findViewById(R.id.incoming_call_text);
		notice_text = (TextView) findViewById(R.id.notice_text);
		if (notice_text != null) {
			notice_text.setVisibility(View.GONE);
		}

		dialer_container = (RelativeLayout) findViewById(R.id.dialer_container);
		dialpad_container = findViewById(R.id.dialpad_container);
		dialpad_end_call_key = (ImageView) findViewById(R.id.dialpad_end_call_key);
		// The listener returns false, so the touch is not consumed, and end_the_call runs for each
		// touch event delivered here.
		dialpad_end_call_key.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				is_fake_on = false;
				end_the_call();
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wake_lock != null && wake_lock.isHeld()) {
			wake_lock.release();
		}
		// lock is set in init_hardware during onCreate, so it exists by the time the activity is
		// destroyed.
		lock.reenableKeyguard();
		if (player != null)
			player.release();
	}

	// Extras decide the caller shown. "schedule" with a non-negative id loads that entry; "ui"
	// reads the name, number and image from default preferences. Any other source, or no extras,
	// keeps the layout's default texts. The ringtone plays in every case.
	private void init_and_play_ringtone() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String call_from = extras.getString("from");
			if (call_from != null) {
				if (call_from.equals("schedule")) {
					int id = extras.getInt("id", -1);
					if (id >= 0) {
						ScheduleDB db = new ScheduleDB(this);

						ScheduleCallDetails call_object = db.getCall(id + "");
						caller_name_text.setText(call_object.getName());
						caller_number = PhoneNumberUtils
								.formatNumber(call_object.getNumber());
						caller_number_text.setText(caller_number);
						Bitmap bmpdata = call_object.getContactimage();
						if (bmpdata != null)
							caller_icon_imageview.setImageBitmap(bmpdata);
						// The entry is deleted once shown, so each scheduled call is used only
						// once.
						db.DeleteCall(id + "");
					} else {
						caller_name_text.setText("Unknown number");
						caller_number = "+910123456789";
						caller_number = PhoneNumberUtils.formatNumber(caller_number);
						caller_number_text.setText(caller_number);
					}
				}
				if (call_from.equals("ui")) {
					SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(this);
					String namedata = shre.getString("name", "");
					String numberdata = shre.getString("number", "");
					Bitmap bmpdata = getimage();

					// If either the name or the number is empty, both fields fall back to the
					// fixed values and the saved image is ignored.
					if (namedata.equals("") || numberdata.equals("")) {
						caller_name_text.setText("Unknown number");
						caller_number = "+910123456789";
						caller_number = PhoneNumberUtils.formatNumber(caller_number);
						caller_number_text.setText(caller_number);
					} else {
						caller_name_text.setText(namedata);

						caller_number = PhoneNumberUtils.formatNumber(numberdata);
						caller_number_text.setText(caller_number);
						if (bmpdata != null)
							caller_icon_imageview.setImageBitmap(bmpdata);
					}
				}
			}
		}
		play_ringtone();
	}

	// Reads a Base64 image string from preferences. An empty string gives null; bytes that are not
	// a decodable image also give null from BitmapFactory.
	public Bitmap getimage() {
		SharedPreferences shre = PreferenceManager
				.getDefaultSharedPreferences(this);
		String previouslyEncodedImage = shre.getString("image_data", "");
		Bitmap bitmap = null;
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}

		return bitmap;

	}

	private void play_ringtone() {
		try {
			// Starts playing Ringtone
			player = MediaPlayer.create(this,
					android.provider.Settings.System.DEFAULT_RINGTONE_URI);
			// Playing on the music stream rather than the ringer stream.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Restarting the player each time it completes makes the ringtone loop until
			// stop_ringtone_vibrate stops it.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.start();
				}
			});
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Clearing is_fake_on first ends the timer thread's loop, so the clock stops at its last
	// value. The text colour is ARGB with full alpha. After one second CallingScreenHelper3 runs
	// on m_handler.
	private void end_the_call() {
		is_fake_on = false;
		endcall_prepare();
		incoming_call_text.setVisibility(View.VISIBLE);
		incoming_call_text.setText(getString(R.string.call_ended));
		dialer_container.setVisibility(View.GONE);
		dialpad_container.setVisibility(View.GONE);
		incoming_call_text.setTextColor(0xFFFF6173);
		calling_container.setBackgroundResource(R.drawable.end_call_bkg_container); // end
																					// call
																					// background
		clock_text.setTextColor(getResources().getColor(R.color.fake));
		stop_ringtone_vibrate();
		m_handler.postDelayed(new CallingScreenHelper3(this), 1000);
	}

	// Each player and the vibrator are null-checked, so this can run even if play_ringtone or
	// vibrate_it never assigned them.
	private void stop_ringtone_vibrate() {
		if (player != null)
			player.stop();
		if (vibrate != null)
			vibrate.cancel();
		if (voice_back_player != null) {
			voice_back_player.stop();
		}
	}

	// Never assigned; the clock is driven by the thread in start_the_call()
	private Runnable mUpdateTimeTask;
	private final Handler m_disconnect_handler = new Handler();
	private final Handler m_handler = new Handler();

	@SuppressWarnings("deprecation")
	private void start_the_call() {
		callStartTime = System.currentTimeMillis();
		start_tick();
		fakecall_prepare();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The start time is copied once, so the clock counts from the moment the drag
				// crossed the threshold.
				long beginTime = callStartTime;
				while (is_fake_on) {
					// Whole seconds since the start, split into minutes and seconds. Example: 75 s
					// gives min 1, sec 15 and the text "01:15"; 605 s gives "10:05". Past 99
					// minutes the minutes take three digits.
					int since_start_ss = (int) ((System.currentTimeMillis() - beginTime) / 1000);
					int min = since_start_ss / 60;
					int sec = since_start_ss % 60;
					StringBuilder strbuild = new StringBuilder();
					if (min < 10) {
						strbuild.append("0");
						strbuild.append(min);
					} else {
						strbuild.append(min);
					}

					if (sec < 10) {
						strbuild.append(":0").append(sec);
					} else {
						strbuild.append(":").append(sec);
					}

					Message m = new Message();
					m.obj = strbuild;
					m.what = 1;
					// Views may only be changed on the main thread, so the text goes through
					// handler instead of being set here.
					handler.sendMessage(m);
					try {
						// A 100 ms sleep refreshes the text ten times a second, so the displayed
						// second changes without visible lag.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		t.start();
	}

	@SuppressWarnings("deprecation")
	protected void start_tick() {
		// start tick
		calling_container.setBackgroundResource(R.drawable.start_call_bg);
		clock_text.setVisibility(View.VISIBLE);
		incoming_call_text.setVisibility(View.INVISIBLE);
		dialer_container.setVisibility(View.GONE);
		dialpad_container.setVisibility(View.VISIBLE);
		stop_ringtone_vibrate();
		m_start_time = System.currentTimeMillis();
		m_handler.removeCallbacks(mUpdateTimeTask);
		m_handler.postDelayed(mUpdateTimeTask, 100);
		is_fake_on = true;
	}
}
