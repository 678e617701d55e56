/*
 * Shows the SMS settings screen, building the preference UI in onCreate from the
 * sms_setting_layout XML resource. When an action bar exists, it gets an up arrow and a dark blue
 * background. Pressing up closes the activity, and other menu items go to the superclass. The
 * remaining lifecycle overrides only log and call through.
 */
package com.fenvitix.guardenvoy;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class SmsSettingActivity extends PreferenceActivity {
	private static final String LOG_TAG = "SmsSettingActivity";
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		 return result;
	}
	
	@Override
	public void onCreate(Bundle bundle){
		Log.i(LOG_TAG, "onCreate(), Create setting activity UI");
		super.onCreate(bundle);
		
		addPreferencesFromResource(R.xml.sms_setting_layout);
		if (getActionBar()!= null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.color.holo_dark_blue));
		}
	}
	
	@Override
	public void onDestroy(){
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "onStart(), SettingActivity starts!");
		super.onStart();
	}
	
}
