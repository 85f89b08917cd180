/*
 * Decides which screen the app opens on, and offers small static helpers for reading a private
 * file and checking the premium flag. onCreate first applies any saved language to the default
 * locale and the app resources. It then picks one destination. If "installdate.txt" is missing
 * from the app's private files, it opens Registration. Otherwise it opens PasswordProtect when a
 * non-empty "setpassword" preference exists, and CallBlockerUiActivity when it does not. Each
 * branch calls finish(), so pressing back never returns to this launcher.
 */
package com.melmeto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class AppLauncherUi extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language chosen on the language screen applies to every screen opened from here on.
		String language = PreferenceManager.getDefaultSharedPreferences(this).getString("listlanguage", "");
		// An empty value means no language was ever chosen, so the device locale stays in effect.
		if (!language.equals("")) {
			Locale.setDefault(new Locale(language));
			Configuration config = getResources().getConfiguration();
			config.setLocale(Locale.getDefault());
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		String initialdata = "installdate.txt";
		// The install-date file works only as a marker; its contents are not read here.
		if (!fileExists(this, initialdata)) {
			Intent i = new Intent(this, Registration.class);
			startActivity(i);
			finish();
		} else {

			String oldpassword = PreferenceManager
					.getDefaultSharedPreferences(AppLauncherUi.this).getString(
							"setpassword", "");
			if (!oldpassword.equals("")) {
				Intent i = new Intent(this, PasswordProtect.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(this, CallBlockerUiActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Joins every line with no separator between them, so a file holding "12\n" yields "12". A
	 * missing or unreadable file gives whatever was read before the error, which is often "".
	 */
	public static String ReadSettings(Context context, String fileName) {
		String filePath = context.getFilesDir().getAbsolutePath();
		File file = new File(filePath, fileName);
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
		}
		return text.toString();
	}

	public static boolean fileExists(Context context, String f) {
		// fileList() returns bare file names from the app's private files directory, so the match
		// must be exact, including the extension.
		String[] files = context.fileList();
		for (String file : files)
			if (file.equals(f))
				return true;
		return false;
	}

	public static final boolean IsPaidVersionInstalled(Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// A value that was never set counts as "trial". Only the exact string "purchased" counts
		// as paid.
		String purchased = sharedPreferences.getString("premiumstatus", "trial");
		return purchased.equals("purchased");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
