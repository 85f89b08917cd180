/*
 * Creates a help page showing the help_free_premium1 string through TestFragment.page.
 */
package com.melmeto.Help;

import com.melmeto.R;

public class FreeVsPremiumHelp1 extends TestFragment {

	public static FreeVsPremiumHelp1 newInstance() {
		return page(new FreeVsPremiumHelp1(), R.string.help_free_premium1);
	}
}
