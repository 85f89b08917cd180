/*
 * Covers start-up routing and a few standalone pieces: the launcher's choice between registration,
 * the password check and the main screen, deletion from the history tab, the bounce easing curves
 * and the serialization of auto-response lists. Routing is read from Robolectric's record of
 * started activities: next takes the earliest intent that an activity started and turns its
 * component back into a class. Robolectric gives each test a fresh application with empty
 * preferences, so a test that needs the launcher to skip registration builds the main screen
 * first.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.melmeto.data.CallHelper;
import com.melmeto.interpolator.BounceInterpolator;
import com.melmeto.interpolator.EasingType;
import com.melmeto.model.AutoResponseData;
import com.melmeto.model.AutoResponseDataHandler;
import com.melmeto.model.AutoResponseLogData;

import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Returns null when the activity started nothing, so a test can assert that no screen opened.
	 */
	static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			// Resolves the component's class name with Class.forName; a name with no class behind
			// it becomes an AssertionError, which fails the test without a checked exception.
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstStartOpensRegistrationWhichOpensTheMainScreen() {
		Activity launcher = Robolectric.buildActivity(AppLauncherUi.class).setup().get();
		// With nothing stored yet, the launcher must send a first start to Registration.
		assertEquals(Registration.class, next(launcher));
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		((Button) reg.findViewById(R.id.btnregister)).performClick();
		// The register button must open the main screen and finish Registration.
		assertEquals(CallBlockerUiActivity.class, next(reg));
		assertTrue(reg.isFinishing());
	}

	@Test
	public void mainScreenWritesTheInstallDateSoTheNextStartSkipsRegistration() {
		Robolectric.buildActivity(CallBlockerUiActivity.class).setup();
		Activity launcher = Robolectric.buildActivity(AppLauncherUi.class).setup().get();
		assertEquals(CallBlockerUiActivity.class, next(launcher));
	}

	@Test
	public void passwordProtectOpensTheMainScreenOnlyForTheRightPassword() {
		// Building the main screen first makes the launcher skip registration, so the stored
		// password alone routes it to PasswordProtect.
		Robolectric.buildActivity(CallBlockerUiActivity.class).setup();
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("setpassword", "1234").commit();
		assertEquals(PasswordProtect.class, next(Robolectric.buildActivity(AppLauncherUi.class).setup().get()));

		PasswordProtect p = Robolectric.buildActivity(PasswordProtect.class).setup().get();
		((EditText) p.findViewById(R.id.editText1)).setText("12");
		// A wrong password must toast and start nothing, so next returns null; the right one opens
		// the main screen.
		p.findViewById(R.id.btnok).performClick();
		assertEquals(p.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(p));
		((EditText) p.findViewById(R.id.editText1)).setText("1234");
		p.findViewById(R.id.btnok).performClick();
		assertEquals(CallBlockerUiActivity.class, next(p));
	}

	@Test
	public void theHistoryTabDeletesASelectedRow() {
		CallHelper calls = new CallHelper(org.robolectric.RuntimeEnvironment.getApplication());
		calls.addCall("5551111", "Bob", "" + System.currentTimeMillis(), "0", "-1", "1", "Blocked");
		calls.addCall("5552222", "Ann", "" + System.currentTimeMillis(), "0", "-1", "1", "Blocked");
		CallBlockerUiActivity main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
		View history = BlockListTest.tabFragment(main, 0).getView();
		// Deleting with no row checked must only toast that entries must be selected first.
		history.findViewById(R.id.layoutDelete).performClick();
		assertEquals(main.getString(R.string.please_select_entries_first), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) history.findViewById(R.id.ListView01);
		BlockListTest.check(list, 0);
		history.findViewById(R.id.layoutDelete).performClick();
		// Confirming with layoutadd in the dialog deletes the checked row, so the stored calls and
		// the shown list both drop from 2 to 1.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		assertEquals(1, calls.countCalls());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theThreeBounceCurves() {
		BounceInterpolator in = new BounceInterpolator(EasingType.Type.IN);
		BounceInterpolator out = new BounceInterpolator(EasingType.Type.OUT);
		BounceInterpolator inout = new BounceInterpolator(EasingType.Type.INOUT);
		assertEquals(0f, out.getInterpolation(0f), 1e-6);
		// At t = 1.5/2.75 ≈ 0.545, OUT sits at the top of its first rebound, 7.5625 × 0² + 0.75 =
		// 0.75.
		assertEquals(0.75f, out.getInterpolation(1.5f / 2.75f), 1e-6);
		assertEquals(1f, out.getInterpolation(1f), 1e-6);
		// IN mirrors OUT as 1 − OUT(1 − t): at t = 1 − 1.5/2.75, this gives 1 − 0.75 = 0.25.
		assertEquals(1f - 0.75f, in.getInterpolation(1f - 1.5f / 2.75f), 1e-6);
		assertEquals(0.5f, inout.getInterpolation(0.5f), 1e-6);
		// For t ≥ 0.5, INOUT is 0.5 × OUT(2t − 1) + 0.5; here 2t − 1 = 1.5/2.75, so the result is
		// 0.5 × 0.75 + 0.5 = 0.875.
		assertEquals(0.5f * 0.75f + 0.5f, inout.getInterpolation(0.5f + 0.75f / 2.75f), 1e-6);
		// With a null type the curve must give exactly 0, checked with zero tolerance.
		assertEquals(0f, new BounceInterpolator(null).getInterpolation(0.7f), 0);
	}

	@Test
	public void anAutoResponseListIsWrittenAndReadBack() throws Exception {
		AutoResponseLogData list = new AutoResponseLogData();
		list.addFile(new AutoResponseData("5551111", "busy"));
		list.addFile(new AutoResponseData("5552222", "driving"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// writeObject and readObject are the handler's own methods; the reading handler is built
		// with null because readObject returns the list.
		new AutoResponseDataHandler(list).writeObject(out);
		// Closing flushes the object stream's buffered data, so toByteArray below sees the whole
		// list.
		out.close();
		AutoResponseLogData back = new AutoResponseDataHandler(null)
				.readObject(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, back.getFileList().size());
		// Order is kept: index 1 is the second entry added.
		assertEquals("5552222", back.getFileList().get(1).getSender());
		assertEquals("driving", back.getFileList().get(1).getResponsemessage());
	}
}
