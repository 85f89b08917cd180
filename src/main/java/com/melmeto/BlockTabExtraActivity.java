package com.melmeto;

import android.support.v4.app.Fragment;

/**
 * Empty fragment. The public no-argument constructor lets the framework recreate it.
 */
public class BlockTabExtraActivity extends Fragment {

	public BlockTabExtraActivity()
	{
		
	}
}
