/*
 * Gates the main screen. Each press of OK compares the typed text with the setpassword preference.
 * On a match it opens the main screen and finishes, so Back does not return here; a mismatch shows
 * a toast and keeps the screen.
 */
package com.melmeto;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Asks for the password set in Settings before the main screen opens.
 */
public class PasswordProtect extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_custom);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_protect);
		final EditText txtPassword = (EditText) findViewById(R.id.editText1);
		Button btnOk = (Button) findViewById(R.id.btnok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = PreferenceManager.getDefaultSharedPreferences(PasswordProtect.this).getString("setpassword", "");
				// An empty entry is always refused, even when no password is stored and the
				// preference falls back to empty.
				if (!txtPassword.getText().toString().equals("") && txtPassword.getText().toString().equals(password)) {
					startActivity(new Intent(PasswordProtect.this, CallBlockerUiActivity.class));
					finish();
				} else {
					Toast.makeText(PasswordProtect.this, getString(R.string.password_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
