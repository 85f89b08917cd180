/*
 * Gives the help_title screen its pager. The help_pages string array goes to a
 * TestFragmentAdapter, the pager shows that adapter, and the circle indicator follows the pager.
 * The three objects are then kept in the inherited mAdapter, mPager and mIndicator fields.
 */
package com.melmeto.Help;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.melmeto.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The help pages, paged with a circle indicator.
 */
public class HelpActivity extends BaseSampleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.help_title);
		setContentView(R.layout.help_pager);
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.help_pages));
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mIndicator = indicator;
	}
}
