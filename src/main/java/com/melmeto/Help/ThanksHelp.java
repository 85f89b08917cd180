/*
 * Creates a help page showing the help_thanks string through TestFragment.page.
 */
package com.melmeto.Help;

import com.melmeto.R;

public class ThanksHelp extends TestFragment {

	public static ThanksHelp newInstance() {
		return page(new ThanksHelp(), R.string.help_thanks);
	}
}
