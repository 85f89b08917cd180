/*
 * Tests call handling end to end: it sends the broadcasts a phone would and then runs whichever
 * services those broadcasts started, since Robolectric only records that a service was started.
 * ring chains phoneState, runStarted and a wait for Ba to stop itself. The tests then check what
 * that leaves behind: CallHelper's blocked-call records, the settings files, notifications, the
 * call log, toasts and media-button key events.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melmeto.data.CallHelper;
import com.melmeto.logic.AfterCallProcessService;
import com.melmeto.logic.Ba;
import com.melmeto.logic.OutgoingCallReceiver;
import com.melmeto.model.CallBlocking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
	}

	static void write(Context c, String file, String text) throws Exception {
		// MODE_PRIVATE replaces the whole file, so each test starts its lists from exactly this
		// text.
		FileOutputStream out = c.openFileOutput(file, Context.MODE_PRIVATE);
		out.write(text.getBytes());
		out.close();
	}

	/** Broadcasts a phone state change as the phone would, to the receivers the manifest registers. */
	static void phoneState(Context c, String state, String number) {
		Intent i = new Intent("android.intent.action.PHONE_STATE");
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		// The number goes under "incoming_number", the value of
		// TelephonyManager.EXTRA_INCOMING_NUMBER.
		i.putExtra("incoming_number", number);
		c.sendBroadcast(i);
		// Idling the main looper delivers the broadcast to its receivers before this method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the services that were started since the last call, of the given class, as the host would. */
	static <T extends Service> T runStarted(Application app, Class<T> cls) {
		T last = null;
		Intent i;
		// The whole started-service queue is drained, so later calls see only new starts. Services
		// of other classes are discarded unrun, and if several of cls were started each one runs
		// but only the last is returned.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName()))
				last = Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
		}
		// Runs whatever the services posted to the main looper during create and start.
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	/** Rings the phone from number and returns the Ba service that it started, if any, run to its end. */
	static Ba ring(Application app, String number) throws Exception {
		phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, number);
		Ba ba = runStarted(app, Ba.class);
		if (ba != null) {
			// Waits up to 10 s, in 100 ms steps with the looper run each time, for the service to
			// call stopSelf. A Ba that never stops is still returned, and the caller's assertion
			// catches it.
			for (int i = 0; i < 100 && shadowOf(ba).isStoppedBySelf() == false; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return ba;
	}

	@Test
	public void aBlockedCallerIsEndedRecordedNotifiedAndRemovedFromTheCallLog() throws Exception {
		write(app, "blocklist.txt", "Spam,9876543210;");
		// There are three call-log rows: the caller, another number and an empty one. Only the
		// caller's row should go, which leaves 2.
		PhoneProviders.addCall("+919876543210", null);
		PhoneProviders.addCall("5550001", null);
		PhoneProviders.addCall("", null);
		Ba ba = ring(app, "+919876543210");
		assertTrue(shadowOf(ba).isStoppedBySelf());
		// The block is recorded once and count.txt reads "1". blockedsms.txt stores the full
		// incoming number as both name and number, even though the list entry matched on
		// 9876543210.
		assertEquals(1, new CallHelper(app).countCalls());
		assertEquals("1", Ba.ReadSettings(app, "count.txt"));
		assertEquals("+919876543210,+919876543210;", Ba.ReadSettings(app, "blockedsms.txt"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(2, PhoneProviders.count("calls"));
		assertEquals(1, new CallBlocking("+919876543210", app).checkCallForSecondDisconnect());
		// Any media-button broadcast that was sent must carry a long press; if none was sent, the
		// loop checks nothing.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
				assertTrue(((KeyEvent) sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).isLongPress());
	}

	@Test
	public void aCallLogThatRefusesTheDeleteIsReportedAndTheServiceStillStops() throws Exception {
		write(app, "blocklist.txt", "Spam,9876543210;");
		PhoneProviders.addCall("9876543210", null);
		// A SQLite trigger makes every delete from calls abort with "refused". The delete then
		// throws, and its message is expected to surface in a toast while Ba still stops.
		PhoneProviders.db.execSQL("create trigger refuse before delete on calls begin select raise(abort, 'refused'); end");
		assertTrue(shadowOf(ring(app, "9876543210")).isStoppedBySelf());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
	}

	@Test
	public void anUnlistedCallerIsLetThrough() throws Exception {
		write(app, "blocklist.txt", "Spam,9876543210;");
		// A number sharing the country prefix but not the listed digits, and an empty number, both
		// start no Ba.
		assertNull(ring(app, "+919812345678"));
		assertNull(ring(app, ""));
		assertEquals(0, new CallHelper(app).countCalls());
	}

	@Test
	public void seriesRulesBlockByEndAndByStart() throws Exception {
		// "*123" matches numbers ending in 123 and "98*" numbers starting with 98. 8811111111
		// matches neither, so two calls are recorded.
		write(app, "BlockSeries.txt", "*123,98*,");
		assertTrue(ring(app, "5550123") != null);
		assertTrue(ring(app, "9811111111") != null);
		assertNull(ring(app, "8811111111"));
		assertEquals(2, new CallHelper(app).countCalls());
	}

	@Test
	public void anOutgoingCallToAnUnknownNumberAsksFirstThenGoesThrough() {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234");
		app.sendOrderedBroadcast(call, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogCallConfirm.class.getName(), dialog.getComponent().getClassName());

		DialogCallConfirm confirm = Robolectric.buildActivity(DialogCallConfirm.class, dialog).setup().get();
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shown.findViewById(R.id.layoutadd).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(confirm).getNextStartedActivity().getAction());
		// Placing the call from the confirm dialog sets from_app to 1. The repeated broadcast is
		// then let through without a dialog, and the flag is cleared back to 0.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("from_app", 0));

		app.sendOrderedBroadcast(call, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("from_app", 0));
	}

	@Test
	public void theDailyClearRunsAfterADayAndNotBefore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("auto_delete_logs", 2).commit();
		new CallHelper(app).addCall("1", "a", "1", "0", "-1", "1", "Blocked");
		// With auto_delete_logs at 2, the time in counterdate.txt (milliseconds) decides the
		// outcome. One hour ago keeps the record here, and 25 hours ago below clears it.
		write(app, "counterdate.txt", "" + (System.currentTimeMillis() - 3600 * 1000));
		phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
		runStarted(app, AfterCallProcessService.class);
		assertEquals(1, new CallHelper(app).countCalls());

		write(app, "counterdate.txt", "" + (System.currentTimeMillis() - 25 * 3600 * 1000));
		phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
		runStarted(app, AfterCallProcessService.class);
		assertEquals(0, new CallHelper(app).countCalls());
	}

	@Test
	public void anUnknownCallerCanBeBlockedAfterTheCall() throws Exception {
		assertNull(ring(app, "5557777"));
		// The unknown caller started no Ba. The idle state that follows makes the app offer
		// DialogAddToBlock for that number.
		phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogAddToBlock.class.getName(), offer.getComponent().getClassName());
		Robolectric.buildActivity(DialogAddToBlock.class, offer).setup();
		assertEquals("Add 5557777 to the block list?", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		// Once added through the dialog, the same number is blocked on the next ring.
		assertTrue(ring(app, "5557777") != null);
	}
}
