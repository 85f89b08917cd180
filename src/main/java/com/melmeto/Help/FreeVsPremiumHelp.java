/*
 * Creates a help page showing the help_free_premium string through TestFragment.page.
 */
package com.melmeto.Help;

import com.melmeto.R;

public class FreeVsPremiumHelp extends TestFragment {

	public static FreeVsPremiumHelp newInstance() {
		return page(new FreeVsPremiumHelp(), R.string.help_free_premium);
	}
}
