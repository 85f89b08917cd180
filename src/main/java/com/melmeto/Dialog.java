/*
 * Shows a dialog-styled screen whose title and message come from the launching intent's "title"
 * and "text" extras, and asks the user to type a sender. Confirming with non-blank input returns
 * that input to the caller and finishes. Blank input shows a toast and keeps the screen open.
 * Cancel finishes without setting a result.
 */
package com.melmeto;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class Dialog extends SherlockActivity {
	TextView txtMessage;
	EditText txtnumber;

	LinearLayout ltOk;
	LinearLayout ltCancel;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutdialog);

		txtMessage = (TextView) findViewById(R.id.textView1);

		String message = "";
		if (getIntent() != null) {
			message = getIntent().getExtras().getString("text");
			String title = getIntent().getExtras().getString("title");
			setTitle(title);
		}

		txtMessage.setText(message);

		txtnumber = (EditText) findViewById(R.id.editText1);

		ltOk = (LinearLayout) findViewById(R.id.layoutadd);
		ltOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check is on the trimmed text, but the value returned below is the raw text,
				// so "  555 " passes and is returned with its spaces.
				if (!txtnumber.getText().toString().trim().equals("")) {
					String sender = txtnumber.getText().toString();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("sender", sender);
					// The caller reads the typed value from the "sender" extra of the result
					// intent.
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Toast.makeText(
							Dialog.this,
							getString(R.string.newblocklist_valid_sender),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		ltCancel = (LinearLayout) findViewById(R.id.layouthelp);
		ltCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives the default RESULT_CANCELED with no
				// data.
				finish();
			}
		});

		// setFinishOnTouchOutside exists only from API 11, so older devices skip it; where it
		// runs, a touch outside the dialog does not close the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

	}

}
