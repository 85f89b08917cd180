package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstStartOpensRegistrationWhichOpensTheMainScreen() {
		Activity launcher = Robolectric.buildActivity(AppLauncherUi.class).setup().get();
		assertEquals(Registration.class, next(launcher));
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		((Button) reg.findViewById(R.id.btnregister)).performClick();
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
		Robolectric.buildActivity(CallBlockerUiActivity.class).setup();
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("setpassword", "1234").commit();
		assertEquals(PasswordProtect.class, next(Robolectric.buildActivity(AppLauncherUi.class).setup().get()));

		PasswordProtect p = Robolectric.buildActivity(PasswordProtect.class).setup().get();
		((EditText) p.findViewById(R.id.editText1)).setText("12");
		p.findViewById(R.id.btnok).performClick();
		assertEquals(p.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(p));
		((EditText) p.findViewById(R.id.editText1)).setText("1234");
		p.findViewById(R.id.btnok).performClick();
		assertEquals(CallBlockerUiActivity.class, next(p));
	}
}
