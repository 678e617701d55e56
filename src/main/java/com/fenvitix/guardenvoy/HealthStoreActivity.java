/*
 * Shows the health store page: a custom action bar with the store title and a back arrow that
 * finishes the activity, and a StoreFragment filling the content area.
 */
package com.fenvitix.guardenvoy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.fragment.StoreFragment;

/**
 * The health store web page (StoreFragment).
 */
public class HealthStoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.scr1_health_store_title);
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Only on first creation; after recreation the fragment manager restores the earlier
		// fragment, and replacing it would drop its restored state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new StoreFragment()).commit();
		}
	}
}
