/*
 * Adds page titles to the help adapter, taking each title from the shared content array with the
 * position wrapped by the array length.
 */
package com.melmeto.Help;

import android.support.v4.app.FragmentManager;

class TestTitleFragmentAdapter extends TestFragmentAdapter {

    public TestTitleFragmentAdapter(FragmentManager fm, String[] arr) {
        super(fm,arr);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TestFragmentAdapter.CONTENT[position % CONTENT.length];
    }
}
