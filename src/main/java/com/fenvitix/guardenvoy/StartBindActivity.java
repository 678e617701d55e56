/*
 * Shows the screen that starts device binding, with a custom action bar view from initActionbar.
 * That bar's title is set to the bind title, and its back image closes the activity. onCreate sets
 * the content view before looking up the button, since findViewById searches that layout. The
 * button's click is routed to nextToScan.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StartBindActivity extends BaseActivity {
	Button alreadyBootBtn;
	/**
	 * Returning true without inflating anything leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startbind_layout);
		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.bind_title);
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		alreadyBootBtn = (Button)findViewById(R.id.boot_already_btn);
		alreadyBootBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				nextToScan();
			}
			
		});
		
	}
	
	private void nextToScan(){
		Intent intent = new Intent();
	}
	
}
