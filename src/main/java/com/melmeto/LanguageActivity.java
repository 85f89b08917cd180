/*
 * Lists language names from resource arrays and, on a tap, saves a language code under the
 * "listlanguage" key of default SharedPreferences and then closes. The saving runs on a background
 * thread behind a progress dialog. That thread signals a main-thread Handler with what 1, which
 * dismisses the dialog and finishes the activity. Users who have not purchased also get a purchase
 * button in the action bar that opens NewPurchasePro.
 */
package com.melmeto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class LanguageActivity extends SherlockActivity{
	ListView languagelist;
	ProgressDialog prgdlg;
	Button btnPurchase;
	public String prevlanguage="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light);
		
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Paid users get the plain title view; everyone else gets the title view with a visible
		// purchase button.
		if(LanguageActivity.IsPaidVersionInstalled(this)){
			LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.titleview_normal, null);

			actionBar.setCustomView(v);
		}
		else{



			LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.titleview, null);

			btnPurchase  =(Button)v.findViewById(R.id.btnpurchase);
			btnPurchase.setVisibility(View.VISIBLE);


			btnPurchase.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Intent i=new Intent(LanguageActivity.this, NewPurchasePro.class);
					startActivity(i);
				}

			});

			actionBar.setCustomView(v);
		}


		setContentView(R.layout.langlist);
		languagelist = (ListView)findViewById(R.id.languagelist);

		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		// Holds the current default locale's language code, which is compared against the tapped
		// entry's value to skip saving when the language would not change.
		prevlanguage=Locale.getDefault().getLanguage();
		
		Resources res = getResources();
		String[] LANGUAGES = res.getStringArray(R.array.languages);
		// The tapped position indexes both arrays, so values must have at least as many entries as
		// LANGUAGES.
		final String[] values=res.getStringArray(R.array.languages_values);
		
		languagelist.setAdapter(new ArrayAdapter(this, R.layout.listv,LANGUAGES));


		languagelist.setTextFilterEnabled(true);


		languagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position, long id) {


				prgdlg  = ProgressDialog.show(LanguageActivity.this, "", getString(R.string.translation_prgdialog), true);

				prgdlg.show();
				Thread t=new Thread(new Runnable() {

					@Override
					public void run() {
						// The stored code is chosen by position, not read from values: positions 0
						// to 5 store en, ko, pt, fr, es and ja, and any other position stores
						// nothing and sends no message.
						if(!prevlanguage.equals(values[position]))
						{
							//store the newly selected language
							if(position==0)
							{
								
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","en");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
							if(position==1)
							{
								
								
								// Example: tapping position 1 while values[1] differs from
								// prevlanguage commits "ko", and the message below then dismisses
								// the dialog and closes the screen.
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","ko");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
							if(position==2)
							{
								
								
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","pt");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
							if(position==3)
							{
								
								
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","fr");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
							if(position==4)
							{
								
								
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","es");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
							if(position==5)
							{
								
								
								SharedPreferences.Editor editor = myPrefs.edit();
								editor.putString("listlanguage","ja");
								editor.commit();

								handler.sendEmptyMessage(1);

							}
						}
						else
						{
							// When the tapped value matches the current language nothing is
							// written, but the screen still closes.
							handler.sendEmptyMessage(1);
						}
					}
				});
				t.start();

			}
				
		});

	}

	//Dismisses the progress dialog and closes the screen
		private  Handler handler = new Handler(){	
			public void handleMessage(Message msg) {	
				// prgdlg is the dialog created by the most recent tap; it is dismissed before
				// finish closes the activity.
				if (msg.what == 1) {
					
					prgdlg.dismiss();
					
					finish();

				}
			};		};
		
			 //Check Application Is Paid Version Or Trial Version
			public final static boolean IsPaidVersionInstalled(Context ctx) {


				SharedPreferences preferences;
				preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
				// Same test as HideCallLogActivity.IsPaidVersionInstalled: a missing
				// "premiumstatus" reads as "trial", and only "purchased" means paid.
				return (preferences.getString("premiumstatus", "trial").equals("purchased"));
			}

}
