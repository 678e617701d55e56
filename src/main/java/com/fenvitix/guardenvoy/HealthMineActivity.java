/*
 * Shows the settings screen: a SettingsFragment placed in the content frame under a custom action
 * bar, whose back button closes the activity.
 */
package com.fenvitix.guardenvoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.fragment.SettingsFragment;

public class HealthMineActivity extends BaseActivity {
	private static final String TAG = "HealthManagerActivity";

	TextView mABTitle;

	private FragmentManager fragmentManager;
	SettingsFragment mSettingsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);

		View view = initActionbar(R.layout.custom_actionbar_layout);
		mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.settings);

		ImageView btnBack = (ImageView) view
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		mSettingsFragment = new SettingsFragment();

		// replace removes any fragment already in R.id.content, so a recreated activity does not
		// stack a second settings fragment there.
		transaction.replace(R.id.content, mSettingsFragment);
		transaction.commit();

	}
}
