/*
 * Drives the screens reached from the main menu that are not about blocking: purchase, the
 * translation request, the help pager, more apps and feedback. Each test holds a ScreensTest as a
 * plain helper object: setUp installs the phone providers and then runs that helper's setUp, which
 * builds the main screen whose menu fromMenu uses to open a screen. Premium state is read straight
 * from the default shared preference premiumstatus. The mail test runs a local GreenMail SMTP
 * server and points the JavaMail host and port system properties at it for that test only.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.melmeto.Help.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndHelpTest {

	Application app;
	/**
	 * Not run as a test here; only its setUp and fromMenu are used, so its setUp must run before
	 * each test, which is done below.
	 */
	ScreensTest menu = new ScreensTest();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		menu.setUp();
	}

	String premiumstatus() {
		// trial is the default when nothing is stored, so a fresh app reads as trial.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("premiumstatus", "trial");
	}

	@Test
	public void theStoreIsUnavailableSoThePurchaseEndsUnpaid() {
		LanguageActivity language = menu.fromMenu(R.string.language_title, LanguageActivity.class);
		TextView buy = (TextView) language.getSupportActionBar().getCustomView().findViewById(R.id.btnpurchase);
		// The purchase button in the action bar's custom view must be laid out at least one text
		// line tall before it is tapped.
		assertTrue(buy.getHeight() >= buy.getLineHeight());
		FakeCallTest.tap(buy);
		Intent open = shadowOf(language).getNextStartedActivity();
		assertEquals(NewPurchasePro.class.getName(), open.getComponent().getClassName());
		// Building from the captured intent gives the purchase screen the same extras that the
		// language screen sent.
		NewPurchasePro purchase = Robolectric.buildActivity(NewPurchasePro.class, open).setup().get();
		purchase.findViewById(R.id.btnbuy).performClick();
		// Runs whatever the buy click posted to the main thread, so that the status text is final
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.purchase_unavailable), ((TextView) purchase.findViewById(R.id.txtpurchasestatus)).getText().toString());
		// The billing service answers every purchase with billing unavailable, so the status must
		// stay at its default.
		assertEquals("trial", premiumstatus());
	}

	@Test
	public void aDeliveredPurchaseMakesThePremiumVersionAndARefundUndoesIt() throws Exception {
		// Delivers a PURCHASED state for product premium and order order-1 directly, without the
		// billing service; the loop then waits up to 50 × 100 ms = 5 s for the preference to leave
		// trial, and the assertion after it fails if it never does.
		ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, "premium", "order-1", System.currentTimeMillis(), null);
		for (int i = 0; i < 50 && premiumstatus().equals("trial"); i++)
			Thread.sleep(100);
		assertEquals("purchased", premiumstatus());
		CallBlockerUiActivity main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
		// With the purchased status, the banner on the first tab's view must be gone.
		assertEquals(View.GONE, BlockListTest.tabFragment(main, 0).getView().findViewById(R.id.adView).getVisibility());

		// A refund for the same order must turn the status back to trial, again allowing up to 5
		// s.
		ResponseHandler.purchaseResponse(app, Consts.PurchaseState.REFUNDED, "premium", "order-1", System.currentTimeMillis(), null);
		for (int i = 0; i < 50 && premiumstatus().equals("purchased"); i++)
			Thread.sleep(100);
		assertEquals("trial", premiumstatus());
	}

	@Test
	public void aTranslationRequestReachesTheMailServerAndAnEmptyOneIsRefused() throws Exception {
		// ServerSetupTest.SMTP listens on a test port on the local machine, so the message never
		// leaves it.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		// The account that the page signs in with.
		mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_PASSWORD");
		// The translation page is expected to read these JavaMail properties when it sends; they
		// are cleared in finally so that later tests do not inherit them.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		// The phone is on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each listed network gets the type name WIFI or MOBILE to match its type, so code that
		// reads getTypeName sees a Wi-Fi network as connected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		for (NetworkInfo info : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		try {
			TranslationPage page = menu.fromMenu(R.string.translation_title, TranslationPage.class);
			// A tap with the e-mail field still empty must only toast the blank error; the single
			// message counted below proves nothing was sent.
			page.findViewById(R.id.layoutcontactme).performClick();
			assertEquals(app.getString(R.string.translation_email_blank_error), ShadowToast.getTextOfLatestToast());

			((EditText) page.findViewById(R.id.editemail)).setText("me@example.org");
			page.findViewById(R.id.layoutcontactme).performClick();
			// Waits up to 10 seconds for one message, whose body must be exactly the address that
			// was typed.
			mail.waitForIncomingEmail(10000, 1);
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("me@example.org", GreenMailUtil.getBody(received[0]).trim());
			// The main looper is idled until the page finishes; only then must the success toast
			// be the latest one.
			BlockListTest.idleUntil(page::isFinishing);
			assertEquals(app.getString(R.string.translation_email_successfully), ShadowToast.getTextOfLatestToast());
		} finally {
			mail.stop();
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void theHelpPagerShowsItsPagesAndPagesOn() {
		HelpActivity help = menu.fromMenu(R.string.help_title, HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		// The pager must hold five pages.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this tag
		// finds the fragment of page 1 once the looper has created it.
		View page = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		assertEquals(app.getString(R.string.help_how), ((TextView) page.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void mainScreenListsItsFourItems() {
		MainScreen more = menu.fromMenu(R.string.more_apps_title, MainScreen.class);
		// The list on this screen must hold four rows.
		assertEquals(4, ((ListView) more.findViewById(R.id.languagelist)).getAdapter().getCount());
	}

	@Test
	public void feedbackOpensTheStorePageAndAsksBeforeLeaving() {
		UserFeedback feedback = menu.fromMenu(R.string.feedback_title, UserFeedback.class);
		feedback.findViewById(R.id.layoutreview).performClick();
		// The first tap must start an ACTION_VIEW intent while every intent is still accepted.
		assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(feedback).getNextStartedActivity().getAction());
		// A phone with no store app keeps the page open.
		shadowOf(app).checkActivities(true);
		feedback.findViewById(R.id.layoutreview).performClick();
		// After the failed tap, back must leave the page open, and confirming with layoutadd in
		// the latest dialog must finish it.
		feedback.onBackPressed();
		assertEquals(false, feedback.isFinishing());
		org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		assertEquals(true, feedback.isFinishing());
	}
}
