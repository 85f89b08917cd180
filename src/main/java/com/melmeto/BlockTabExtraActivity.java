package com.melmeto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

/**
 * The Extra tab: its one entry opens the auto-response page. The public no-argument constructor
 * lets the framework recreate it.
 */
public class BlockTabExtraActivity extends Fragment {

	public BlockTabExtraActivity()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.blocktabextra, container, false);
		fragView.findViewById(R.id.layoutautoresponse).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("CallBlocker - CallBlocker Option - Extra page - Auto response button click");
				startActivity(new Intent(getActivity(), AutoresponseNew.class));
			}
		});
		return fragView;
	}
}
