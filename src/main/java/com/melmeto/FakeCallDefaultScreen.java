/*
 * Shows a simulated incoming-call screen that rings, vibrates, wakes the display and lifts the
 * keyguard until the user drags an answer bar or an end bar. onCreate binds the views, wires the
 * two drag listeners, then takes the hardware locks, fills in the caller from the launching intent
 * (a ScheduleDB entry or saved preferences) and starts the ringtone and vibration. Answering runs
 * start_the_call, which switches to the in-call layout and starts a background thread that posts
 * the elapsed time to the UI handler. end_the_call clears is_fake_on, which stops that thread,
 * shows the ended state and silences the ring. is_fake_on is the state shared between the UI
 * thread and the timer thread.
 */
package com.melmeto;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.provider.CallLog;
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

public class FakeCallDefaultScreen extends Activity {

	final private Handler m_disconnect_handler = new Handler();
	final private float volumn_simulator_jack = 0.05f;

	private PowerManager.WakeLock wake_lock;
	private KeyguardManager.KeyguardLock lock;

	private String ringtone;
	private Uri ringtone_uri;
	private TextView caller_name_text;
	private TextView caller_number_text;
	private TextView clock_text;

	private ImageView caller_icon_imageview;
	ImageView call_key;
	ImageView end_call_key;
	private ImageView call_long_key;
	private RelativeLayout call_long_key_bundle;
	private ImageView end_call_long_key;
	private RelativeLayout endcall_long_key_bundle;
	private View.OnTouchListener call_key_bundle_listener;
	private View.OnTouchListener end_call_key_bundle_listener;

	private TextView incoming_call_text;
	private long callStartTime;

	private int caller_id;
	private RelativeLayout caller_info_container;
	private RelativeLayout calling_container;
	private String real_name;
	private Vibrator vibrate;
	MediaPlayer player;

	private int device_width;
	protected int default_user_icon;
	private int device_height;
	private RelativeLayout dialer_container;
	protected View dialpad_container;
	private int old_ringer_mode;
	private int old_music_volume;

	private int key_offset = 0xff56;
	protected int key_last_motion_x;
	protected int key_loc_x;
	private String caller_name;
	private String caller_number;
	private String call_label;
	private MediaPlayer voice_back_player;
	private boolean is_fake_on = false;
	private ImageView dialpad_end_call_key;
	private TextView notice_text;

	int initial;
	private long m_start_time;
	private final Handler m_handler = new Handler();
	private Runnable mUpdateTimeTask;
	ViewGroup _root, _root_end;
	RelativeLayout.LayoutParams p;
	int prev_x;
	private int _xDelta, _yDelta;
	ViewGroup r, r_end;
	TextView _view;
	ImageView imgview1;

