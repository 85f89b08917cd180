/*
 * Creates a help page showing the help_welcome string through TestFragment.page.
 */
package com.melmeto.Help;

import com.melmeto.R;

public class WelcomeFragment extends TestFragment {

	public static WelcomeFragment newInstance() {
		return page(new WelcomeFragment(), R.string.help_welcome);
	}
}
