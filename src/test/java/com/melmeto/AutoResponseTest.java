/*
 * Drives the auto-response screen through Robolectric as a user would. setUp opens the screen from
 * the main screen's tab at index 2, and add walks the Add dialogs. The tests check what lands in
 * AutoresponseDb, in the page's list and in the confirmation dialog. The last test rings the phone
 * from the stored sender, checks the SMS reply that SmsManager recorded, and checks that the log
 * screen lists it across an activity restart.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmeto.data.AutoresponseDb;
import com.melmeto.model.AutoResponseDataNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoResponseTest {

	Application app;
	AutoresponseNew page;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		CallBlockerUiActivity main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
		// tabFragment also idles the main looper, so the tab's view exists before
		// layoutautoresponse is clicked.
		BlockListTest.tabFragment(main, 2).getView().findViewById(R.id.layoutautoresponse).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AutoresponseNew.class.getName(), open.getComponent().getClassName());
		// The intent the click started is reused, so the page opens with exactly the extras the
		// main screen gave it.
		page = Robolectric.buildActivity(AutoresponseNew.class, open).setup().get();
	}

	/** Walks the Add dialogs: the message, then the sender, then Set. */
	void add(String message, String sender) {
		page.findViewById(R.id.layoutadd).performClick();
		Dialog d = ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText2)).setText(message);
		d.findViewById(R.id.layoutnext).performClick();
		// A blank message is expected to be refused at the first dialog, so there is no sender
		// dialog to fill. trim makes "  " count as blank.
		if (message.trim().equals(""))
			return;
		d = ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(sender);
		d.findViewById(R.id.layoutadddlg).performClick();
		// Set in the last dialog confirms the entry. Afterwards the latest dialog is the
		// confirmation whose text anAddedEntryIsStoredAndListed reads.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutset).performClick();
	}

	@Test
	public void anAddedEntryIsStoredAndListed() {
		add("In a meeting", "+919876543210");
		ArrayList<AutoResponseDataNew> entries = new AutoresponseDb(app).getAllResponseMessagesInArray();
		assertEquals(1, entries.size());
		assertEquals("+919876543210", entries.get(0).getSender());
		assertEquals("In a meeting", entries.get(0).getResponsemessage());
		assertEquals(1, ((ListView) page.findViewById(R.id.ListView01)).getAdapter().getCount());
		assertEquals("Auto response set for +919876543210. Replies go by SMS to +919876543210",
				((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void aBlankMessageIsRefused() {
		add("  ", "5551111");
		assertEquals(page.getString(R.string.autpresponse_valid_message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new AutoresponseDb(app).getAllResponseMessagesInArray().size());
	}

	@Test
	public void aCallFromTheSenderGetsTheReplyWhichTheSentSmsPageLists() throws Exception {
		add("In a meeting", "+919876543210");
		// The call comes from 09876543210 while the entry holds +919876543210, so the test expects
		// the two forms of the number to match. A non-null Ba means the call was acted on.
		assertTrue(CallsTest.ring(app, "09876543210") != null);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The reply may still be in flight, so the sent-SMS count is polled every 100 ms for up to
		// 5 s before SmsManager's record is checked.
		for (int i = 0; i < 50 && new SentSMSHelper(app).countSMS() == 0; i++)
			Thread.sleep(100);
		assertEquals("+919876543210", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("In a meeting", sms.getLastSentTextMessageParams().getText());

		page.findViewById(R.id.layoutlogs).performClick();
		ActivityController<AutoResponseLogActivity> log = Robolectric.buildActivity(AutoResponseLogActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		ListView list = (ListView) log.get().findViewById(R.id.ListView01);
		// The log screen fills its list after setup, so the looper is idled before counting rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Taking the activity through stop, restart and resume checks that reloading does not
		// duplicate the row; the count must stay 1.
		log.pause().stop().restart().start().resume();
		assertEquals(1, list.getAdapter().getCount());
	}
}
