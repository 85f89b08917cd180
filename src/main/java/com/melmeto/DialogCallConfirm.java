/*
 * Asks the user to confirm a call to the number from the "number" extra. The dialog shows the
 * name, number and photo that MainLogic.getContactData returns for it. On yes it commits
 * "from_app" = 1 to the default preferences, starts an ACTION_CALL to the number and finishes. On
 * no, or when the dialog is cancelled, it finishes without calling. As in the other dialog
 * activities, DIALOG_NUMBER passes the number from onCreate to the handlers, and with no extras or
 * an empty number nothing is shown.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmeto.logic.MainLogic;
import com.melmeto.model.ContactClass;

public class DialogCallConfirm extends Activity {

	private String DIALOG_NUMBER = "";

	AlertDialog alertCallConfirmDialog;

	LinearLayout layoutyes;

	LinearLayout layoutNo;

	TextView txtname;

	TextView txtnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			DIALOG_NUMBER = getIntent().getExtras().getString("number");
			showCallConfirmDialog();
		}
	}

	private void showCallConfirmDialog() {
		if (!DIALOG_NUMBER.equals("")) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_call_confirm, null);
			alertCallConfirmDialog = new AlertDialog.Builder(this).create();
			alertCallConfirmDialog.setView(layout, 0, 0, 0, 0);

			MainLogic logic = new MainLogic(this);
			ContactClass contact = logic.getContactData(DIALOG_NUMBER);

			TextView txttitle = (TextView) layout.findViewById(R.id.alertTitle);
			txttitle.setText(R.string.call_confirm_dialog_title);

			txtname = (TextView) layout.findViewById(R.id.txtName);
			// With no contact name, the raw number fills the name line. The number line is then
			// left empty unless the contact data carries a number.
			if (contact.getName().equals("")) {
				txtname.setText(DIALOG_NUMBER);
			} else {
				txtname.setText(contact.getName());
			}

			txtnumber = (TextView) layout.findViewById(R.id.txtNumber);
			if (contact.getNumber().equals("")) {
				txtnumber.setText("");
			} else {
				txtnumber.setText(contact.getNumber());
			}

			ImageView imgview = (ImageView) layout.findViewById(R.id.imgContact);
			// The photo view is made visible only when a bitmap exists; otherwise it keeps
			// whatever visibility the layout gives it.
			if (contact.getContactimage() != null) {
				imgview.setImageBitmap(contact.getContactimage());
				imgview.setVisibility(View.VISIBLE);
			}

			layoutyes = (LinearLayout) layout.findViewById(R.id.layoutadd);
			layoutyes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertCallConfirmDialog.dismiss();
					String number = DIALOG_NUMBER;
					SharedPreferences app_preferences;
					SharedPreferences.Editor prefsEditor;
					app_preferences = PreferenceManager
							.getDefaultSharedPreferences(DialogCallConfirm.this);
					prefsEditor = app_preferences.edit();
					// commit writes the flag synchronously before the call intent is started, so
					// it is already saved when the call begins.
					prefsEditor.putInt("from_app", 1);
					prefsEditor.commit();
					// The number is put into the tel: URI without encoding, exactly as it was
					// received.
					String url = "tel:" + number;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse(url));
					startActivity(intent);
					finish();
				}
			});
			layoutNo = (LinearLayout) layout.findViewById(R.id.layouthelp);
			layoutNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertCallConfirmDialog.dismiss();
					DIALOG_NUMBER = "";
					finish();
				}
			});

			// Back or an outside touch cancels the dialog. Finishing here keeps the activity,
			// which has no content view, from being left open with nothing on screen.
			alertCallConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			alertCallConfirmDialog.show();
		}

	}

}
