package com.fenvitix.custom.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box preference of the settings screen (R.xml.setting_layout).
 */
public class HCheckPreference extends CheckBoxPreference {

	public HCheckPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
