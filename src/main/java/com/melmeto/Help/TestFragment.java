/*
 * Takes each page's text from its argument bundle. newInstance stores a plain string under
 * content, while page stores a string resource id under text for the subclasses' factories.
 * onCreateView inflates help_page and checks for text first, falling back to content.
 */
package com.melmeto.Help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmeto.R;

/**
 * A help page showing one text: a string resource for the fixed pages, or the given content.
 */
public class TestFragment extends Fragment {

	public static TestFragment newInstance(String content) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putString("content", content);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Generic so that each subclass's newInstance gets back its own type; the new bundle replaces
	 * any arguments set earlier.
	 */
	static <T extends Fragment> T page(T fragment, int text) {
		Bundle args = new Bundle();
		args.putInt("text", text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_page, container, false);
		TextView text = (TextView) view.findViewById(R.id.textView1);
		if (getArguments().containsKey("text"))
			text.setText(getArguments().getInt("text"));
		else
			text.setText(getArguments().getString("content"));
		return view;
	}
}
