/*
 * Exercises the block-list tab, pager index 1, of the main screen. It covers adding senders by
 * typing, from the inbox and from the call log, adding number series, and unblocking. Each time it
 * checks blocklist.txt or BlockSeries.txt, the expandable list the tab shows, and whether
 * CallBlocking.processCall then blocks the number. The static helpers tabFragment, idleUntil,
 * loadedList and check are shared with the other test classes to reach a tab, wait for a loader
 * thread and tick a list row.
 */
package com.melmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmeto.model.CallBlocking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * A fixed phone-sized screen gives views real sizes after layout, which touchAddKey needs when it
 * compares sizes and taps by position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlockListTest {

	Application app;
	CallBlockerUiActivity main;
	BlockListActivity tab;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		main = Robolectric.buildActivity(CallBlockerUiActivity.class).setup().get();
		tab = (BlockListActivity) tabFragment(main, 1);
	}

	/** Selects a tab of the main screen and returns its fragment. */
	static Fragment tabFragment(CallBlockerUiActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the android:switcher:<pager id>:<position> form that
		// FragmentPagerAdapter gives its fragments, so the lookup finds the fragment the pager
		// made for that tab.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	String blocklist() {
		return CallBlocking.readFromFile(app, "blocklist.txt");
	}

	/** The sender rows as the tab shows them, name and number per row. */
	String shownSenders() {
		StringBuilder rows = new StringBuilder();
		ExpandableListAdapter adapter = tab.lv1.getExpandableListAdapter();
		// Group 0 holds the senders, and its child count bounds which rows of tab.data are read.
		// Each row is printed as name,number; like blocklist.txt, so the two can be compared as
		// strings.
		for (int i = 0; i < adapter.getChildrenCount(0); i++)
			rows.append(tab.data[i][0]).append(',').append(tab.data[i][1]).append(';');
		return rows.toString();
	}

	/** Waits for a list screen's loader thread, then returns its list. */
	static ListView loadedList(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Runs the main looper every 100 ms, for up to 5 s, until a background thread's result is in. */
	static void idleUntil(BooleanSupplier done) throws Exception {
		// After 50 rounds it returns without failing, and the caller's own assertion then reports
		// the miss.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Touches a group header's Add key where the laid-out tab draws it, as a finger would. */
	void touchAddKey(int group) {
		ExpandableListView list = tab.lv1;
		// getChildAt counts only the views on screen, so the group's flat position is offset by
		// the first visible position. For example, group 1 at flat position 3 with position 1
		// first visible is child 2.
		View header = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
		View key = header.findViewById(R.id.icon);
		View word = ((ViewGroup) key.getParent()).getChildAt(1);
		// The key must be laid out and at least as large as the label beside it, so the tap aims
		// at a target no smaller than its label.
		assertTrue(key.getWidth() > 0 && key.getWidth() >= word.getWidth() && key.getHeight() >= word.getHeight());
		FakeCallTest.tap(key);
	}

	static void check(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A view is built for the row and passed with the position as both position and id, as a
		// real click on that row would deliver them to the item-click listener.
		list.performItemClick(adapter.getView(position, null, list), position, position);
	}

	@Test
	public void aTypedNumberIsListedStoredAndThenBlocked() throws Exception {
		touchAddKey(0);
		// Item 2 of the add-caller menu is the typed-number choice, which starts a separate
		// activity for a result.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		Intent request = shadowOf(main).getNextStartedActivity();
		Dialog dialog = Robolectric.buildActivity(Dialog.class, request).setup().get();
		dialog.findViewById(R.id.layoutadd).performClick();
		// Add with the field still empty must only toast the sender warning, leaving the same
		// activity to be filled next.
		assertEquals(dialog.getString(R.string.newblocklist_valid_sender), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editText1)).setText("555-333 3");
		dialog.findViewById(R.id.layoutadd).performClick();
		// The dialog activity's result is handed back to the main screen by hand, as the host
		// would do when the dialog finishes.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

		// Spaces and dashes are dropped and the typed number doubles as its own name, so "555-333
		// 3" is stored as "5553333,5553333;".
		assertEquals("5553333,5553333;", blocklist());
		assertEquals("5553333,5553333;", shownSenders());
		// processCall returns 1 for a number it blocks; the series test expects the same.
		assertEquals(1, new CallBlocking("5553333", app).processCall());
	}

	@Test
	public void aSeriesIsListedAndBlocksAndAnEmptyOneIsRefused() {
		touchAddKey(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.layoutadd).performClick();
		// The empty Add only toasts series_blank, so the same dialog is used again below for help
		// and for the real entry.
		assertEquals(app.getString(R.string.series_blank), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.layouthelp).performClick();
		assertEquals(CustomDialogHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		((EditText) dialog.findViewById(R.id.editText1)).setText("*123");
		dialog.findViewById(R.id.layoutadd).performClick();

		// Series are stored comma-terminated, without the name,number pairs and semicolons of
		// blocklist.txt.
		assertEquals("*123,", CallBlocking.readFromFile(app, "BlockSeries.txt"));
		assertEquals(1, tab.lv1.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("*123", tab.listblockSeries.get(0));
		// "*123" matches by the end of the number, so 9990123 is blocked.
		assertEquals(1, new CallBlocking("9990123", app).processCall());
	}

	@Test
	public void sendersAreAddedFromTheInboxAndTheCallLog() throws Exception {
		PhoneProviders.addSms("5550001");
		PhoneProviders.addContact("Ann", "5550002");
		// Ann is both a contact and a call-log entry, so the call-log screen's row carries her
		// name, and that name is what gets stored.
		PhoneProviders.addCall("5550002", "Ann");

		tab.addCaller();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		NewInboxTab inbox = Robolectric.buildActivity(NewInboxTab.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = loadedList(inbox);
		inbox.findViewById(R.id.layoutaddlog).performClick();
		assertEquals(inbox.getString(R.string.newinboxtab_select_error), ShadowToast.getTextOfLatestToast());
		check(list, 0);
		inbox.findViewById(R.id.layoutaddlog).performClick();
		// An inbox sender with no contact name is stored with its number as the name.
		assertEquals("5550001,5550001;", blocklist());

		tab.addCaller();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		NewCallLogAcitivity calls = Robolectric.buildActivity(NewCallLogAcitivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		check(loadedList(calls), 0);
		calls.findViewById(R.id.layoutaddlog).performClick();
		assertEquals("5550001,5550001;Ann,5550002;", blocklist());

		// The tab rebuilds its rows from the file in onResume, so it is called here before the
		// shown rows are read.
		tab.onResume();
		assertEquals("5550001,5550001;Ann,5550002;", shownSenders());

		// With the call_log provider removed, the call-log screen must come up with an empty list
		// rather than fail.
		ShadowContentResolver.registerProviderInternal("call_log", null);
		calls = Robolectric.buildActivity(NewCallLogAcitivity.class).setup().get();
		assertEquals(0, loadedList(calls).getAdapter().getCount());
	}

	@Test
	public void unblockingRemovesTheEntryFromTheFile() throws Exception {
		CallsTest.write(app, "blocklist.txt", "Bob,5551111;Ann,5552222;");
		// The rows come from files written directly, so onResume is needed to load them into the
		// tab.
		CallsTest.write(app, "BlockSeries.txt", "*123,98*,");
		tab.onResume();
		ExpandableListAdapter adapter = tab.lv1.getExpandableListAdapter();
		// The child view is built directly and its icon clicked, and the confirm dialog's
		// layoutadd removes the row. Child 0 is Ann, the later line in the file, since only Bob is
		// left afterwards.
		adapter.getChildView(0, 0, false, null, tab.lv1).findViewById(R.id.icon).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		assertEquals("Bob,5551111;", blocklist());

		// The adapter is fetched again so that any adapter rebuilt by the removal is the one used.
		adapter = tab.lv1.getExpandableListAdapter();
		adapter.getChildView(1, 0, false, null, tab.lv1).findViewById(R.id.icon).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.layoutadd).performClick();
		assertEquals("98*,", CallBlocking.readFromFile(app, "BlockSeries.txt"));
		// Removing a series keeps its group expanded, now showing the one remaining series.
		assertTrue(tab.lv1.isGroupExpanded(1));
		assertEquals(1, tab.lv1.getExpandableListAdapter().getChildrenCount(1));
	}
}
