package com.fenvitix.guardenvoy.fragment;

import android.database.Cursor;
import android.net.Uri;

import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

/**
 * Step count page of HealthDataActivity: BgChartFragment's page over the stepcount table (the
 * count is cumulative within a day). Steps have no limits.
 */
public class PeChartFragment extends BgChartFragment {

	@Override
	protected Uri getTableUri() {
		return HealthSettings.StepCount.CONTENT_URI;
	}

	@Override
	protected int getTitleRes() {
		return R.string.sport_step_count_item_txt;
	}

	@Override
	protected String getValueText(Cursor cur) {
		return getString(R.string.scr2_pe_value, cur.getInt(cur.getColumnIndex("stepcount")));
	}

	@Override
	protected boolean readLimits(WSettings ws) {
		return false;
	}

	@Override
	protected double[] getYRange() {
		return new double[] { 0, 20000, 0, 60000 };
	}
}
