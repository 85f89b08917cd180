/*
 * Tests the main screen's menu destinations and the services they configure: caller-location
 * search and the call-log list, the location toast for a ringing call, the password guard,
 * unknown-caller blocking, daily auto-delete, hidden numbers and language switching. setUp
 * installs the phone providers and builds a main screen; fromMenu opens any destination through
 * that screen's options menu, and restartIn replaces main with a freshly launched one. Phone
 * events come from CallsTest helpers that set the phone state and run a service, and lists and
 * tabs are reached through BlockListTest helpers. Settings are written straight to the default
 * shared preferences where a test needs a starting value.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmeto.data.CallHelper;
import com.melmeto.logic.AfterCallProcessService;
import com.melmeto.logic.CallHideService;
import com.melmeto.logic.CallerLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Application app;
	/**
	 * Replaced by restartIn, so fromMenu called afterwards works from the restarted screen.
	 */
	CallBlockerUiActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
	}

	/** Picks the main screen's menu entry with the given title and builds the screen it opens. */
	<T extends Activity> T fromMenu(int title, Class<T> screen) {
		// Letting main fill a RoboMenu and then selecting one of its items runs the same menu code
		// that a tap in the options panel would.
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Titles are matched as displayed, so this depends on the current language's strings; if
		// nothing matches, no item is selected and the intent lookup below fails.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(app.getString(title)))
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		}
		// Takes the earliest intent that main started and that has not yet been read.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// Building from that intent passes its extras to the new screen, and setup takes it to
		// resumed.
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	@Test
	public void searchShowsTheOperatorAndLocationOfAKnownSeries() {
		CallerLocationActivity location = fromMenu(R.string.call_logs, CallerLocationActivity.class);
		location.findViewById(R.id.layoutsearch).performClick();
		CallerLocationSearch search = Robolectric.buildActivity(CallerLocationSearch.class, shadowOf(location).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search)).setText("9810");
		// The series 9810 must show Delhi and Airtel in the result panel.
		search.findViewById(R.id.btnsearch).performClick();
		assertEquals("Delhi", ((TextView) search.findViewById(R.id.txtlocationcontent)).getText().toString());
		assertEquals("Airtel", ((TextView) search.findViewById(R.id.txtoperatorcontent)).getText().toString());

		((EditText) search.findViewById(R.id.search)).setText("1234");
		// An unknown series such as 1234 must toast that no data was found and hide the result
		// panel.
		search.findViewById(R.id.btnsearch).performClick();
		assertEquals(app.getString(R.string.caller_location_no_data_found), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.layoutlocation).getVisibility());
	}

	@Test
	public void theCallerLocationScreenListsCallLogNumbersWithTheirLocations() throws Exception {
		// The first number carries a country code and a name, the second carries neither; one row
		// must show Mumbai (Vodafone) and the other the no-data text.
		PhoneProviders.addCall("+919820012345", "Raj");
		PhoneProviders.addCall("5551234567", null);
		CallerLocationActivity location = fromMenu(R.string.call_logs, CallerLocationActivity.class);
		ListView list = BlockListTest.loadedList(location);
		assertEquals(2, list.getAdapter().getCount());
		String texts = "";
		// The rows are joined into one string and searched with contains, because the test does
		// not assert their order.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts += ((TextView) row.findViewById(R.id.toptext)).getText() + " " + ((TextView) row.findViewById(R.id.toptext1)).getText()
					+ " " + ((TextView) row.findViewById(R.id.txtDate)).getText() + ";";
		}
		assertTrue(texts, texts.contains("Mumbai (Vodafone)") && texts.contains(app.getString(R.string.no_data)));

		// Left before the scan ends (the call log is held), the screen takes its loading dialog with it.
		PhoneProviders.db.beginTransaction();
		Robolectric.buildActivity(CallerLocationActivity.class).setup().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// endTransaction without setTransactionSuccessful rolls back, which changes nothing here
		// since nothing was written inside the transaction; it releases the database for later
		// tests.
		PhoneProviders.db.endTransaction();
	}

	@Test
	public void aRingingCallFromAKnownSeriesShowsItsLocationWhenTracingIsOn() {
		// commit writes synchronously, so the service started below reads tracing as on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Trace_Caller_Location", true).commit();
		// A ringing call from this number must toast its location and operator in the form
		// Location (Operator), here Karnataka (Airtel).
		CallsTest.phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "+919845098450");
		CallsTest.runStarted(app, CallerLocationService.class);
		assertEquals("Karnataka (Airtel)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPasswordSetInSettingsGuardsTheNextStart() {
		Settings settings = fromMenu(R.string.settings_title, Settings.class);
		// The password is written straight to the preferences rather than through the settings
		// screen; the next launcher start must then route to PasswordProtect.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("setpassword", "4321").commit();
		Intent next = shadowOf(Robolectric.buildActivity(AppLauncherUi.class).setup().get()).getNextStartedActivity();
		assertEquals(PasswordProtect.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void unknownBlockBlocksCallersNotInContacts() throws Exception {
		// The stored contact makes 5552222 known, so only 5551111 counts as unknown.
		PhoneProviders.addContact("Ann", "5552222");
		Settings settings = fromMenu(R.string.settings_title, Settings.class);
		// Clicking the preference turns unknown blocking on; ring then returns non-null for the
		// unknown caller and null for the contact, which is how the test tells a blocked call from
		// one let through.
		settings.getPreferenceScreen().findPreference("unknown_block").performClick(settings.getPreferenceScreen());
		assertTrue(CallsTest.ring(app, "5551111") != null);
		assertEquals(null, CallsTest.ring(app, "5552222"));
	}

	@Test
	public void dailyAutoDeleteChosenInSettingsClearsTheLogADayLater() throws Exception {
		Settings settings = fromMenu(R.string.settings_title, Settings.class);
		((ListPreference) settings.getPreferenceScreen().findPreference("auto_delete_logs_choice")).setValue("2");
		// Choosing entry value 2 must store the integer 2 under auto_delete_logs, a different key
		// from the list's own, so the settings screen translates the choice into that key.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("auto_delete_logs", 0));
		new CallHelper(app).addCall("1", "a", "1", "0", "-1", "1", "Blocked");
		// The counter date is set 25 hours back, 25 × 3600 × 1000 = 90,000,000 ms, which fits in
		// an int, so a full day has passed when the idle state arrives.
		CallsTest.write(app, "counterdate.txt", "" + (System.currentTimeMillis() - 25 * 3600 * 1000));
		CallsTest.phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
		// An idle phone state plus the after-call service must empty the blocked-call history.
		CallsTest.runStarted(app, AfterCallProcessService.class);
		assertEquals(0, new CallHelper(app).countCalls());
	}

	@Test
	public void aHiddenNumberLeavesTheCallLogAfterACall() {
		HideCallLogActivity hide = fromMenu(R.string.hide_call_logs_title, HideCallLogActivity.class);
		((EditText) hide.findViewById(R.id.editex1)).setText("9876543210");
		// The number is saved without the +91 that the first call-log row below carries, and that
		// row must still be removed while 5551234 stays.
		hide.findViewById(R.id.layoutset).performClick();
		PhoneProviders.addCall("+919876543210", null);
		PhoneProviders.addCall("5551234", null);
		CallsTest.phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
		CallHideService service = CallsTest.runStarted(app, CallHideService.class);
		// Advancing the main looper by 5 seconds runs anything the service posted with a delay up
		// to that long; afterwards one call row must remain and the service must have stopped
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, PhoneProviders.count("calls"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Picks a language on the language screen, starts the app again and returns the main screen. */
	CallBlockerUiActivity restartIn(int position) throws Exception {
		LanguageActivity language = fromMenu(R.string.language_title, LanguageActivity.class);
		ListView list = (ListView) language.findViewById(R.id.languagelist);
		// The row view, position and id are passed as a tap on that row would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Polls up to 50 times, sleeping 50 ms and draining the main looper each time (about 2.5
		// s), until the language screen finishes; finishing is not asserted.
		for (int i = 0; i < 50 && !language.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A new launcher start followed by the screen it opens, so the chosen language is in
		// effect from start-up.
		AppLauncherUi launcher = Robolectric.buildActivity(AppLauncherUi.class).setup().get();
		main = Robolectric.buildActivity(CallBlockerUiActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		return main;
	}

	/** A tab title, a Settings title and a layout button, as the screens show them. */
	static List<String> shownTexts(CallBlockerUiActivity main) {
		// A Settings screen built fresh reads its titles in the current language.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Tab 0's title, the callNotification preference's title and tab 3's select_contact button
		// text, in that order.
		return Arrays.asList(((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(0).toString(),
				settings.getPreferenceScreen().findPreference("callNotification").getTitle().toString(),
				((TextView) BlockListTest.tabFragment(main, 3).getView().findViewById(R.id.select_contact)).getText().toString());
	}

	@Test
	public void aChosenLanguageTranslatesTheScreensAfterTheNextStart() throws Exception {
		// Switching to Spanish, back to English and then to Japanese checks that each switch also
		// undoes the one before it.
		assertEquals(Arrays.asList("Historial", "Avisar de llamadas bloqueadas", "Elegir contacto"), shownTexts(restartIn(4)));
		assertEquals(Arrays.asList("History", "Notify blocked calls", "Select contact"), shownTexts(restartIn(0)));
		assertEquals(Arrays.asList("履歴", "ブロックした着信を通知", "連絡先を選択"), shownTexts(restartIn(5)));
		// Setting the JVM's default locale back to US keeps a changed default from reaching later
		// tests.
		Locale.setDefault(Locale.US);
	}
}
