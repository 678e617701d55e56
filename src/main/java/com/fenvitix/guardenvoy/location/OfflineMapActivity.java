package com.fenvitix.guardenvoy.location;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.R;

/**
 * Plain stand-in for the offline map download screen of the Baidu map SDK. The map SDK here is
 * itself a stand-in that has no offline maps, so this screen only says that none is available.
 */
public class OfflineMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.scr2_offline_map_none);
		setContentView(text);
	}
}
