/*
 * Shows a menu screen. onCreate applies a custom theme and replaces the action bar title with an
 * inflated title view that uses a font loaded from assets. It then fills a list with the four
 * fixed labels in Main_Menu_Items through MenuArrayAdapter, which renders each label into its own
 * row layout.
 */
package com.melmeto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class MainScreen extends SherlockFragmentActivity {

	/**
	 * Row labels in display order; the adapter shows them exactly as written, one row per entry.
	 */
	static final String[] Main_Menu_Items = new String[]{"smsBlocker", "CallBlocker","Block My Ex.","Blackberry"};
    ListView lvMainMenu ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// The theme is set before super.onCreate so that it is in effect when the window and its
    	// views are created.
    	setTheme(R.style.Theme_custom);
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
	      // Clearing the title flag and enabling the custom view lets the inflated title view set
	      // below take the title's place.
	      bar.setDisplayOptions(0,
	         ActionBar.DISPLAY_SHOW_TITLE);
	      bar.setDisplayHomeAsUpEnabled(true);
	      bar.setDisplayShowCustomEnabled(true);
	      bar.setDisplayShowTitleEnabled(false);
	      bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	 		
 		  // The title view is inflated without a parent because the action bar takes it over
 		  // through setCustomView.
 		  View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titleview_normal, null);
 		   Typeface type = Typeface.createFromAsset(this.getAssets(),"fonts/Cabin-SemiBold-TTF.ttf");
 		  TextView txtTitle = (TextView)v.findViewById(R.id.txtViewtitle);
 		  txtTitle.setText(getString(R.string.feedback_title));
 		  txtTitle.setTypeface(type);
 		  bar.setCustomView(v);
           
         this.setContentView(R.layout.main_new);
 	    
 	     lvMainMenu = (ListView)findViewById(R.id.languagelist);
 	    ArrayAdapter<String> adapter = new MenuArrayAdapter(this, Main_Menu_Items);
 	    this.lvMainMenu.setAdapter(adapter);
 	   
    }
    
   
    
    public class MenuArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public MenuArrayAdapter(Context context, String[] values) {
            super(context, R.layout.main_new_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row's
            // text comes straight from values[position].
            View rowView = inflater.inflate(R.layout.main_new_item, parent, false);
            
            TextView textView = (TextView) rowView.findViewById(R.id.menu_item_text);
            textView.setText(values[position]);
            return rowView;
        }
    }
    
    
}
