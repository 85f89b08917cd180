/*
 * Abstract fragment activity base that holds a fragment adapter, view pager and page indicator for
 * subclasses to set up and connect.
 */
package com.melmeto.Help;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public abstract class BaseSampleActivity extends FragmentActivity {
	
    private static final Random RANDOM = new Random();

    TestFragmentAdapter mAdapter;

    ViewPager mPager;

    PageIndicator mIndicator;
}
