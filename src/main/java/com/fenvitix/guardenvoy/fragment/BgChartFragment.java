package com.fenvitix.guardenvoy.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.guardenvoy.ChartHelper;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Blood glucose page of HealthDataActivity: TeChartFragment's layout and flow (latest value, date
 * picker by day/month/year, ChartHelper chart, share) over the blood_glucose table. The table is
 * named by the hooks below; BpChartFragment and PeChartFragment change only those.
 */
public class BgChartFragment extends TeChartFragment {

	/** Whether the device's settings give limits for this table (drawn as base lines). */
	boolean mShowLimits = false;

	private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateFocusItem();
		}
	};

	protected Uri getTableUri() {
		return HealthSettings.BloodGlucose.CONTENT_URI;
	}

	protected int getTitleRes() {
		return R.string.health_bloodg_item_txt;
	}

	/** Text of the value field for the row the cursor is on (the newest). */
	protected String getValueText(Cursor cur) {
		return getString(R.string.scr2_bg_value, cur.getFloat(cur.getColumnIndex("gluvalue")));
	}

	/** Puts the device's limits into lower/upper; false when the table has none. */
	protected boolean readLimits(WSettings ws) {
		upper = ws.getBgUp();
		lower = ws.getBgLow();
		return true;
	}

	/** Y axis: shown min and max, then the min and max that panning may reach. */
	protected double[] getYRange() {
		return new double[] { 0, 20, 0, 35 };
	}

	/** Screen the list button opens with "DEV_DID", or null to hide the button. */
	protected Class<?> getListActivity() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// super built the temperature chart; this table's chart takes its place
		mChartHelper = new ChartHelper(getActivity(), mDid, getString(getTitleRes()), getTableUri());
		chartRenderer = mChartHelper.getChartRenderer();
		ChartSettings(chartRenderer, new Date());
		mLinearLayout.removeAllViews();
		mLinearLayout.addView(mChartHelper.createChartView(0.3f));
		mChartHelper.updateGraphicalView();

		final Class<?> listActivity = getListActivity();
		if (listActivity == null) {
			mListBtn.setVisibility(View.GONE);
		} else {
			mListBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), listActivity);
					intent.putExtra("DEV_DID", mDid);
					startActivity(intent);
				}
			});
		}
		return view;
	}

	@Override
	public void registObserver() {
		getActivity().getContentResolver().registerContentObserver(getTableUri(), true, mDataObserver);
	}

	@Override
	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
	}

	@Override
	public void updateFocusItem() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		Cursor cur = HealthControl.getInstance().getDataByURI("did=" + mDid, getTableUri());
		if (cur != null) {
			long start = 0L;
			// newest row first
			if (cur.moveToFirst()) {
				valueTxt.setText(getValueText(cur));
				syncDateTxt.setText(Util.formatDateTime(getActivity(),
						cur.getLong(cur.getColumnIndex("datetime")), " "));
				// the oldest row, cut to midnight like the picker's dates
				cur.moveToLast();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(cur.getLong(cur.getColumnIndex("datetime")));
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				start = cal.getTimeInMillis();
			} else {
				valueTxt.setText(R.string.item_no_value);
				syncDateTxt.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
			}
			cur.close();
			if (start != startDateTime) {
				startDateTime = start;
				int checkId = radioGroup.getCheckedRadioButtonId();
				if (checkId == R.id.day_view) {
					updateDatePickerList(DAY_TYPE);
				} else if (checkId == R.id.month_view) {
					updateDatePickerList(MONTH_TYPE);
				} else if (checkId == R.id.year_view) {
					updateDatePickerList(YEAR_TYPE);
				}
			}
		}
		mChartHelper.updateGraphicalView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// limits of this device's settings row; used from the next ChartSettings on
		Cursor cur = HealthControl.getInstance().queryWSettingsByDevId(mDid);
		if (cur != null) {
			mShowLimits = cur.moveToFirst() && readLimits(new WSettings(cur));
			cur.close();
		}
	}

	@Override
	protected void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
		long[] period;
		long margin;
		// the period of the picked date; panning may go 1, 5 or 35 days beyond it
		if (mChartHelper.getState() == ChartHelper.State.DAY) {
			period = Util.queryDayView(mDate);
			margin = 86400000L;
		} else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
			period = Util.queryMonthView(mDate);
			margin = 86400000L * 5;
		} else {
			period = Util.queryYearView(mDate);
			margin = 86400000L * 35;
		}
		double[] y = getYRange();

		renderer.setXAxisMin(period[0]);
		renderer.setXAxisMax(period[1]);
		renderer.setYAxisMin(y[0]);
		renderer.setYAxisMax(y[1]);
		renderer.setInitialRange(new double[] { period[0], period[1], y[0], y[1] });
		renderer.setXTitle(getString(R.string.chart_x_title_times));
		renderer.setYTitle(getString(getTitleRes()));
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setShowBaseLine1(mShowLimits);
		renderer.setBaseLine1(lower);
		renderer.setShowBaseLine2(mShowLimits);
		renderer.setBaseLine2(upper);
		renderer.setPanLimits(new double[] { period[0] - margin, period[1] + margin, y[2], y[3] });
		renderer.setZoomLimits(new double[] { period[0] - margin, period[1] + margin, y[2], y[3] });
		renderer.setZoomInLimitX(1000 * 60 * 20);
		renderer.setZoomButtonsVisible(false);
		renderer.setShowLegend(false);
	}
}
