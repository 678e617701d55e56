/*
 * Shows one device's heart-rate readings as a latest-value panel, a chart drawn through
 * ChartHelper, and a date strip that picks the day, month or year the chart covers. onCreateView
 * builds the views and wires the pieces together: the radio tabs rebuild the date strip, a strip
 * selection recomputes the chart axes and redraws, and panning the chart moves the strip
 * selection. updateHeartRateItem reads the device's heartbeat rows, fills the panel, and sets
 * startDateTime from the last row, rebuilding the strip when that day changes. A content observer
 * on the heartbeat URI reruns it after a one-second debounce. Menu buttons open a list screen,
 * share a chart snapshot, or post a real-time reading request.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.custom.view.CenterDatePicker;
import com.fenvitix.custom.view.CenterDatePickerView;
import com.fenvitix.guardenvoy.ChartHelper;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HrListActivity;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HrChartFragment extends Fragment {
	private static final String TAG = "DataFragment";
	
	/**
	 * Tab codes passed to updateDatePickerList, one per radio button.
	 */
	private static final int DAY_TYPE = 1;
	private static final int MONTH_TYPE = 2;
	private static final int YEAR_TYPE = 3;
	
	/**
	 * Message code for the debounced refresh that mHeartrateObserver schedules on mHandler.
	 */
	private static final int DATA_ONCHANGE = 0x4;
	LinearLayout heartbeatLayout;
	TextView heartrateValueTxt;
	Button heartrateSyncBtn;
	TextView heartrateSyncDate,heartrateSyncReminder;
	RadioGroup radioGroup;
	TextView mListBtn;
	TextView mShareBtn;
	TextView mRealTimeHrBtn;
	
	CenterDatePickerView mDatePicker;
	List<CenterDatePicker> centerDateList;
	
	ChartHelper mChartHelper;
	
	private XYMultipleSeriesRenderer chartRenderer;
	
	/**
	 * Device id read from the "DEV_DID" argument; it is 0 when absent, and 0 makes the real-time
	 * button do nothing.
	 */
	int mDid;
	/**
	 * Bounds of the heart-rate band drawn as the chart's two base lines; onResume replaces these
	 * defaults with the device's settings when they are found.
	 */
	float upper = 200;
	float lower = 50;
	/**
	 * Midnight of the day of the heartbeat cursor's last row, or 0 when there are no rows; it sets
	 * the oldest date-strip entry and the left pan and zoom limit.
	 */
	long startDateTime = 0;
	/**
	 * Reset on each view creation so the avrmonth log line in updateHeartRateItem runs once per
	 * view.
	 */
	private boolean doneOnceFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		mDid = getArguments().getInt("DEV_DID", 0);
		doneOnceFlag = false;
		View view = inflater.inflate(R.layout.fragment_chart_hr,null);
		mChartHelper = new ChartHelper(getActivity(), mDid,
				getString(R.string.health_heart_rate_item_txt),
				HealthSettings.Heartbeat.CONTENT_URI);
		// The renderer's ranges are set before the chart view is built, for today's date and
		// whatever startDateTime holds at that point (0 on first creation).
		chartRenderer = mChartHelper.getChartRenderer();
		ChartSettings(chartRenderer);
		heartbeatLayout = (LinearLayout)view.findViewById(R.id.health_heartbeat_layout);
		heartbeatLayout.addView(mChartHelper.createChartView(0));
		heartrateSyncDate = (TextView)view.findViewById(R.id.health_heart_rate_sync_date);
		heartrateValueTxt = (TextView)view.findViewById(R.id.health_heart_rate_item_rate);
		
		mListBtn = (TextView)view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HrListActivity.class);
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
		mRealTimeHrBtn = (TextView)view.findViewById(R.id.realtime_hr);
		mRealTimeHrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDid!=0){
					requestHr(mDid);
				}
			}
		});
		
		mDatePicker = (CenterDatePickerView) view.findViewById(R.id.date_picker);
		centerDateList = new ArrayList<CenterDatePicker>();
		mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
			
			@Override
			public void onSelect(CenterDatePicker centerDatePicker) {
				// The picked entry's state sets the chart's span and the X label format: hours for
				// a day, day of month for a month, month for a year.
				if (centerDatePicker.getState() == CenterDatePicker.State.DAY) {
					mChartHelper.setState(ChartHelper.State.DAY);
					chartRenderer.setXLabelDateFormat("HH:mm");
				} else if (centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
					mChartHelper.setState(ChartHelper.State.MONTH);
					chartRenderer.setXLabelDateFormat("dd");
				} else if (centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
					mChartHelper.setState(ChartHelper.State.YEAR);
					chartRenderer.setXLabelDateFormat("MM");
				}
				// Recomputes the axis window and pan limits around the picked date before
				// redrawing; without this the chart would keep the old window.
				ChartSettings(chartRenderer, centerDatePicker.mDate);
				mChartHelper.updateGraphicalView();
				
			}
		});
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 被选中的id
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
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
		// When the user pans the chart, the midpoint of the visible range goes back to the date
		// strip; the second argument is 0, 1 or 2 for day, month or year state.
		mChartHelper
				.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
					@Override
					public void onLongChange(long minLong, long maxLong) {
						Log.i("ChartHelper", "=====minLong====="
								+ new Date(minLong));
						if (mChartHelper.getState() == ChartHelper.State.MONTH) {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,1);
						} else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,2);
						} else {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,0);
						}
					}
				});
		// Unregistering first stops a recreated view from leaving the same observer registered
		// twice.
		unRegistObserver();
		registObserver();
		updateHeartRateItem();
		// Starts on the day tab; the checked-change listener builds the matching date strip.
		RadioButton button = (RadioButton) radioGroup.findViewById(R.id.day_view);
		button.setChecked(true);
		return view;
	}
	
	/**
	 * Builds the strip oldest first, from the current period back to the period holding
	 * startDateTime. Each pass inserts at index 0, then steps back one period only while that
	 * entry is still after startDateTime. At most 1000 days, 60 months or 5 years are listed.
	 * Example: today is Mar 10 and startDateTime is Mar 8. Mar 10 is added and is later, so the
	 * loop steps to Mar 9, adds it, then adds Mar 8. Mar 8 is not later, so the loop stops with
	 * [Mar 8, Mar 9, Mar 10].
	 */
	public void updateDatePickerList(int type) {
		centerDateList.clear();
		// Truncating to local midnight lets day entries compare directly with startDateTime, which
		// is also a midnight.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		switch (type) {
		case DAY_TYPE:
			// With no start date, only the current period is listed.
			if (startDateTime!=0){
				for (int i = 0; i < 1000; i++) {
					centerDateList.add(0, new CenterDatePicker(cal.getTime(),
							CenterDatePicker.State.DAY));
					if (cal.getTimeInMillis() > startDateTime) {
						cal.add(Calendar.DATE, -1);
					} else {
						break;
					}
				}
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.DAY));
			}
			mDatePicker.setData(centerDateList);
			break;
		case MONTH_TYPE:
			// Month entries start on the 1st. Example: startDateTime Feb 20; Mar 1 is later, so
			// the loop steps to Feb 1, adds it, and stops because Feb 1 is not later than Feb 20.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			if (startDateTime!=0){
				for (int i = 0; i < 60; i++) {
					centerDateList.add(0, new CenterDatePicker(cal.getTime(),
							CenterDatePicker.State.MONTH));
					if (cal.getTimeInMillis() > startDateTime) {
						cal.add(Calendar.MONTH, -1);
					} else {
						break;
					}
				}
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.MONTH));
			}
			mDatePicker.setData(centerDateList);
			break;
		case YEAR_TYPE:
			// Year entries start on Jan 1 of each year.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			if (startDateTime!=0){
				for (int i = 0; i < 5; i++) {
					centerDateList.add(0, new CenterDatePicker(cal.getTime(),
							CenterDatePicker.State.YEAR));
					if (cal.getTimeInMillis() > startDateTime) {
						cal.add(Calendar.YEAR, -1);
					} else {
						break;
					}
				}
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.YEAR));
			}
			mDatePicker.setData(centerDateList);
			break;
		}
	}
	
	/**
	 * With notifyForDescendants set to true, changes to child URIs of the heartbeat URI also
	 * trigger the observer.
	 */
	public void registObserver() {
		getActivity().getContentResolver()
				.registerContentObserver(
						HealthSettings.Heartbeat.CONTENT_URI, true,
						mHeartrateObserver);
	}

	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(
					mHeartrateObserver);
	}
	
	/**
	 * Returns early when the fragment is detached, because getString and the views need an
	 * attached activity.
	 */
	public void updateHeartRateItem() {
		if(getActivity()==null||isAdded()==false){
			return;
		}
		// The first row is shown as the current reading and the last row's date becomes
		// startDateTime, so the result depends on the row order HealthControl returns.
		Cursor heartbeatCur = HealthControl.getInstance().getDataByURI("did=" + mDid, 
				HealthSettings.Heartbeat.CONTENT_URI);
		String mHrUnit = getString(R.string.health_heartrate_include_uint_txt);
		if(heartbeatCur!=null){
			if(heartbeatCur.moveToFirst()){
				int heartrate = heartbeatCur.getInt(heartbeatCur.getColumnIndex("hrvalue"));
				long datetime = heartbeatCur.getLong(heartbeatCur.getColumnIndex("datetime"));
				int avrMonth = heartbeatCur.getInt(heartbeatCur.getColumnIndex("avrmonth"));
				if (!doneOnceFlag) {
					doneOnceFlag = true;
					Log.i("mylist","==doneOnceFlag===avrMonth====="+avrMonth);
				}
				// hrvalue codes: above 1 is a rate and is formatted into the unit string, 1 shows
				// "not detected", and 0 or below shows "not wearing".
				if(heartrate>1){
					heartrateValueTxt.setText(String.format(mHrUnit,heartrate));
				}else if(heartrate==1){
					heartrateValueTxt.setText(R.string.watch_not_detected);
				}else{
					heartrateValueTxt.setText(R.string.watch_not_wearing);
				}
				heartrateSyncDate.setText(Util.formatDateTime(getActivity(), datetime, " "));
			}else{
				// With no rows, a placeholder is shown, stamped with the current time.
				heartrateValueTxt.setText(R.string.item_no_value);
				heartrateSyncDate.setText(Util.formatDateTime(getActivity(), new Date().getTime(), " "));
			}
			if(heartbeatCur.moveToLast()){
				long datetime = heartbeatCur.getLong(heartbeatCur.getColumnIndex("datetime"));
				Calendar cal = Calendar.getInstance();
				// A stored datetime of 0 falls back to today's date.
				if (datetime != 0) {
					cal.setTimeInMillis(datetime);
				}
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// The strip is rebuilt only when the start day actually changes, not on every
				// observer refresh.
				if (cal.getTimeInMillis() != startDateTime) {
					startDateTime = cal.getTimeInMillis();
					int checkId = radioGroup.getCheckedRadioButtonId();
					switch (checkId) {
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
			}else{
				// When rows disappear, clearing startDateTime shrinks the strip to the current
				// period; it is rebuilt only if a start day had been set.
				if(startDateTime!=0){
					startDateTime = 0;
					int checkId = radioGroup.getCheckedRadioButtonId();
					switch (checkId) {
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
				}else{
					startDateTime = 0;
				}	
			}
			heartbeatCur.close();
		}
		// The chart is redrawn even when the cursor is null.
		mChartHelper.updateGraphicalView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i("DataFragment" ,"onCreate ======>");
	}
	
	@Override
	public void onResume() {
		// Prefers the service's current settings when they belong to this device, otherwise the
		// stored settings for mDid. If neither is found, upper and lower keep their values. The
		// new band reaches the renderer the next time ChartSettings runs.
		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null) {
			WSettings currentWSettings = hds.getCurrentWSettings();
			if (currentWSettings!=null){
				if(currentWSettings.getDid() == mDid){
					upper = currentWSettings.getHrUp();
					lower = currentWSettings.getHrLow();
				}else{
					Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
					if (curWs!=null){
						if (curWs.moveToFirst()) {
							WSettings mWSettings = new WSettings(curWs);
							upper = mWSettings.getHrUp();
							lower = mWSettings.getHrLow();
						}
						curWs.close();
					}
				}
	     	}
		}
		updateHeartRateItem();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Dropping the pending message stops a late refresh from running on a destroyed fragment.
		unRegistObserver();
		mHandler.removeMessages(DATA_ONCHANGE);
	}
	
	/**
	 * Snapshots the chart into a bitmap and previews it in a dialog. OK saves the bitmap through
	 * Util.saveImage and shares the file; if no file comes back, nothing happens.
	 */
	private void showShareConfirm(){
		final Bitmap bitmap = mChartHelper.getChartViewBitmap();
		View view = View.inflate(getActivity(), R.layout.image_layout, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.health_share_image);
		imageView.setImageBitmap(bitmap);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/**
				 * 保存share的图片
				 */
				File mFile = Util.saveImage(bitmap);
				if (mFile != null) {
					shareFile(mFile);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	/**
	 * Sends the file as an image through a chooser; if no activity can take it, the error is only
	 * logged.
	 */
	private void shareFile(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			startActivity(Intent.createChooser(intent,getString(R.string.send_file)));
		} catch (ActivityNotFoundException e) {
			HealthDayLog.e(TAG, "Cannot find any activity", e);
		}
	}
	
	private void ChartSettings(XYMultipleSeriesRenderer renderer) {
		ChartSettings(renderer, new Date());
	}

	/**
	 * The X window comes from Util's day, month or year query for mDate. The pan and zoom limits
	 * run from startDateTime to the window end plus 86,400,000, 1,296,000,000 or 3,024,000,000 ms.
	 * For example, a day window ending at T lets the user pan up to T + 86,400,000. When
	 * startDateTime is 0, the left limit is the epoch.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
		long maxLong;
		long minLong;
		long panLimitFromDate = startDateTime;
		long panLimitToDate;
		long[] maxMinLong;
		if (mChartHelper.getState() == ChartHelper.State.DAY) {
			maxMinLong = Util.queryDayView(mDate);
			minLong = maxMinLong[0];
			maxLong = maxMinLong[1];
			// one day
			panLimitToDate = maxMinLong[1] + 86400000L;
		} else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
			maxMinLong = Util.queryMonthView(mDate);
			minLong = maxMinLong[0];
			maxLong = maxMinLong[1];
			// 15 days
			panLimitToDate = maxMinLong[1] + 1296000000L;
		} else {
			maxMinLong = Util.queryYearView(mDate);
			minLong = maxMinLong[0];
			maxLong = maxMinLong[1];
			// 35 days
			panLimitToDate = maxMinLong[1] + 3024000000L;
		}

		renderer.setXAxisMin(minLong);
		renderer.setXAxisMax(maxLong);
		renderer.setYAxisMin(20.0);
		renderer.setYAxisMax(160.0);
		// Setting the initial range to the same window makes a reset return to it, with Y from 20
		// to 160 while panning allows 0 to 220.
		renderer.setInitialRange(new double[] { minLong, maxLong, 20, 160 });
		renderer.setXTitle(getString(R.string.chart_x_title_times));
		renderer.setYTitle(getString(R.string.health_heart_rate_item_txt));
		renderer.setAxesColor(-3355444);
		renderer.setLabelsColor(-12303292);
		renderer.setShowBaseLine1(true); 
        renderer.setBaseLine1(lower);
        renderer.setShowBaseLine2(true);
        renderer.setBaseLine2(upper);
		renderer.setPanLimits(new double[] { panLimitFromDate, panLimitToDate, 0, 220 });
		renderer.setZoomLimits(new double[] { panLimitFromDate, panLimitToDate, 0, 220 });
		// Zoom-in limits are in axis units: 12 on the Y axis, and 1.2E6 on the millisecond X axis,
		// which is 20 minutes.
		renderer.setZoomInLimitY(12);
		renderer.setZoomInLimitX(1.2E6);
		renderer.setZoomButtonsVisible(true);
		renderer.setShowLegend(false);
	}

	
	// Asks the server for a real-time heart rate measurement from the watch
	private void requestHr(int did){
		// The body is JSON with the device id under "imei" and type "heartrate"; if building the
		// JSON or the entity fails, the method returns without sending.
		String jsonData; 
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei",did);
			jsonObject.put("type","heartrate");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		
		HttpUtil.post(getActivity(),"http://203.0.113.10/apk/v1.3/realtime.php", se, "application/json",
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is matched by substring: "[1]", "[-1]" and "[0]" each map to a toast,
				// and any other body shows nothing.
				if (responseBody.length>0){
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "=requestHr=onSuccess===="+response);
					if (response.contains("[1]")){
						showToast(R.string.request_realtime_hr_success);
					}else if (response.contains("[-1]")){
						showToast(R.string.request_realtime_hr_failed);
					}else if (response.contains("[0]")){
						showToast(R.string.watch_not_online);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP or network failure shows the same connection-error toast.
				HealthDayLog.i(TAG, "=requestHr=onFailure====");
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	/**
	 * Callbacks can arrive after the fragment is detached, so the toast is skipped when there is
	 * no activity.
	 */
	private void showToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each change cancels the pending message and schedules a new one 1000 ms later, so a burst of
	 * inserts causes one refresh after the burst ends.
	 */
	private final ContentObserver mHeartrateObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(DATA_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
		}
	};
	/**
	 * This Handler is bound to the thread that constructs the fragment, so updateHeartRateItem
	 * runs there and can touch the views.
	 */
	private final Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case DATA_ONCHANGE:
						updateHeartRateItem();
					break;
			}
			super.handleMessage(msg);
		}
	};
}
