package com.fenvitix.guardenvoy.fragment;

import android.database.Cursor;
import android.net.Uri;

import com.fenvitix.guardenvoy.BloodpListActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

/**
 * Blood pressure page of HealthDataActivity: BgChartFragment's page over the bloodp table; its
 * list button opens BloodpListActivity.
 */
public class BpChartFragment extends BgChartFragment {

	@Override
	protected Uri getTableUri() {
		return HealthSettings.Bloodp.CONTENT_URI;
	}

	@Override
	protected int getTitleRes() {
		return R.string.health_bloodp_item_txt;
	}

	@Override
	protected String getValueText(Cursor cur) {
		return getString(R.string.scr2_bp_value, cur.getInt(cur.getColumnIndex("sbp")),
				cur.getInt(cur.getColumnIndex("dbp")));
	}

	/** The band from the diastolic lower limit to the systolic upper limit. */
	@Override
	protected boolean readLimits(WSettings ws) {
		upper = ws.getBpSysUp();
		lower = ws.getBpDisaLow();
		return true;
	}

	@Override
	protected double[] getYRange() {
		return new double[] { 40, 200, 0, 250 };
	}

	@Override
	protected Class<?> getListActivity() {
		return BloodpListActivity.class;
	}
}
