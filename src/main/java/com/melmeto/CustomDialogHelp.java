/*
 * Shows help as a dialog-style activity, with HTML body text and a title taken from the launching
 * intent's extras. Tapping the close layout finishes it, and on Honeycomb and later a touch
 * outside does not.
 */
package com.melmeto;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class CustomDialogHelp  extends SherlockActivity {

	TextView txtMessage;
	LinearLayout ltClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_help);
		
		txtMessage = (TextView)findViewById(R.id.textView1);
		String text="";
		String title="";
		
		if (getIntent() != null)
		{
			// Expects the intent to carry extras named "text", which holds HTML, and "title".
			text = getIntent().getExtras().getString("text");
			title = getIntent().getExtras().getString("title");
		}
		// Html.fromHtml renders tags in the text, such as bold or line breaks, rather than showing
		// them literally.
		txtMessage.setText(Html.fromHtml(text));
		
		setTitle(title);
		
		
		
		ltClose = (LinearLayout)findViewById(R.id.layouthelp);
		ltClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// setFinishOnTouchOutside exists only from Honeycomb on, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setFinishOnTouchOutside(false);
		}
	}
}