	/**
	 * Receives the timer thread's what == 1 messages on the thread that created the activity,
	 * because only that thread may change clock_text; msg.obj carries the formatted mm:ss text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				StringBuilder result = (StringBuilder) msg.obj;
				clock_text.setText(result.toString());
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fakecalldefault);

		init_view_assets();

		_root = (ViewGroup) findViewById(R.id.call_long_key_bundle);
		_root_end = (ViewGroup) findViewById(R.id.endcall_long_key_bundle);
		r = _root;
		r_end = _root_end;

		imgview1 = (ImageView) findViewById(R.id.call_long_key);
		call_key = (ImageView) findViewById(R.id.call_key);
		end_call_key = (ImageView) findViewById(R.id.end_call_key);

		// Sliding the answer bar far enough to the right starts the call
		call_key.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Raw screen coordinates are used because the bundle moves under the finger, so
				// view-relative coordinates would shift during the drag.
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) _root
							.getLayoutParams();
					p = lParams;
					// Stores the finger's offset from the bar's left margin so that leftMargin = X
					// - _xDelta keeps the same point of the bar under the finger; e.g. margin -170
					// and X 50 give _xDelta 220, and moving to X 190 gives margin -30.
					_xDelta = X - lParams.leftMargin;
					initial = _xDelta;
					_yDelta = Y - lParams.topMargin;
					_root.setVisibility(View.VISIBLE);

					// Hides both short keys so only the long bar is visible while dragging.
					call_key.setVisibility(View.GONE);
					end_call_key.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:

					RelativeLayout.LayoutParams l_original = (RelativeLayout.LayoutParams) r
							.getLayoutParams();

					// On release the bar goes back to the -170 margin, and the short keys return.
					// This happens whether or not the drag reached the threshold.
					l_original.leftMargin = -170;
					l_original.topMargin = 0;
					l_original.rightMargin = 0;

					l_original.bottomMargin = 0;

					_root.setLayoutParams(l_original);
					_root.setVisibility(View.GONE);

					call_key.setVisibility(View.VISIBLE);
					end_call_key.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:

					break;
				case MotionEvent.ACTION_POINTER_UP:

					break;
				case MotionEvent.ACTION_MOVE:

					RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) _root
							.getLayoutParams();

					// The call starts once the left margin reaches -30, about 140 px right of the
					// -170 rest position. start_tick sets is_fake_on synchronously, so later move
					// events in the same drag skip this branch and no second timer thread starts.
					if (X - _xDelta >= -30 && !is_fake_on) {
						start_the_call();
					}
					l1.leftMargin = X - _xDelta;
					l1.topMargin = 0;
					l1.rightMargin = 0;

					l1.bottomMargin = 0;

					_root.setLayoutParams(l1);

					break;
				}
				_root.invalidate();
				// Returning true consumes the gesture, so the MOVE and UP events that follow DOWN
				// keep reaching this listener.
				return true;

			}
		});

		// Sliding the end bar far enough to the left ends the call
		end_call_key.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) _root_end
							.getLayoutParams();
					p = lParams;
					// The end bar is measured from its right margin. prev_x fixes the down
					// position for the whole drag.
					_xDelta = X - lParams.rightMargin;
					initial = _xDelta;
					prev_x = X;
					_root_end.setVisibility(View.VISIBLE);

					call_key.setVisibility(View.GONE);
					end_call_key.setVisibility(View.GONE);

					break;
				case MotionEvent.ACTION_UP:
					RelativeLayout.LayoutParams l_original = (RelativeLayout.LayoutParams) r_end
							.getLayoutParams();

					l_original.leftMargin = 0;
					l_original.topMargin = 0;
					l_original.rightMargin = -170;

					l_original.bottomMargin = 0;

					_root_end.setLayoutParams(l_original);
					_root_end.setVisibility(View.GONE);

					call_key.setVisibility(View.VISIBLE);
					end_call_key.setVisibility(View.VISIBLE);

					break;
				case MotionEvent.ACTION_POINTER_DOWN:

					break;
				case MotionEvent.ACTION_POINTER_UP:

					break;
				case MotionEvent.ACTION_MOVE:
					// diff_x grows as the finger moves left of where it went down.
					int diff_x = prev_x - X;

					RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) _root_end
							.getLayoutParams();

					l1.leftMargin = 0;
					l1.topMargin = 0;

					// Simplifies to rightMargin = start margin + (prev_x - X), so the margin grows
					// by the leftward travel; e.g. margin -170 and down at X 400 give _xDelta 570,
					// and at X 260 diff_x is 140 and the margin is -30, which ends the call.
					l1.rightMargin = (prev_x + diff_x) - _xDelta;

					int comp = prev_x + diff_x;

					if ((comp - _xDelta) >= -30) {

						end_the_call();
					}

					l1.bottomMargin = 0;

					_root_end.setLayoutParams(l1);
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
	 * Writes one incoming call-log row for incno with the current time, zero duration and the new
	 * flag set, and blank cached name and label. Inserting into CallLog.Calls needs the call-log
	 * write permission.
	 */
	public static void insertPlaceholderCall(ContentResolver contentResolver,
			String incno) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, incno);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME, "");
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		Log.d("Fake call", "Inserting call log placeholder for " + incno);
		contentResolver.insert(CallLog.Calls.CONTENT_URI, values);

	}

	/**
	 * Records the display size, then takes a full wake lock that also turns the screen on and
	 * keeps it on briefly after release. It also disables the keyguard so the screen shows over
	 * the lock screen. onDestroy undoes both.
	 */
	private void init_hardware() {

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		device_width = display.getWidth();
		device_height = display.getHeight();

		wake_lock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, "FakeCall");
		wake_lock.acquire();

		lock = ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE))
				.newKeyguardLock("keyguard");
		lock.disableKeyguard();
	}

	private void vibrate_it() {
		Log.i("fakecall", "vibrate mode");
		vibrate = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms. Repeat index 0 loops
		// the pattern from its start until stop_ringtone_vibrate cancels it.
		long[] pattern = { 100, 250, 100, 500 };
		vibrate.vibrate(pattern, 0);
	}

	/**
	 * super finishes the activity, then end_the_call still runs to stop the sound and vibration
	 * and to show the ended state.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		end_the_call();
	}

	/**
	 * MediaPlayer.create returns null if the ringtone can't be prepared; the exception that
	 * follows is caught and printed, and the screen stays silent. The completion listener restarts
	 * playback, so the ringtone loops until stop_ringtone_vibrate stops it.
	 */
	private void play_ringtone() {
		try {
			player = MediaPlayer.create(this,
					android.provider.Settings.System.DEFAULT_RINGTONE_URI);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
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
	 * init_hardware set lock during onCreate, which is what lets reenableKeyguard run here without
	 * a null check. The wake lock is released only if it is still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((wake_lock != null) && (wake_lock.isHeld()))
			wake_lock.release();
		lock.reenableKeyguard();
		if (player != null)
			player.release();
	}

	private void init_view_assets() {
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
		if (notice_text != null)
			notice_text.setVisibility(View.GONE);

		dialer_container = (RelativeLayout) findViewById(R.id.dialer_container);
		dialpad_container = findViewById(R.id.dialpad_container);

		dialpad_end_call_key = (ImageView) findViewById(R.id.dialpad_end_call_key);
		// Any touch ends the call. Returning false on the first event means the rest of that
		// gesture is not delivered here, so end_the_call runs once per touch.
		dialpad_end_call_key.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				is_fake_on = false;

				end_the_call();

				return false;
			}
		});

	}

	/**
	 * Picks the caller shown on screen from the intent's from extra. For schedule with an id of 0
	 * or more, it loads that ScheduleDB entry and then deletes it, so an entry is shown at most
	 * once. A missing id falls back to an unknown-number label and a fixed number. For ui, the
	 * saved name and number are used only if both are non-empty, and the saved image only in that
	 * case. The ringtone plays in every branch, even with no extras.
	 */
	private void init_and_play_ringtone() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String from = extras.getString("from");

			if (from != null) {
				if (from.equals("schedule")) {
					int id = extras.getInt("id", -1);
					if (id >= 0) {
						ScheduleDB db = new ScheduleDB(this);
						// ScheduleDB takes the id as a String key, so the int is converted by
						// concatenation; the same key is used for the delete.
						ScheduleCallDetails dtls = db.getCall(id + "");
						caller_name_text.setText(dtls.getName());

						caller_number = PhoneNumberUtils.formatNumber(dtls
								.getNumber());
						caller_number_text.setText(caller_number);

						Bitmap mbitmap = dtls.getContactimage();
						if (mbitmap != null) {
							caller_icon_imageview.setImageBitmap(mbitmap);
						}

						db.DeleteCall(id + "");
					} else {
						caller_name_text.setText("Unknown number");

						caller_number = PhoneNumberUtils
								.formatNumber("+919898989898");
						caller_number_text.setText(caller_number);
					}
				}

				if (from.equals("ui")) {

					SharedPreferences shre = PreferenceManager
							.getDefaultSharedPreferences(this);
					String namedata = shre.getString("name", "");
					String numberdata = shre.getString("number", "");

					Bitmap mbitmap = getimage();
					if (namedata.equals("") || numberdata.equals("")) {
						caller_name_text.setText("Unknown number");

						caller_number = PhoneNumberUtils
								.formatNumber("+919898989898");
						caller_number_text.setText(caller_number);
					}

					else {
						caller_name_text.setText(namedata);

						caller_number = PhoneNumberUtils
								.formatNumber(numberdata);
						caller_number_text.setText(caller_number);

						if (mbitmap != null) {
							caller_icon_imageview.setImageBitmap(mbitmap);
						}

					}
				}

			}

		}

		play_ringtone();
	}

	/**
	 * Decodes the Base64 image_data preference into bytes and then into a Bitmap. It returns null
	 * when the preference is empty, and BitmapFactory also yields null when the bytes are not an
	 * image.
	 */
	public Bitmap getimage() {
		SharedPreferences shre = PreferenceManager
				.getDefaultSharedPreferences(this);
		String previouslyEncodedImage = shre.getString("image_data", "");

		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}

		return null;

	}

	/**
	 * Clears is_fake_on first so the timer thread leaves its loop at its next check, within about
	 * 100 ms. The view changes switch the screen to the ended state, with the label in an opaque
	 * ARGB colour. After one second CallingScreenHelper1 runs on m_handler.
	 */
	private void end_the_call() {
		is_fake_on = false;

		incoming_call_text.setVisibility(View.VISIBLE);
		String call_ended_text = getString(R.string.call_ended);
		dialer_container.setVisibility(View.GONE);
		dialpad_container.setVisibility(View.GONE);
		incoming_call_text.setText(call_ended_text);
		incoming_call_text.setTextColor(0xFFFF6173);
		calling_container.setBackgroundResource(R.drawable.end_call_bkg_container);
		clock_text.setTextColor(getResources().getColor(R.color.fake));
		stop_ringtone_vibrate();
		m_handler.postDelayed(new CallingScreenHelper1(this), 1000);
	}

	/**
	 * Each null check lets this run whatever has been created so far; player stays null if
	 * play_ringtone failed.
	 */
	private void stop_ringtone_vibrate() {

		if (player != null)
			player.stop();
		if (vibrate != null)
			vibrate.cancel();
		if (voice_back_player != null)
			voice_back_player.stop();
	}

	/**
	 * start_tick sets is_fake_on before this thread starts, which the loop needs; if the flag were
	 * still false, the thread would exit at once. The thread then formats the elapsed time about
	 * every 100 ms.
	 */
	private void start_the_call() {
		callStartTime = System.currentTimeMillis();
		start_tick();

		// Posts the elapsed call time as mm:ss to the clock while the call is on
		final Thread t = new Thread(new Runnable() {
			public void run() {
				long beginTime = callStartTime;
				long currentTime;
				int time;

				while (is_fake_on) {

					currentTime = System.currentTimeMillis();
					// Whole seconds since the call started. For example, 75 s gives minutes 1 and
					// seconds 15, shown as 01:15; minutes above 99 just print more digits.
					time = (int) ((currentTime - beginTime) / 1000);

					int minutes = time / 60;
					int seconds = time % 60;

					StringBuilder result = new StringBuilder();
					if (minutes < 10)
						result.append("0").append(minutes);
					else
						result.append(minutes);

					if (seconds < 10)
						result.append(":0").append(seconds);
					else
						result.append(":").append(seconds);

					Message m = new Message();

					m.obj = result;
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
	 * Swaps to the in-call layout: background, visible clock, hidden incoming label and the
	 * dialpad in place of the dialer. It stops ring and vibration, then sets is_fake_on last,
	 * after the UI changes.
	 */
	protected void start_tick() {
		calling_container.setBackgroundResource(R.drawable.fake_calling_on_bg);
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
