/*
 * Creates a help page showing the help_how string through TestFragment.page.
 */
package com.melmeto.Help;

import com.melmeto.R;

public class HowItWorks extends TestFragment {

	public static HowItWorks newInstance() {
		return page(new HowItWorks(), R.string.help_how);
	}
}
