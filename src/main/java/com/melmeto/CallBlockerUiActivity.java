/*
 * onCreate styles the action bar with a custom title view. It then builds a ViewPager whose
 * TabsAdapter makes one fragment per tab, and links the tab indicator to it. On the first launch
 * it also records a start time in installdate.txt. The options menu is built from two parallel
 * arrays, and Flurry sessions open in onStart and close in onStop.
 */
package com.melmeto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.melmeto.Help.HelpActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

/**
 * The main screen: the History, Block, Extra and Fake call tabs, and a menu that opens the other
 * screens.
 */
public class CallBlockerUiActivity extends SherlockFragmentActivity {

	/**
	 * Titles by tab position. TabsAdapter.getItem must return the fragments in the same order, and
	 * getCount follows this array's length.
	 */
	static final int[] TAB_TITLES = { R.string.tab_history, R.string.tab_block, R.string.tab_extra, R.string.tab_fake_call };
	/**
	 * MENU_TITLES and MENU_SCREENS are parallel: the item at index i gets id i and opens
	 * MENU_SCREENS[i], so both arrays need the same length and order.
	 */
	static final int[] MENU_TITLES = { R.string.call_logs, R.string.hide_call_logs_title, R.string.settings_title,
			R.string.language_title, R.string.translation_title, R.string.feedback_title, R.string.more_apps_title,
			R.string.help_title };
	static final Class<?>[] MENU_SCREENS = { CallerLocationActivity.class, HideCallLogActivity.class, Settings.class,
			LanguageActivity.class, TranslationPage.class, UserFeedback.class, MainScreen.class, HelpActivity.class };

	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the first views are created with it.
		setTheme(R.style.Theme_custom);
		super.onCreate(savedInstanceState);

		ActionBar bar = getSupportActionBar();
		// The title is cleared from the display options, which leaves the custom view below as the
		// only heading.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titleview_normal, null);
		TextView txtTitle = (TextView) v.findViewById(R.id.txtViewtitle);
		txtTitle.setText(getString(R.string.app_name));
		txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Cabin-SemiBold-TTF.ttf"));
		bar.setCustomView(v);

		setContentView(R.layout.main_tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter is set before the indicator is linked, because the indicator's setViewPager
		// needs the pager to have one.
		pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);

		// Registration shows until installdate.txt exists: the trial counts from the first start.
		if (!AppLauncherUi.fileExists(this, "installdate.txt")) {
			// E.g. a first start at 14:37 stores today's date with hour 8 and minute 0, written as
			// epoch milliseconds in decimal text.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			try {
				// Opening the file creates it, so later starts skip this block. If opening fails,
				// the file stays missing and the next start tries again.
				OutputStreamWriter osw = new OutputStreamWriter(openFileOutput("installdate.txt", MODE_PRIVATE));
				osw.write("" + calendar.getTimeInMillis());
				osw.close();
			} catch (IOException e) {
			}
		}
	}

	class TabsAdapter extends FragmentPagerAdapter {

		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new BlockLogsActivity();
			case 1:
				return new BlockListActivity();
			case 2:
				return new BlockTabExtraActivity();
			default:
				return new SetCallActivity();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TAB_TITLES[position]);
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's id and order equal its index, which onOptionsItemSelected relies on.
		for (int i = 0; i < MENU_TITLES.length; i++)
			menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids outside the array, such as the action bar's home item, go to the superclass.
		if (item.getItemId() >= 0 && item.getItemId() < MENU_SCREENS.length) {
			startActivity(new Intent(this, MENU_SCREENS[item.getItemId()]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
