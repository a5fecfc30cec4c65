/*
 * Lets the user choose a display language and a refresh interval, both kept in the default shared
 * preferences under "language" and "interval". onCreate first applies the stored language to the
 * resources so the layout it then inflates uses that language, and fills the radio buttons and the
 * interval field from the stored values. Save writes the choices, applies the new locale again and
 * starts FirstActivity. Cancel and the back key start FirstActivity without writing anything.
 */
package com.velbetia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

public class SettingActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The locale has to be set before setContentView so the layout's string resources come out
		// in the stored language; with no stored value "en" is used.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String language="en";
		language =prefs.getString("language", language);
		Locale myLocale = new Locale(language);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    setContentView(R.layout.activity_setting);
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0076c0")));

		RadioButton eng = (RadioButton) findViewById(R.id.raden);
		RadioButton ara= (RadioButton)findViewById(R.id.radar);
		RadioButton fra= (RadioButton)findViewById(R.id.radfr);
		// A stored code other than en, ar or fr leaves all three buttons unchecked.
		eng.setChecked(language.equals("en"));
		ara.setChecked(language.equals("ar"));
		fra.setChecked(language.equals("fr"));
		EditText interval_edit = (EditText) findViewById(R.id.interval_edit);
		// Shows 0 when no interval has been saved yet.
		interval_edit.setText(String.valueOf(prefs.getInt("interval", 0)));
		
		Button cancel_btn = (Button) findViewById(R.id.cancelDisplay);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this, FirstActivity.class);
				startActivity(intent);				
			}
		});	
		
		Button save_btn = (Button) findViewById(R.id.saveDisplay);
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RadioButton eng = (RadioButton) findViewById(R.id.raden);
				RadioButton ara= (RadioButton)findViewById(R.id.radar);
				EditText interval_edit = (EditText) findViewById(R.id.interval_edit);

				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radlang);
				// Returns -1 when no button in the group is checked.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Anything that is neither English nor Arabic is stored as "fr", including -1 from
				// a group with nothing checked.
				if (selectedId == eng.getId()){
					editor.putString("language", "en");
					editor.apply();
				}else if (selectedId == ara.getId()) {
					editor.putString("language", "ar");
					editor.apply();
				}else {
					editor.putString("language", "fr");
					editor.apply();
				}
				// An empty or unreadable interval keeps the stored one.
				try {
					editor.putInt("interval", Integer.parseInt(interval_edit.getText().toString()));
				} catch (NumberFormatException e) {
				}
				editor.apply();
				String language="en";
				// This reads back the value just written, because apply updates the in-memory
				// preferences at once even before the disk write finishes.
				language =prefs.getString("language", language);
				Locale myLocale = new Locale(language);
				Locale.setDefault(myLocale);
				Configuration config = new Configuration();
				config.locale = myLocale;
				// Sets the new locale on the application-wide resources, as well as the default
				// Locale, before FirstActivity is started.
				getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

				Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
				startActivity(intent);
			}
			});
		
	}
	
		@Override
	    public void onBackPressed() {
	        // super.onBackPressed is not called, so back does not close this screen; it only
	        // starts FirstActivity.
	        Intent intent = new Intent(this, FirstActivity.class);
	        startActivity(intent);
	    }


}
