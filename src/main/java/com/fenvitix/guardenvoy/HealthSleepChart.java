/*
 * Shows a month of sleep records as a combined chart: two bar series for the deep and quiet
 * percentages on the left axis, and a line of sleep hours on the right axis. It also shows a text
 * summary of the first record returned for the device. onCreate builds the renderers, dataset and
 * chart view once, fills the month spinner and registers a content observer. Later refreshes only
 * clear and refill those same series objects. updateFocusItem runs from onResume, and from the
 * handler one second after the last content change; it sets the text and then calls updateChart,
 * which each spinner selection also calls.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.adapter.MySpinnerAdapter;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HealthSleepChart extends BaseActivity{

	private static final String TAG = "HealthSleepChart";
	GraphicalView mChartView;
	Spinner mDateSpinner;
	
	/**
	 * Month strings in "yyyy-MM" form, indexed by the same positions as the date spinner, so a
	 * selected position maps straight to a list entry.
	 */
	List<String> spnList;
	/**
	 * Handler message code used to debounce content-change notifications.
	 */
	private static final int DATA_ONCHANGE = 1;
	
	private static final int BAR_SIZE = 30;
	
	/**
	 * Offset added to every record index to get its x position, so the first record sits at x = 5
	 * rather than on the y axis.
	 */
	private static final int BAR_NULL = 5;
	
	/**
	 * Built once in onCreate and refilled by updateChart; its series positions 0 to 3 must match
	 * the indices used by the combined chart definitions.
	 */
	private XYMultipleSeriesDataset chartDataset;
	private XYMultipleSeriesRenderer chartRenderer;
	
	TextView syncDateTxt;
	TextView valueTxt;
	TextView tipTxt;
	
	Spinner mViewTypeSpinner;
	TextView consultDoctor;
	LinearLayout mLinearLayout;
	/**
	 * Cursor for the selected month; updateChart replaces it on each call and closes it after
	 * reading.
	 */
	Cursor mCursor;
	
	/**
	 * Factors for turning a duration in milliseconds into minutes, hours and days; 1000 * 60 * 60
	 * = 3,600,000 ms per hour, which still fits in an int.
	 */
	final int millisUnit= 1000;
	final int timeUnit = 60;
	final int dayOfHoursUnit = 24;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and the list action both close the screen, but only home returns early; the other
		// cases fall through to the superclass call.
		switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	return true;
			
		case R.id.action_sync:
			showSyncSelectDialog(this, 6);
			break;
		case R.id.action_list:
			finish();
			break;
		case R.id.action_share:
			showShareConfirm();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_sleep_layout);
		
		// Looks up the platform's own "up" view by resource name to swap its icon; if the id or
		// view is not found, the default icon stays.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			int upId = Resources.getSystem().getIdentifier("up", "id", "android");
			if (upId != 0) {
				ImageView v = (ImageView) findViewById(upId);
				if (v != null) v.setImageResource(R.drawable.icon_btn_back);
				getActionBar().setDisplayShowHomeEnabled(false);
				
			}
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFC644FC));
		}
		
		consultDoctor = (TextView)findViewById(R.id.consult_doctor);
		consultDoctor.setVisibility(View.INVISIBLE);
		mLinearLayout = (LinearLayout)findViewById(R.id.health_data_layout);
		
		syncDateTxt = (TextView)this.findViewById(R.id.health_data_item_date);
		valueTxt = (TextView)this.findViewById(R.id.health_data_item_data);
		tipTxt = (TextView)this.findViewById(R.id.health_data_item_value_tip);
		mDateSpinner = (Spinner)this.findViewById(R.id.month_history_record_spinner);
		
		// Month list built from the current date; its positions back the spinner adapter and the
		// lookup in updateChart.
		spnList = Util.getDateList(new Date(), "yyyy-MM");
		mDateSpinner.setAdapter(new MySpinnerAdapter(this, spnList));
		// Every selection, including the first one made when the adapter is set, rebuilds the
		// chart for that month.
		mDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateChart();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        // Two scales: scale 0 is the left axis (percent, 0 to 100) and scale 1 is the right axis
        // (hours).
        chartRenderer = new XYMultipleSeriesRenderer(2);//set Y two axises 
		chartRenderer.setAxisTitleTextSize(20);
		chartRenderer.setChartTitleTextSize(20);
		chartRenderer.setLabelsTextSize(22);
		chartRenderer.setLegendTextSize(22);
		chartRenderer.setPointSize(5f);
		chartRenderer.setMargins(new int[] {10 , 30, 50, 30});
		
		line1XYSeriesRenderer = new XYSeriesRenderer();
		line1XYSeriesRenderer.setColor(Color.BLUE);
		line1XYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
		line1XYSeriesRenderer.setLineWidth(3);
		line1XYSeriesRenderer.setShowLegendItem(false);
		
		line2XYSeriesRenderer = new XYSeriesRenderer();
		line2XYSeriesRenderer.setColor(Color.argb(250, 0, 110, 250));
		line2XYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		line2XYSeriesRenderer.setLineWidth(3);

		chartRenderer.addSeriesRenderer(line1XYSeriesRenderer);
		chartRenderer.addSeriesRenderer(line2XYSeriesRenderer);
		
		chartRenderer.setXTitle(getString(R.string.chart_x_title_times_sleep));
		chartRenderer.setYTitle(getString(R.string.sl_chart_sleep_heart));
		chartRenderer.setLabelsColor(Color.DKGRAY);
		chartRenderer.setMarginsColor(Color.WHITE);
		
        chartRenderer.setBackgroundColor(Color.WHITE);  
        chartRenderer.setApplyBackgroundColor(true);  

		chartRenderer.setAxesColor(Color.LTGRAY);  
		chartRenderer.setXLabelsColor(Color.BLACK);  
        /**左侧0轴字体颜色*/  
        chartRenderer.setYLabelsColor(0,Color.BLACK);  
        chartRenderer.setUseCustomXLabel(true);
        chartRenderer.setXLabels(12);
        chartRenderer.setYLabels(10);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowGridY(true);
        chartRenderer.setXLabelsAlign(Paint.Align.CENTER);
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setZoomEnabled(false,false);
		// Initial pan bounds; updateChart replaces them once it knows how many records the month
		// has.
		chartRenderer.setPanLimits(new double[]{0, 32, 0, 110});
	
		chartRenderer.setPanEnabled(true);//whether can drag
		
		  /**右侧1轴字体颜色*/  
        chartRenderer.setYLabelsColor(0,Color.BLACK); 
        chartRenderer.setYLabelsColor(1,Color.argb(250, 0, 110, 250)); 
        
        // Scale 1 is the hours axis, drawn on the right with its labels to the left of it.
        chartRenderer.setYTitle("Hours", 1); 
        chartRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);  
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT, 1); 

        chartRenderer.setBarSpacing(0.5);
        
        sleepRenderer = new XYSeriesRenderer();
        sleepRenderer.setColor(Color.rgb(0, 0xC0, 0xFF));
        sleepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);  
        sleepRenderer.setDisplayChartValues(true); 
        sleepRenderer.setChartValuesTextSize(20);
        sleepRenderer.setChartValuesSpacing(5);

		// Inserting at index 0 pushes the earlier renderers back. After the next insert as well,
		// the order is heart, sleep, line1, line2, and achartengine pairs these with dataset
		// series 0 to 3 by position.
		chartRenderer.addSeriesRenderer(0,sleepRenderer);  
        
        heartRenderer = new XYSeriesRenderer();  
        heartRenderer.setColor(0xFF3CAF3C);
        heartRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);  
        heartRenderer.setDisplayChartValues(true); 
        heartRenderer.setChartValuesTextSize(20);
        heartRenderer.setChartValuesSpacing(5);

		chartRenderer.addSeriesRenderer(0,heartRenderer);  
		
        chartDataset = new XYMultipleSeriesDataset();   
		// Each bar series starts with one zero point at x = 1, so the chart has data to draw
		// before the first update.
		xySeriesSleep = new XYSeries(getString(R.string.chart_deep_sleep));
        
        xySeriesSleep.add(1, 0);
        xySeriesHeart = new XYSeries(getString(R.string.chart_quiet_sleep));
        xySeriesHeart.add(1, 0);
        
        chartDataset.addSeries(0,xySeriesSleep);//Bar
        chartDataset.addSeries(1,xySeriesHeart);//Bar

        // placeholder point far outside the visible range
        dataLine1X = new double[]{1};
		dataLine1Y = new double[]{Double.MAX_VALUE};
		line1Series = new XYSeries("line1",0);
        for(int i = 0 ; i < dataLine1X.length;i++){
        	line1Series.add(dataLine1X[i], dataLine1Y[i]);
        }
        chartDataset.addSeries(line1Series);//line
        
        // Same far-off placeholder for the hours line until updateChart fills it.
        dataLine2X = new double[]{1};
       	dataLine2Y = new double[]{Double.MAX_VALUE};
        
		// Created on scale 1, so its points are plotted against the right-hand hours axis.
		line2Series = new XYSeries(getString(R.string.chart_x_title_hours),1);
		for(int i = 0 ; i < dataLine2X.length;i++){
			line2Series.add(dataLine2X[i], dataLine2Y[i]);
        }
        
		chartDataset.addSeries(line2Series);
		
        // Series 0 and 1 are drawn as bars and series 2 and 3 as lines; every refill of the
        // dataset must keep this order.
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[] { new CombinedXYChart.XYCombinedChartDef("Bar",0,1),new CombinedXYChart.XYCombinedChartDef("Line", 2) ,new CombinedXYChart.XYCombinedChartDef("Line", 3)};
        mChartView = ChartFactory.getCombinedXYChartView(this, chartDataset, chartRenderer, types);
		
		mLinearLayout.addView(mChartView);
		
		// Registered after the chart exists because a change notification leads to updateChart,
		// which uses the chart objects.
		registObserver();
		
	}
	
	XYSeriesRenderer sleepRenderer;
	XYSeriesRenderer heartRenderer;
	
	XYSeriesRenderer line1XYSeriesRenderer;
	XYSeriesRenderer line2XYSeriesRenderer;
	XYSeries xySeriesSleep;
	XYSeries xySeriesHeart;
	XYSeries line1Series;
	XYSeries line2Series;
	
	double[] dataLine1X , dataLine1Y;
	double[] dataLine2X , dataLine2Y;
	
	/**
	 * Adds one series per title. xValues and yValues need at least as many arrays as there are
	 * titles, and each y array must be at least as long as its x array. scale picks the y axis the
	 * series is plotted against.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues, List<double[]> yValues , int scale) {  
		int length = titles.length;
		for (int i = 0; i < length; i++) {  
	        XYSeries series = new XYSeries(titles[i], scale);  
	        double[] xV = xValues.get(i);  
	        double[] yV = yValues.get(i);  
	        int seriesLength = xV.length;  
	        for (int k = 0; k < seriesLength; k++) {  
	                series.add(xV[k], yV[k]);  
	        }  
	        dataset.addSeries(series);  
		}  
	} 
	
 	/**
 	 * Each change cancels any pending refresh and schedules a new one 1000 ms later. A burst of
 	 * inserts therefore causes a single refresh, one second after the last change.
 	 */
 	private final ContentObserver mDataObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(DATA_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
		}
	};
	
	public void registObserver() {
		 ContentResolver resolver = getContentResolver();
		 // The true flag also reports changes to URIs below the sleep URI.
		 resolver.registerContentObserver(HealthSettings.Sleep.CONTENT_URI, true, mDataObserver);
	}

	public void unRegistObserver() {
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(mDataObserver);
	}
	/**
	 * Created while the activity is constructed, so messages are handled on the thread that built
	 * the activity, where views may be touched.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ONCHANGE:
				updateFocusItem();
				break;
			}
			super.handleMessage(msg);
	 	}
	};
	
	/**
	 * Fills the summary text from the first row of the device's sleep query, then always rebuilds
	 * the chart. If the query returns no cursor, the text is left unchanged.
	 */
	public void updateFocusItem() {
		
		String mDataFormate = getString(R.string.health_sleep_date_txt);
		
		Cursor mC = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Sleep.CONTENT_URI);
		if (mC != null) {
			if (mC.moveToFirst()) {
				
				int sleep = mC.getInt(mC.getColumnIndex("deep"));
				int heartRecover = mC.getInt(mC.getColumnIndex("quiet"));
				long datetime = mC.getLong(mC.getColumnIndex("datetime"));

				String statrTime = mC.getString(mC.getColumnIndex("start"));
				Calendar cal = Calendar.getInstance();
				// A four-character start value is read as HHmm and replaces the hour and minute of
				// the record's day; seconds are cleared but milliseconds are kept. A non-digit
				// value would make parseInt throw NumberFormatException.
				if(statrTime!=null&&statrTime.length()==4){
					
					int startHour = Integer.parseInt(statrTime.substring(0, 2));
					int startMin = Integer.parseInt(statrTime.substring(2));
					cal.clear();
					cal.setTimeInMillis(datetime);
					cal.set(Calendar.HOUR_OF_DAY, startHour);
					cal.set(Calendar.MINUTE, startMin);
					cal.clear(Calendar.SECOND);
					
					datetime = cal.getTimeInMillis();
				}
				long duration = mC.getLong(mC.getColumnIndex("duration"));
				// Example: 95,400,000 ms gives hours = 26 and min = 1590 % 60 = 30, then days = 1
				// and hours = 2, so the text joins a one-day part, a two-hour part and a
				// thirty-minute part.
				long hours = duration / (millisUnit * timeUnit * timeUnit);
				long min = duration / (millisUnit * timeUnit) % timeUnit;
				long days = hours / dayOfHoursUnit;
				hours %= dayOfHoursUnit;
				Log.i("MIN", "======min=days="+days+", ==hours="+hours+", ==minutes=="+min);
				String daySeq;
				// A zero part yields an empty string and a value of one uses the singular
				// resource, so a zero duration leaves the second line blank.
				if(days==0){
					daySeq = "";
				}else if(days ==1)
					daySeq = getString(R.string.day);
				else
					daySeq = getString(R.string.days,Long.toString(days));
				
				String minSeq;
				if(min==0){
					minSeq = "";
				}else if(min ==1)
					minSeq = getString(R.string.minute);
				else
					minSeq = getString(R.string.minutes,Long.toString(min));
				
				String s ;
				
				if(hours==0){
					s = "";
				}else if(hours ==1)
					s = getString(R.string.hour);
				else
					s = getString(R.string.hours, Long.toString(hours));
			
				String dataTime = Util.formatDateTime(this,datetime,"  ");
				valueTxt.setText(String.format(mDataFormate,sleep+"%",heartRecover+"%"));
				syncDateTxt.setText(dataTime+"\n"+daySeq+s+minSeq);
			} else {
				// The row is empty, so the text says no value and shows today's date instead of a
				// record time.
				valueTxt.setText(R.string.item_no_value);
				syncDateTxt.setText(Util.formatDate(this, new Date().getTime()));
			}
			mC.close();
		}
		updateChart();
	}
	
	private void showShareConfirm() {
		// The chart is captured once, before the dialog opens; the preview and the saved file both
		// use this same bitmap.
		final Bitmap mChart = mChartView.toBitmap();
		View view = View.inflate(this, R.layout.image_layout, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.health_share_image);
		
		imageView.setImageBitmap(mChart);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saving happens only on OK; if saveImage returns null nothing is shared.
				final File mFile=Util.saveImage(mChart);
				if(mFile!=null){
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
	 * Sends the image file through a chooser; if no app can receive it, the failure is logged and
	 * the screen stays as it is.
	 */
	private void shareFile(File file) {
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_SEND);
	    intent.setType("image/*");
	    Uri uri = Uri.fromFile(file);
	    intent.putExtra(Intent.EXTRA_STREAM, uri);
	    try {
	    	startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
	    } catch(ActivityNotFoundException ex) {
	    	HealthDayLog.e(TAG, "Cannot find any activity", ex);
	    }
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume picks up records written while the screen was hidden.
		updateFocusItem();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the observer registered in onCreate, so no refresh is posted after the activity
		// is gone.
		unRegistObserver();
		super.onDestroy();
	}
	
	// Loads the sleep records of the month selected in the spinner and rebuilds the chart.
	private void updateChart(){
		
		 // Falls back to the current month when there is no list, spinner or non-empty selection.
		 Date date=new Date();
		 if(spnList!=null&&mDateSpinner!=null){
			 String strDate=spnList.get(mDateSpinner.getSelectedItemPosition());
			 if(strDate!=null&&!strDate.isEmpty()){
			 	date=Util.StrToDate(strDate,"yyyy-MM");
			 }
		 }
		 
		 Calendar cal=Calendar.getInstance();
		 cal.setTime(date);
		 // Clearing the day field puts the start on the first of the month; adding one month gives
		 // the end. For example, a selected month M queries from the first of M to the first of M
		 // + 1.
		 cal.clear(Calendar.DATE);
		 cal.clear(Calendar.HOUR_OF_DAY);
		 long fromDate=cal.getTimeInMillis();
		 cal.add(Calendar.MONTH,1);
		 long toDate=cal.getTimeInMillis();
		 mCursor = HealthControl.getInstance().getDataByURI(mDid,fromDate,toDate ,HealthSettings.Sleep.CONTENT_URI);
		 
		 // Every series is removed and emptied before refilling; the series objects stay the same
		 // so the renderers keep their pairing.
		 chartDataset.clear();
		 xySeriesSleep.clear();
		 xySeriesHeart.clear();
		 chartRenderer.clearXTextLabels();
		 
		 double maxHours = 0;
		if(mCursor!=null){
			
			int curSize = mCursor.getCount();
			double[] line1X = new double[]{BAR_NULL};
			double[] line1Y = new double[]{Double.MAX_VALUE};
			
			double[] line2X = new double[curSize];
			double[] line2Y = new double[curSize];
			
			// Hours points share the bars' x positions: record i is at x = i + 5.
			for(int i = 0 ; i < curSize;i++){
				line2X[i] = i+BAR_NULL;
			}
			double[] line3X = new double[]{5.5};
			double[] line3Y = new double[]{16};
			
			 String []xTextLabels = new  String[curSize];
			int i = 0;
			
			// A fresh cursor starts before its first row, so moveToNext visits every row. i never
			// passes curSize because the arrays are sized from the same count.
			while(mCursor.moveToNext()){
				
				int sleep = mCursor.getInt(mCursor.getColumnIndex("deep"));
				int heartRecover = mCursor.getInt(mCursor.getColumnIndex("quiet"));
				long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));

				String statrTime = mCursor.getString(mCursor.getColumnIndex("start"));
				
				if(statrTime!=null&&statrTime.length()==4){
					
					int startHour = Integer.parseInt(statrTime.substring(0, 2));
					int startMin = Integer.parseInt(statrTime.substring(2));
					cal.clear();
					cal.setTimeInMillis(datetime);
					cal.set(Calendar.HOUR_OF_DAY, startHour);
					cal.set(Calendar.MINUTE, startMin);
					cal.clear(Calendar.SECOND);
					
					datetime = cal.getTimeInMillis();
				}
				long duration = mCursor.getLong(mCursor.getColumnIndex("duration"));
				// Fractional hours for the line; for example, 27,000,000 ms gives 7.5.
				double hours = duration /(double)(millisUnit * timeUnit * timeUnit);
				
				if(maxHours<hours){
					maxHours = hours;
				}
				
				line2Y[i] =  hours;
				xySeriesSleep.add(i+BAR_NULL , sleep);
				xySeriesHeart.add( i+BAR_NULL, heartRecover);
				
				String dataTime = Util.formatDateTime(new Date(datetime), "MM-dd\nHH:mm");
				xTextLabels[i] = dataTime;
				
				i++;
			}
			
			// Series are re-added at positions 0 to 3 in the order the combined chart definitions
			// expect.
			chartDataset.addSeries(0,xySeriesSleep);//Bar
	        chartDataset.addSeries(1,xySeriesHeart);//Bar
			chartDataset.addSeries(line1Series);//line
			
			line2Series.clear();
			for(i = 0 ; i < line2X.length;i++){
				line2Series.add(line2X[i], line2Y[i]);
	        }
			chartDataset.addSeries(line2Series);
			
			// The right axis tops out at 16 hours, or at 24 once any record reaches 16 hours; for
			// example, a maximum of 7.5 gives 16 and 18 gives 24.
			if(maxHours<16){
				maxHours = 16;
			}
			else{
				maxHours = 24;
			}
			
			// With 10 records, xMin = 10 - 8 + 5 = 7 and the range is 7 to 15. Records sit at x 5
			// to 14, so the newest ones show first and older ones are reached by panning.
			double xMax = mCursor.getCount();
			double xMin = xMax-8+BAR_NULL;
			
			Log.i("TAG", "======xMax===="+xMax);
			
			// With two or fewer records, a fixed 0 to 8 window is used so the bars at x 5 and 6
			// are visible.
			if(xMax<=2){
				 chartRenderer.setRange(new double[]{0 , 8 , 0 ,100});
				 chartRenderer.setRange(new double[]{0 , 8 , 0 ,maxHours},1);
			}
			else{
				 chartRenderer.setRange(new double[]{xMin , 5+xMax , 0 ,100});
				 chartRenderer.setRange(new double[]{xMin , 5+xMax , 0 ,maxHours},1);
			}
            
            chartRenderer.clearXTextLabels();
            for(i = 0 ; i < xTextLabels.length;i++){
            	chartRenderer.addXTextLabel(i+BAR_NULL, xTextLabels[i]);
	        }
			
			// Panning is allowed from x 0 to ten past the record count, and up to 110 on the y
			// axis.
			chartRenderer.setPanLimits(new double[]{0,10+xMax,0,110});
			mCursor.close();
			
		}else{
			
			// No cursor: the cleared bar series are re-added empty, while the two line series keep
			// their current points.
			chartDataset.addSeries(xySeriesSleep);//Bar
	        chartDataset.addSeries(xySeriesHeart);//Bar
	        
			chartDataset.addSeries(line1Series);//line
			
			chartDataset.addSeries(line2Series);
		}
		
		// The dataset was changed in place, so the view must redraw to show it.
		mChartView.repaint();
		mChartView.invalidate();
	}

}
