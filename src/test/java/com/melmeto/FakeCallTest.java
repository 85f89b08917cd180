/*
 * Tests fake calls from scheduling to hang-up. setCall fills the fake-call tab and presses its 10
 * s button, and fireAlarm fires the alarm that scheduled. answerAndEnd opens the screen chosen by
 * the screen_type preference, answers with the gesture that screen expects and ends the call. Each
 * screen is checked for the caller's name, a written call-log row, and that its clock thread stops
 * both on End and on Back; clockThreads counts that thread from live stack traces. The last test
 * covers calls scheduled at a custom time, their list and deletion.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmeto.data.ScheduleDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
	}

	/** Fires the next scheduled alarm as the host would and returns the screen it opened. */
	Intent fireAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The alarm's receiver starts the screen from the application, so the started intent is
		// read from the application's queue.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Sets a call with the 10 s button of the main screen's fake-call tab. */
	SetCallActivity setCall(String name, String number) {
		CallBlockerUiActivity main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
		// Index 3 of the pager is the fake-call tab.
		SetCallActivity tab = (SetCallActivity) BlockListTest.tabFragment(main, 3);
		((EditText) tab.getView().findViewById(R.id.edtname)).setText(name);
		((EditText) tab.getView().findViewById(R.id.edtnumber)).setText(number);
		tab.getView().findViewById(R.id.btn10sec).performClick();
		return tab;
	}

	static void touch(View v, int action, float x) {
		// Sends one event at x with y 0 straight to the view, bypassing the window's hit testing,
		// so the view's own touch handling sees the raw x.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 0, 0));
	}

	/** Taps a view where it shows, as a finger would, through the window's root. */
	static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// This is the view's centre in window coordinates; for example, a 40 by 40 view at (100,
		// 200) is tapped at (120, 220).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Dispatching from the root runs the same hit testing a finger would, so the tap misses v
		// if v is hidden, covered or not laid out.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers and ends a call on the screen and checks that its call-log entry is written. */
	void answerAndEnd(Intent open, Class<? extends Activity> screen) throws Exception {
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from outside an activity,
		// as it is from the alarm.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// fake_call_log is set before the screen opens, so ending the call writes the call-log row
		// counted below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fake_call_log", true).commit();
		Activity a = Robolectric.buildActivity(screen, open).setup().get();
		assertEquals("Mum", ((TextView) a.findViewById(R.id.caller_name_text)).getText().toString());
		answer(a);
		// The HTC screen ends on a tap of its end key; the others react to a down touch on theirs.
		if (screen == HTCCallingScreen.class)
			tap(a.findViewById(R.id.end_key_imageview));
		else
			touch(a.findViewById(R.id.dialpad_end_call_key), MotionEvent.ACTION_DOWN, 0);
		// Advances the looper clock by 3 s so that work the screen posts with a delay on ending
		// runs before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(a.isFinishing());
		assertEquals(1, PhoneProviders.count("calls"));

		// A call left with Back stops its clock too.
		a = Robolectric.buildActivity(screen, open).setup().get();
		answer(a);
		a.onBackPressed();
		// Back must also end the clock that answer started, leaving no thread of the screen's
		// inner classes.
		assertEquals(0, clockThreads(screen));
	}

	/** Answers as a user would, going on past the answer point, and checks that one clock runs. */
	static void answer(Activity a) throws Exception {
		if (a instanceof HTCCallingScreen) {
			// The second tap lands after the call is already answered and must not start a second
			// clock.
			tap(a.findViewById(R.id.answer_key_imageview));
			tap(a.findViewById(R.id.answer_key_imageview));
		} else {
			// Slides the call key from x 100 to 400 and then on to 420, past the point where
			// answering happens.
			touch(a.findViewById(R.id.call_key), MotionEvent.ACTION_DOWN, 100);
			touch(a.findViewById(R.id.call_key), MotionEvent.ACTION_MOVE, 400);
			touch(a.findViewById(R.id.call_key), MotionEvent.ACTION_MOVE, 420);
		}
		// Exactly one clock thread must run, so the extra tap or move started no other.
		assertEquals(1, clockThreads(a.getClass()));
	}

	/** The screen's clock threads still running a moment later. */
	static int clockThreads(Class<?> screen) throws Exception {
		// The pause lets a just-started clock thread appear and a just-stopped one finish.
		Thread.sleep(300);
		int running = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(screen.getName() + "$")) {
					running++;
					break;
				}
		return running;
	}

	@Test
	public void aBlankNameSchedulesNothing() {
		setCall("", "5551234");
		assertEquals(app.getString(R.string.name_blank), ShadowToast.getTextOfLatestToast());
		// A blank name schedules no alarm at all.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void theDefaultScreenRingsWithTheSavedCaller() throws Exception {
		setCall("Mum", "5551234");
		answerAndEnd(fireAlarm(), FakeCallDefaultScreen.class);
	}

	@Test
	public void theSamsungScreen() throws Exception {
		// The tests pair screen_type 1 with SamsungCallingScreen, 2 with HTCCallingScreen and 3
		// with GalaxyNoteScreen; with the preference unset, the default screen opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("screen_type", 1).commit();
		setCall("Mum", "5551234");
		answerAndEnd(fireAlarm(), SamsungCallingScreen.class);
	}

	@Test
	public void theHtcScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("screen_type", 2).commit();
		setCall("Mum", "5551234");
		answerAndEnd(fireAlarm(), HTCCallingScreen.class);
	}

	@Test
	public void theGalaxyNoteScreenChosenOnTheSelectScreen() throws Exception {
		SelectFakeCallScreenActivity select = Robolectric.buildActivity(SelectFakeCallScreenActivity.class).setup().get();
		select.findViewById(R.id.layout_type_3).performClick();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("screen_type", 0));
		setCall("Mum", "5551234");
		answerAndEnd(fireAlarm(), GalaxyNoteScreen.class);
	}

	@Test
	public void aCallScheduledAtACustomTimeIsListedRingsAndLeavesTheListAndADeletedOneDoesNotRing() throws Exception {
		SetCallActivity tab = setCall("x", "");
		tab.getView().findViewById(R.id.btnschedule).performClick();
		// ScheduleTab is started from the tab's activity, so its intent is read from that
		// activity.
		ActivityController<ScheduleTab> scheduling = Robolectric.buildActivity(ScheduleTab.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
		ScheduleTab schedule = scheduling.get();
		((EditText) schedule.findViewById(R.id.edtname)).setText("Mum");
		((EditText) schedule.findViewById(R.id.edtnumber)).setText("5559999");
		schedule.findViewById(R.id.btnschedule).performClick();
		((EditText) schedule.findViewById(R.id.edtname)).setText("Dad");
		schedule.findViewById(R.id.btnschedule).performClick();
		// Two calls are stored: Mum, then Dad, who keeps the number still in the field.
		assertEquals(2, new ScheduleDB(app).countCalls());

		ScheduledFakeCall list = (ScheduledFakeCall) schedule.getSupportFragmentManager().findFragmentById(R.id.scheduledlist);
		// The observer is fed a CREATE for temp.txt by hand, which starts the list's reload. The
		// rows then arrive from a background thread, hence the wait.
		list.fileOb.onEvent(android.os.FileObserver.CREATE, "temp.txt");
		android.widget.ListView rows = (android.widget.ListView) list.getView().findViewById(R.id.ListView01);
		BlockListTest.idleUntil(() -> rows.getAdapter().getCount() > 0);
		assertEquals(2, rows.getAdapter().getCount());

		// The newest, Dad, is listed first: Delete, then Yes.
		BlockListTest.check(rows, 0);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutdelete).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		// Only Mum's alarm is still scheduled after Dad's deletion.
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		// A reload that ends after the screen has closed is dropped.
		list.pagerefresh();
		// The screen is destroyed while the reload may still run. The sleep and idle let the
		// reload end, so its late result meets a closed screen and must not fail the test.
		scheduling.destroy();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		Intent open = fireAlarm();
		// The from extra marks a call that came from the schedule rather than the 10 s button.
		assertEquals("schedule", open.getStringExtra("from"));
		FakeCallDefaultScreen screen = Robolectric.buildActivity(FakeCallDefaultScreen.class, open).setup().get();
		assertEquals("Mum", ((TextView) screen.findViewById(R.id.caller_name_text)).getText().toString());
		// Ringing removes the call from ScheduleDB, so none are left.
		assertEquals(0, new ScheduleDB(app).countCalls());
	}
}
