/*
 * Pager adapter that returns five fixed help fragments for pages 0 to 4 and a text fragment for
 * each later page. The page count starts at the array length and setCount can change it to any
 * value from 1 to 10.
 */
package com.melmeto.Help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TestFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every adapter instance reads the array given to the most recently constructed
     * adapter.
     */
    protected static String[] CONTENT;

    private int mCount;

    public TestFragmentAdapter(FragmentManager fm, String[] arr) {
        super(fm);
        CONTENT = arr;

        mCount = CONTENT.length;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? WelcomeFragment.newInstance() :
                position == 1 ? HowItWorks.newInstance() :
                        position == 2 ? FreeVsPremiumHelp.newInstance() :
                                position == 3 ? FreeVsPremiumHelp1.newInstance() :
                                        position == 4 ? ThanksHelp.newInstance() : TestFragment.newInstance(CONTENT[position % CONTENT.length]);

    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
