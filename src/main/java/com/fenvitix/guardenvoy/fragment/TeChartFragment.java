/*
 * Shows one device's temperature readings as a chart, together with the current reading, a date
 * picker and a way to share the chart as an image. onCreateView builds the chart through
 * ChartHelper, wires the tabs, the picker and the buttons, and registers a content observer so
 * that any change under the temperature URI calls updateFocusItem. updateFocusItem reads the
 * device's rows, shows the first row as the current value, and takes the last row's date as
 * startDateTime. The picker is rebuilt from that date whenever it changes. Picking a date switches
 * the chart's state and recomputes its axis range in ChartSettings, using the upper and lower
 * thresholds that onResume loads.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvitix.custom.view.CenterDatePicker;
import com.fenvitix.custom.view.CenterDatePickerView;
import com.fenvitix.guardenvoy.ChartHelper;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.TeListActivity;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TeChartFragment extends Fragment{
	private static final String TAG = "TeChartFragment";
	
	/**
	 * Period kinds passed to updateDatePickerList; the checked radio tab chooses which one is
	 * used.
	 */
	protected static final int DAY_TYPE = 1;
	protected static final int MONTH_TYPE = 2;
	protected static final int YEAR_TYPE = 3;
	
	/**
	 * Message code that mHandler turns into a refresh; onDestroy drops any pending ones.
	 */
	private static final int DATA_ONCHANGE = 4;
	
	ChartHelper mChartHelper;
	LinearLayout mLinearLayout;
	CenterDatePickerView mDatePicker;
	/**
	 * Device id read from the "DEV_DID" argument, defaulting to 0. It filters the query as
	 * "did=<id>" and is forwarded to the list screen.
	 */
	int mDid = 0;

	/**
	 * Threshold lines drawn by ChartSettings, defaulting to 38 and 30. onResume replaces them from
	 * the service settings when these are available.
	 */
	float upper = 38;
	float lower = 30;
	
	List<CenterDatePicker> centerDateList;
	/**
	 * Midnight of the date in the cursor's last row. A value of 0 means there is no data, and each
	 * picker list then holds only the current period.
	 */
	long startDateTime = 0L; //数据的开始时间
	
	protected XYMultipleSeriesRenderer chartRenderer;
	
	TextView mListBtn;
	TextView mShareBtn;
	
	TextView syncDateTxt;
	TextView valueTxt;
	
	RadioGroup radioGroup;
	
    /**
     * Because registration passes notifyForDescendants as true, changes to any URI below the
     * temperature URI also trigger a refresh.
     */
    private final ContentObserver mTemperatureObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean unused) {
        	updateFocusItem();
        }
    };
    
    private final Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case DATA_ONCHANGE:
    			updateFocusItem();
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Needs a non-null arguments bundle; if "DEV_DID" is missing, the device id falls back to
		// 0.
		Bundle b = getArguments();
		mDid = b.getInt("DEV_DID", 0);
		
		final View view = inflater.inflate(R.layout.fragment_chart_te, null);
		
		mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.health_temperature_item_txt), HealthSettings.Temperature.CONTENT_URI);
		chartRenderer = mChartHelper.getChartRenderer();
		// ChartSettings branches on mChartHelper.getState(), so the helper must exist before this
		// call. The first range is computed for the current date.
		ChartSettings(chartRenderer);
		mLinearLayout = (LinearLayout)view.findViewById(R.id.health_temperature_layout);
		mLinearLayout.addView(mChartHelper.createChartView(0.3f));

		syncDateTxt = (TextView) view.findViewById(R.id.health_temperature_item_date);
		valueTxt = (TextView) view.findViewById(R.id.health_temperature_item_temp);
		
		mListBtn = (TextView)view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TeListActivity.class);
				intent.putExtra("DEV_DID", mDid);
				startActivity(intent);
			}
		});
		
		mShareBtn = (TextView)view.findViewById(R.id.share_menu);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareConfirm();
			}
		});
		
		mDatePicker = (CenterDatePickerView)view.findViewById(R.id.date_picker);
		centerDateList = new ArrayList<CenterDatePicker>();
		mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
			
			@Override
			public void onSelect(CenterDatePicker centerDatePicker) {
				// setState must run before ChartSettings, because ChartSettings picks the day,
				// month or year range from that state. Axis labels switch to HH:mm for a day, dd
				// for a month and MM for a year.
				if(centerDatePicker.getState() == CenterDatePicker.State.DAY){
					mChartHelper.setState(ChartHelper.State.DAY);
            		chartRenderer.setXLabelDateFormat("HH:mm");
                } else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH){
                	mChartHelper.setState(ChartHelper.State.MONTH);
            		chartRenderer.setXLabelDateFormat("dd");
                } else if(centerDatePicker.getState() == CenterDatePicker.State.YEAR){
                	mChartHelper.setState(ChartHelper.State.YEAR);
            		chartRenderer.setXLabelDateFormat("MM");
                }
				
				ChartSettings(chartRenderer, centerDatePicker.mDate);
				mChartHelper.updateGraphicalView();
			}
		});
		radioGroup = (RadioGroup)view.findViewById(R.id.rg_tab);
		// Each tab change rebuilds the picker list for that period, starting from the current
		// startDateTime.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.day_view:
					updateDatePickerList(DAY_TYPE);
					break;
				case R.id.month_view:
					updateDatePickerList(MONTH_TYPE);
					break;
				case R.id.year_view:
					updateDatePickerList(YEAR_TYPE);
					break;
				}
			}
		});
		// Unregistering first prevents the same observer from being registered twice when the view
		// is created again.
		unRegistObserver();
		registObserver();
		updateFocusItem();
		// If the day tab was not already checked, this fires onCheckedChanged, which fills the
		// picker with days.
		RadioButton radioButton = (RadioButton)radioGroup.findViewById(R.id.day_view);
		radioButton.setChecked(true);
		
		return view;
	}
	
	/**
	 * Builds the list oldest first by prepending entries while stepping back from the current
	 * period. The loop stops at the first entry at or before startDateTime, or at the cap of 1000
	 * days, 60 months or 5 years. For example, if startDateTime is midnight three days ago, the
	 * list becomes that day, the next two days and today. If startDateTime is later than today,
	 * only today is added.
	 */
	public void updateDatePickerList(int type){
		centerDateList.clear();
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		switch (type) {
		case DAY_TYPE:
			//以今儿为起始计时
			if(startDateTime != 0L){
				for(int i=0; i<1000; i++){
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
					if(cal.getTimeInMillis() <= startDateTime){
						break;
					}
					cal.add(Calendar.DATE, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
			}
			mDatePicker.setData(centerDateList);
			break;
		case MONTH_TYPE:
			// For example, with the first of May as the current month and startDateTime on 15
			// March, the loop adds May and April. It then adds March and stops, because March 1 is
			// at or before the start, so the month holding the start is included.
			cal.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天 
			//以这一月为起始计时
			if(startDateTime != 0L){
				for(int i=0; i<60; i++){
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
					if(cal.getTimeInMillis() <= startDateTime){
						break;
					}
					cal.add(Calendar.MONTH, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
			}
			mDatePicker.setData(centerDateList);
			break;
		case YEAR_TYPE:
			// The calendar is moved to January 1 so that each step back lands on the start of a
			// year and compares against startDateTime.
			cal.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天 
			cal.set(Calendar.MONTH, Calendar.JANUARY);//设置为1月
			//以这一年为起始计时
			if(startDateTime != 0L){
				for(int i=0; i<5; i++){
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
					if(cal.getTimeInMillis() <= startDateTime){
						break;
					}
					cal.add(Calendar.YEAR, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
			}
			mDatePicker.setData(centerDateList);
			break;
		}
	}
	
    public void registObserver()
    {
		getActivity().getContentResolver().registerContentObserver(HealthSettings.Temperature.CONTENT_URI, true, mTemperatureObserver);
    }
    
    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mTemperatureObserver);
    }
    
    /**
     * Returns early when the fragment is not attached, since the observer can fire after the
     * fragment is detached and getString would then fail.
     */
    public void updateFocusItem() {
    	if(getActivity() == null || !isAdded()) {
    		return;
    	}
    	
    	String mTeUint = getString(R.string.health_temperature_uint_txt);
    	Cursor tempCur = null;
    	tempCur = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Temperature.CONTENT_URI);
    	if(tempCur != null) {
    		if(tempCur.moveToFirst()) {
    			float temp = tempCur.getFloat(tempCur.getColumnIndex("tempvalue"));
    			long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
    			// The unit string is used as a format pattern holding the float value.
    			valueTxt.setText(String.format(mTeUint, temp));
    			syncDateTxt.setText(Util.formatDateTime(getActivity(), datetime, " "));
    		}else{
    			valueTxt.setText(R.string.item_no_value);
    			// With no rows, a placeholder value is shown, stamped with the current time.
    			syncDateTxt.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
    		}
    		if(tempCur.moveToLast()) {
    			long datetime = tempCur.getLong(tempCur.getColumnIndex("datetime"));
    			Calendar cal = Calendar.getInstance();
    			// A datetime of 0 falls back to today. The time of day is then cleared, so the
    			// result is midnight of the last row's date.
    			if(datetime != 0L){
    				cal.setTimeInMillis(datetime);
    			}
    			cal.set(Calendar.HOUR_OF_DAY, 0);
    			cal.set(Calendar.MINUTE, 0);
    			cal.set(Calendar.SECOND, 0);
    			cal.set(Calendar.MILLISECOND, 0);
    			// The picker is rebuilt only when that midnight differs from the last one. New
    			// readings with the same start date therefore only refresh the labels and the
    			// chart.
    			if(cal.getTimeInMillis() != startDateTime){//有数据并且和上次获取到的开始时间不同
    				startDateTime = cal.getTimeInMillis();
    				
    				int checkId = radioGroup.getCheckedRadioButtonId(); 
    				switch(checkId){
    				case R.id.day_view:
    					updateDatePickerList(DAY_TYPE);
    					break;
    				case R.id.month_view:
    					updateDatePickerList(MONTH_TYPE);
    					break;
    				case R.id.year_view:
    					updateDatePickerList(YEAR_TYPE);
    					break;
    				}
    			}
    		} else {//无数据
    			// When the data has disappeared, startDateTime is reset and the picker is rebuilt
    			// so that only the current period remains.
    			if(startDateTime != 0L){
    				startDateTime = 0L;

    				int checkId = radioGroup.getCheckedRadioButtonId(); 
    				switch(checkId){
    				case R.id.day_view:
    					updateDatePickerList(DAY_TYPE);
    					break;
    				case R.id.month_view:
    					updateDatePickerList(MONTH_TYPE);
    					break;
    				case R.id.year_view:
    					updateDatePickerList(YEAR_TYPE);
    					break;
    				}
    			} else {
    				startDateTime = 0L;
    			}
    		}
    		tempCur.close();
    	}
    	
    	// Runs even when the query returns null, so the chart is redrawn on every call.
    	mChartHelper.updateGraphicalView();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	
	@Override
	public void onResume() {
		// The service may not exist, or may have no current settings; in either case the previous
		// thresholds are kept. The new values reach the chart only at the next ChartSettings call,
		// which happens on a picker selection.
		HealthDayService hds = HealthDayService.getInstance();
		if(hds != null) {
			WSettings currentWSettings = hds.getCurrentWSettings();
			if(currentWSettings != null) {
				upper = currentWSettings.getTeUp();
				lower = currentWSettings.getTeLow();
			}
		}

		updateFocusItem();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		unRegistObserver();
        mHandler.removeMessages(DATA_ONCHANGE);
	}
	
	private void showShareConfirm() {
		// The bitmap is captured when the dialog opens, so the image shared is the chart as it
		// looked at that moment.
		final Bitmap bitmap = mChartHelper.getChartViewBitmap();
		
		View view = View.inflate(getActivity(), R.layout.image_layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
		imageView.setImageBitmap(bitmap);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	      @Override
	      public void onClick(DialogInterface dialog, int which)
	      {
	    	// The image is saved only on OK. If saving returns null, nothing is shared.
	    	File mFile = Util.saveImage(bitmap);
	    	if(mFile != null){
	    		shareFile(mFile);
	    	}
	      }
	    });
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void shareFile(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			// A chooser lets the user pick the receiving app. If no activity can handle the
			// intent, the error is logged instead of being thrown.
			startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
		} catch (ActivityNotFoundException ex) {
			HealthDayLog.e(TAG, "Cannot find any activity", ex);
		}
	}
	
	private void ChartSettings(XYMultipleSeriesRenderer renderer){
		ChartSettings(renderer, new Date());
	}
	
	protected void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate){
		long[] maxMinLong;
		long panLimitFromDate;
		long panLimitToDate;
		if(mChartHelper.getState() == ChartHelper.State.DAY){
			// Util returns the axis bounds for the given date as {min, max}. Panning may go past
			// each side by one day here (86,400,000 ms), by 5 days for a month, and by 35 days for
			// a year.
			maxMinLong = Util.queryDayView(mDate);
			panLimitFromDate = maxMinLong[0] - 1000L * 60L * 60L * 24L;
			panLimitToDate = maxMinLong[1] + 1000L * 60L * 60L * 24L;
		} else if(mChartHelper.getState() == ChartHelper.State.MONTH){
			maxMinLong = Util.queryMonthView(mDate);
			panLimitFromDate = maxMinLong[0] - 1000L * 60L * 60L * 24L * 5;
			panLimitToDate = maxMinLong[1] + 1000L * 60L * 60L * 24L * 5;
		} else{
			maxMinLong = Util.queryYearView(mDate);
			panLimitFromDate = maxMinLong[0] - 1000L * 60L * 60L * 24L * 35;
			panLimitToDate = maxMinLong[1] + 1000L * 60L * 60L * 24L * 35;
		}
		
		renderer.setXAxisMin(maxMinLong[0]);
		renderer.setXAxisMax(maxMinLong[1]);
		// The Y view starts at 25 to 38, while panning and zooming may reach 20 to 42.
		renderer.setYAxisMin((double)25);
		renderer.setYAxisMax((double)38);

		renderer.setInitialRange(new double[] {maxMinLong[0], maxMinLong[1], 25, 38});
		renderer.setXTitle(getString(R.string.chart_x_title_times));
		renderer.setYTitle(getString(R.string.health_temperature_item_txt));
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setShowBaseLine1(true);
		// lower and upper are drawn as two base lines marking the threshold band.
		renderer.setBaseLine1(lower);
		renderer.setShowBaseLine2(true);
		renderer.setBaseLine2(upper);
		renderer.setPanLimits(new double[] {panLimitFromDate, panLimitToDate, 20, 42});
		renderer.setZoomLimits(new double[] {panLimitFromDate, panLimitToDate, 20, 42});
		renderer.setZoomInLimitY(1);
		// Zooming in on X stops at 20 minutes (1,200,000 ms), and on Y at a span of 1.
		renderer.setZoomInLimitX(1000 * 60 * 20);
		renderer.setZoomButtonsVisible(false);
		renderer.setShowLegend(false);
	}
}
