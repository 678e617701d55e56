/*
 * Shows one device's sleep records as a combined chart, with two bar series from the deep and
 * quiet columns and a line of sleep duration in hours on a second Y axis, plus a text summary of
 * the first record above it. onCreateView builds the renderer and dataset once, registers a
 * content observer on the sleep table and selects the month tab, whose listener fills the date
 * picker. updateFocusItem reads the summary, moves startDateTime to the day of the last cursor
 * row, rebuilds the picker when that day changes, and then calls updateChart. Picking a date
 * stores it in mUsedate and also calls updateChart, which refills the shared series from one month
 * of rows starting at that date. Data changes reach updateFocusItem through a handler message
 * delayed by one second.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvitix.custom.view.CenterDatePicker;
import com.fenvitix.custom.view.CenterDatePickerView;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.SleepListActivity;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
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

public class SlChartFragment extends Fragment{
    private static final String TAG = "SlChartFragment";

    /**
     * Tab kinds passed to updateDatePickerList; they select daily, monthly or yearly steps for the
     * picker entries.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    /**
     * What code of the message posted by mDataObserver and handled by mHandler.
     */
    private static final int DATA_ONCHANGE = 1;
    /**
     * BAR_SIZE is the bar width given to setBarWidth. BAR_NULL is the x offset of the first
     * record, so record z is drawn at x = z + 5 and its label sits at the same x.
     */
    private static final int BAR_SIZE = 30;
    private static final int BAR_NULL = 5;
    
    /**
     * Device id read from the DEV_DID argument (0 if absent); it filters every sleep query and is
     * forwarded to the list screen.
     */
    int mDid;
    LinearLayout mLinearLayout;
    TextView syncDateTxt,valueTxt;   
    TextView mListBtn,mShareBtn;
    GraphicalView mChartView;
    RadioGroup radioGroup;
    CenterDatePickerView mDatePicker;
    List<CenterDatePicker> centerDateList;
    List<String> spnList;
    /**
     * Start of the period the chart shows; it is set to now on creation and replaced by the picked
     * date, and updateChart reads one month from it.
     */
    Date mUsedate;
    
    private XYMultipleSeriesDataset chartDataset; 
    private XYMultipleSeriesRenderer chartRenderer;
    XYSeriesRenderer line1XYSeriesRenderer,line2XYSeriesRenderer;
    /**
     * Bar series that updateChart fills from the deep and quiet columns; they are cleared and
     * reused on every refresh, not recreated.
     */
    XYSeries xySeriesSleep,xySeriesHeart;
    Cursor mCursor;
    
    XYSeriesRenderer sleepRenderer,heartRenderer;
    
    /**
     * One-point starting data for the two line series, read only in onCreateView.
     */
    double[] dataLine1X;
    double[] dataLine1Y;
    double[] dataLine2X;
    double[] dataLine2Y;
    /**
     * line1Series keeps its single starting point; line2Series (scale 1, the right-hand axis) is
     * refilled with the hours of sleep of each record.
     */
    XYSeries line1Series;
    XYSeries line2Series;
    /**
     * Unit factors for turning a duration in milliseconds into hours, minutes and days.
     */
    final int millisUnit = 1000;
    final int timeUnit = 60;
    final int dayOfHoursUnit = 24;
    /**
     * Midnight of the day of the last row in the summary cursor, or 0 when there is none; it
     * bounds how far back the picker lists reach.
     */
    long startDateTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
        // getArguments must return a bundle here; the int under DEV_DID selects the device.
        Bundle args = getArguments();
        mDid = args.getInt("DEV_DID", 0);
        View rootView = inflater.inflate(R.layout.fragment_chart_sl, null);
        mUsedate = new Date();
       
        mLinearLayout = (LinearLayout)rootView.findViewById(R.id.health_data_layout); 
        syncDateTxt = (TextView)rootView.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView)rootView.findViewById(R.id.health_data_item_data);
        
        mListBtn = (TextView)rootView.findViewById(R.id.list_menu);
        // Opens the list screen for the same device.
        mListBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SleepListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });
        
        mShareBtn = (TextView)rootView.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showShareConfirm();     
            }            
        });
        
        mDatePicker = (CenterDatePickerView)rootView.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        
        // Each picker state stores the picked date and redraws; the chart query always spans one
        // month from that date.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {         
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                if(centerDatePicker.getState() == CenterDatePicker.State.DAY){                    
                    mUsedate = centerDatePicker.mDate;  
                    updateChart();
                }else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH){  
                    mUsedate = centerDatePicker.mDate;
                    updateChart();
                }else if(centerDatePicker.getState() == CenterDatePicker.State.YEAR){  
                    mUsedate = centerDatePicker.mDate;
                    updateChart();
                }
            }
        });
        
        radioGroup = (RadioGroup)rootView.findViewById(R.id.rg_tab);
        // Switching tabs only rebuilds the picker entries; the chart is redrawn when a date is
        // then selected.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {            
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
                default:
                    break;
                }
            }
        });      
        
        // Two Y scales: scale 0 for the bars and line1Series, and scale 1 for the hours line drawn
        // against the right-hand axis.
        chartRenderer = new XYMultipleSeriesRenderer(2);
        chartRenderer.setAxisTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setChartTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLabelsTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLegendTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setPointSize(5f);
        // Margins are top, left, bottom, right; the side and bottom values scale with the text
        // size so the labels fit.
        int[] margins = new int[] {10,Util.sp2px(getActivity(), 15),Util.sp2px(getActivity(), 25),Util.sp2px(getActivity(), 15) };
        chartRenderer.setMargins(margins);      
        line1XYSeriesRenderer = new XYSeriesRenderer();
        line1XYSeriesRenderer.setColor(Color.BLUE);
        line1XYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
        line1XYSeriesRenderer.setLineWidth(3);
        line1XYSeriesRenderer.setShowLegendItem(false);
        
        line2XYSeriesRenderer = new XYSeriesRenderer();
        line2XYSeriesRenderer.setColor(Color.argb(250, 0, 110, 250));
        line2XYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        line2XYSeriesRenderer.setLineWidth(3);  
        
        // These two renderers take indexes 0 and 1 first; the two addSeriesRenderer(0, ...) calls
        // below push them to 2 and 3.
        chartRenderer.addSeriesRenderer(line1XYSeriesRenderer);
        chartRenderer.addSeriesRenderer(line2XYSeriesRenderer);     
        
        chartRenderer.setXTitle(getString(R.string.chart_x_title_times_sleep));
        chartRenderer.setYTitle(getString(R.string.sl_chart_sleep_heart));
        
        chartRenderer.setLabelsColor(Color.DKGRAY);
        chartRenderer.setMarginsColor(Color.WHITE);
        chartRenderer.setBackgroundColor(Color.WHITE);
        chartRenderer.setApplyBackgroundColor(true);  
        
        chartRenderer.setAxesColor(Color.LTGRAY);
        // color of the labels on the X and Y axes
        chartRenderer.setXLabelsColor(Color.BLACK);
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
        // Starting pan limits; updateChart widens the x limit to the number of records plus 10.
        chartRenderer.setPanLimits(new double[]{0,32,0,110});
        chartRenderer.setPanEnabled(true); 
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        // Scale 1 labels take the same colour as line2XYSeriesRenderer, which ends up at index 3
        // and draws the hours line.
        chartRenderer.setYLabelsColor(1, Color.argb(250, 0, 110, 250));
        
        chartRenderer.setYTitle("Hours", 1);
        chartRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        

        chartRenderer.setBarSpacing(0.5);
        sleepRenderer = new XYSeriesRenderer();
        sleepRenderer.setColor(0xff00c0ff);
        sleepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        sleepRenderer.setDisplayChartValues(true);
        sleepRenderer.setChartValuesTextSize(20);
        sleepRenderer.setChartValuesSpacing(5f);
        // Inserted at index 0, then pushed to 1 when heartRenderer is inserted at 0 below, so the
        // final renderer order is heart, sleep, line1, line2.
        chartRenderer.addSeriesRenderer(0, sleepRenderer);
        
        heartRenderer = new XYSeriesRenderer();
        heartRenderer.setColor(0xff3caf3c);
        heartRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        heartRenderer.setDisplayChartValues(true);
        heartRenderer.setChartValuesTextSize(20);
        heartRenderer.setChartValuesSpacing(5f);
        chartRenderer.addSeriesRenderer(0, heartRenderer);
        
        chartDataset = new XYMultipleSeriesDataset();
        xySeriesSleep = new XYSeries(getString(R.string.chart_deep_sleep));
        // Each bar series starts with one zero point at x = 1, so the chart has data before the
        // first query.
        xySeriesSleep.add(1, 0);
        xySeriesHeart= new XYSeries(getString(R.string.chart_quiet_sleep));
        xySeriesHeart.add(1, 0);
        
        chartDataset.addSeries(0,xySeriesSleep);
        chartDataset.addSeries(1, xySeriesHeart);
        
        dataLine1X = new double[] {1};
        // The starting y lies far above every y range the code sets, so this point falls outside
        // the drawn area.
        dataLine1Y = new double[] {Double.MAX_VALUE};
        line1Series = new XYSeries("line1",0);
        for(int i = 0;i<dataLine1X.length;i++)
        {
            line1Series.add(dataLine1X[i], dataLine1Y[i]);
        }
        chartDataset.addSeries(line1Series);
        
        dataLine2X = new double[] {1};
        dataLine2Y = new double[] {Double.MAX_VALUE};
        // Scale 1 places this line on the second Y axis, titled Hours.
        line2Series = new XYSeries(getString(R.string.chart_x_title_hours),1);
        for(int i = 0;i<dataLine2X.length;i++)
        {
            line2Series.add(dataLine2X[i], dataLine2Y[i]);
        }
        chartDataset.addSeries(line2Series);
        // Chart type per dataset index: series 0 and 1 as grouped bars, and 2 and 3 as separate
        // lines. updateChart must keep adding series in this same order.
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[] {      
                new CombinedXYChart.XYCombinedChartDef("Bar", 0, 1),
                new CombinedXYChart.XYCombinedChartDef("Line", 2),
                new CombinedXYChart.XYCombinedChartDef("Line", 3)
        };
        chartRenderer.setBarWidth(BAR_SIZE);
        mChartView = ChartFactory.getCombinedXYChartView(getActivity(), chartDataset, chartRenderer, types);
        mLinearLayout.addView(mChartView);  
        // Unregistering first means a recreated view does not leave two registrations of the same
        // observer.
        unRegistObserver();
        registObserver();
        // Runs before the tab check below. If no tab is checked yet, its picker rebuild finds no
        // matching id and does nothing, and the check then fires the listener that builds the
        // month list using the startDateTime just read.
        updateFocusItem();
        radioGroup.check(R.id.month_view);
        return rootView;
    }
    /**
     * Rebuilds the picker entries for a tab, from the current period back to the one containing
     * startDateTime, oldest first. Each loop inserts at index 0 while stepping back, and stops
     * once an entry is at or before startDateTime, or after 1000 days, 60 months or 5 years.
     * Example: monthly, today in March, startDateTime on January 10 gives March 1, then February
     * 1, then January 1, which is not after January 10, so the loop stops and the list reads
     * January, February, March. With startDateTime 0 only the current period is listed.
     */
    public void updateDatePickerList(int type)
    {
        centerDateList.clear();
        Calendar cal=Calendar.getInstance();
        // Truncating to midnight lets daily entries compare equal to startDateTime, which is also
        // a midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);  
        cal.set(Calendar.MINUTE, 0);  
        cal.set(Calendar.SECOND, 0);  
        cal.set(Calendar.MILLISECOND, 0);  
        switch (type) {
        case DAY_TYPE:
            if(startDateTime != 0){
                for (int i = 0; i < 1000; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
                    if(cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.DATE,-1);
                }
            }else{
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
            }    
            mDatePicker.setData(centerDateList);
            break;
        case MONTH_TYPE:
            // Monthly entries are the first day of each month.
            cal.set(Calendar.DATE, 1);
            if(startDateTime != 0){
                for (int i = 0; i < 60; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
                    if(cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.MONTH,-1);
                }
            }else{
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
            }
            mDatePicker.setData(centerDateList);
            break;
        case YEAR_TYPE:
            // Yearly entries are January 1.
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.MONTH, 0);
            if(startDateTime != 0){
                for (int i = 0; i < 5; i++) {
                    centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
                    if(cal.getTimeInMillis() <= startDateTime)
                        break;
                    cal.add(Calendar.YEAR,-1);
                }
            }else{
                centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
            }
            mDatePicker.setData(centerDateList);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Adds one series per title with the given scale. xValues and yValues need one array per
     * title, and each y array must be at least as long as its x array.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
            List<double[]> xValues, List<double[]> yValues, int scale) {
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
    
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(
                HealthSettings.Sleep.CONTENT_URI, true, mDataObserver);
    }

    public void unRegistObserver() {
        getActivity().getContentResolver()
                .unregisterContentObserver(mDataObserver);
    }


    /**
     * Each change cancels the pending message and posts a new one a second later, so a burst of
     * updates causes a single refresh.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }
    };

    /**
     * Runs updateFocusItem when the delayed message arrives.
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
     * Refreshes the summary text and the picker bounds from this device's sleep rows, then redraws
     * the chart. The first cursor row feeds the summary, and the last row's date sets
     * startDateTime. It returns early when the fragment is not attached, because getString and the
     * views need an activity.
     */
    public void updateFocusItem() {
        if (getActivity() == null || !isAdded())
            return;
        String mDataFormate = getString(R.string.sleep_quality_uint);
        Calendar cal = Calendar.getInstance();
        // Rows for this device whose type is above 0.
        final String selection = "did=" + mDid + " and type>0";
        Cursor cursor = HealthControl.getInstance().getDataByURI(selection,
                HealthSettings.Sleep.CONTENT_URI);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(cursor.getColumnIndex("deep"));
                int value1 = cursor.getInt(cursor.getColumnIndex("quiet"));
                long mSyncDate = cursor.getLong(cursor.getColumnIndex("datetime"));
                String statrTime = cursor.getString(cursor.getColumnIndex("start"));
                int hour=0,min=0;
                // start time is stored as "HHmm"
                if(statrTime != null && statrTime.length() == 4)
                {                    
                    // Example: start "2315" gives hour 23 and minute 15, applied to the record's
                    // own date so the label shows when sleep began. Both halves must be digits, or
                    // parseInt throws.
                    hour = Integer.parseInt(statrTime.substring(0,2));
                    min = Integer.parseInt(statrTime.substring(2));
                    cal.clear();
                    cal.setTimeInMillis(mSyncDate);
                    cal.set(Calendar.HOUR_OF_DAY,hour);
                    cal.set(Calendar.MINUTE,min);
                    cal.clear(Calendar.SECOND);
                    mSyncDate = cal.getTimeInMillis();
                }
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                // Example: a duration of 95,400,000 ms is 1590 minutes, giving hours 26 and min1
                // 30. days then becomes 1 and hours 2, so the text gets the one-day string, the
                // hours string for 2 and the minutes string for 30.
                long hours = (duration / (60L * millisUnit) / timeUnit);
                long min1= duration / (60L * millisUnit) % timeUnit;
                long days = hours / dayOfHoursUnit;
                hours = hours % dayOfHoursUnit;
                Log.i("MIN", "======min=days=" + days + ", ==hours="+hours +", ==minutes==" + min1 );
                String daySeq = "";
                // A zero part is left out, a count of one uses the singular string, and larger
                // counts use the plural format with the number.
                if(days == 0){
                    daySeq = "";
                }else if(days == 1){
                    daySeq = getString(R.string.day);
                }else{
                    daySeq = getString(R.string.days,Long.toString(days));
                }
                String minSeq = "";
                if(min1 == 0){
                    minSeq = "";
                }else if(min1 == 1){
                    minSeq = getString(R.string.minute);
                }else{
                    minSeq = getString(R.string.minutes,Long.toString(min1));
                }
                String hourSeq = "";
                if(hours == 0){
                    hourSeq = "";
                }else if(hours == 1){
                    hourSeq = getString(R.string.hour);
                }else{
                    hourSeq = getString(R.string.hours,Long.toString(hours));
                }
                // The summary line shows the adjusted start time followed by the day, hour and
                // minute parts.
                String dataTime = Util.formatDateTime(getActivity(), mSyncDate, "  ");
                valueTxt.setText(String.format(mDataFormate,value1));  
                syncDateTxt.setText(dataTime +" "+ daySeq + hourSeq + minSeq);              
            } else {
                // No rows: show the no-value text and today's date.
                valueTxt.setText(R.string.item_no_value);               
                syncDateTxt.setText(Util.formatDate(getActivity(), (new Date()).getTime()));
            }
            // The last row's date, truncated to midnight, becomes the earliest point the picker
            // reaches; a row with datetime 0 falls back to today.
            if(cursor.moveToLast())
            {
                long mSyncDate = cursor.getLong(cursor.getColumnIndex("datetime"));
                cal=Calendar.getInstance();
                if (mSyncDate != 0)
                    cal.setTimeInMillis(mSyncDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The picker is rebuilt only when that day moves, so a refresh with no new history
                // keeps the current entry list.
                if(cal.getTimeInMillis() != startDateTime)
                {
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
                    default:
                        break;
                    }
                }
            }
            else
            {
                // No rows: reset the bound and rebuild the picker once, so it lists only the
                // current period.
                if(startDateTime != 0)
                {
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
                    default:
                        break;
                    }
                }
                else
                {
                    startDateTime = 0;
                }
            }
            // The cursor is closed only when non-null; updateChart runs either way.
            cursor.close();
        }
        updateChart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        HealthDayLog.i(TAG, "onCreate ======>");
    }  
   
    @Override
    public void onResume() {
        // Refreshes the data each time the fragment resumes; on first show this runs after
        // onCreateView has already done so.
        updateFocusItem();
        super.onResume();        
    }
    
    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        // Stops the observer registered in onCreateView.
        unRegistObserver();
    }
    
    private void showShareConfirm(){
        // Captures the chart as currently drawn; the same bitmap is previewed in the dialog and,
        // on OK, saved and shared.
        final Bitmap bitmap = mChartView.toBitmap();           
        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.health_share_image); 
        imageView.setImageBitmap(bitmap);
         AlertDialog.Builder builder = new AlertDialog.Builder(
                 getActivity());
         builder.setTitle(R.string.share_file);
         builder.setPositiveButton(android.R.string.ok,
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // When saveImage returns null, nothing is shared.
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
    
    private void shareFile(File file) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.SEND");
        localIntent.setType("image/*");
        Uri localUri = Uri.fromFile(file);
        localIntent.putExtra("android.intent.extra.STREAM", localUri);
        try {
            startActivity(Intent.createChooser(localIntent,
                    getString(R.string.send_file)));
        } catch (ActivityNotFoundException e) {
            HealthDayLog.e(TAG, "Cannot find any activity", e);
        }
    }
    
    /**
     * Redraws the chart from this device's rows between mUsedate and one month later, whatever tab
     * is active. Each row becomes two bars at x = index + 5 and one point of hours on line2Series,
     * with a two-line date label at the same x. The shared series are cleared and re-added in the
     * order the chart type table expects.
     */
    private void updateChart()
    {         
        Calendar cal=Calendar.getInstance();
        cal.setTime(mUsedate);
        
        long fromDate = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 1);
        long toDate = cal.getTimeInMillis(); 
        mCursor = HealthControl.getInstance().getDataByURI(mDid,fromDate,toDate,HealthSettings.Sleep.CONTENT_URI);
        int i = 0,z=0;
        double value = 0;
        double maxVule=0;
        // Dataset, series and labels are emptied before refilling so old points and labels do not
        // mix with new ones.
        chartDataset.clear();
        xySeriesSleep.clear();
        xySeriesHeart.clear();
        chartRenderer.clearXTextLabels();
        
        if(mCursor != null)
        {
            int curSize = mCursor.getCount();
            double[] dataLine1X = new double[1];
            double[] dataLine1Y = new double[1];
            dataLine1X[0] = BAR_NULL;
            dataLine1Y[0] = Double.MAX_VALUE; 
            double[] dataLine2X = new double[curSize];
            double[] dataLine2Y = new double[curSize];
            for(i = 0;i<curSize;i++)
            {
                // Line x positions match the bar positions, index plus BAR_NULL.
                dataLine2X[i] = i + BAR_NULL;
            }
            double[] dataLine3X = new double[1];
            double[] dataLine3Y = new double[1];
            dataLine3X[0] = 5.5;
            dataLine3Y[0] = 16; 
            String time = "";
            String[] xTextLabels = new String[curSize];
            while(mCursor.moveToNext())
            {
                final int sleepValue = mCursor.getInt(mCursor.getColumnIndex("deep"));
                final int heartValue = mCursor.getInt(mCursor.getColumnIndex("quiet"));
                long mSyncDate = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                final String statrTime = mCursor.getString(mCursor.getColumnIndex("start"));
                int hour=0,min=0;
                if(statrTime != null && statrTime.length() == 4)
                {                    
                    hour = Integer.parseInt(statrTime.substring(0,2));
                    min = Integer.parseInt(statrTime.substring(2));
                    cal.clear();
                    cal.setTimeInMillis(mSyncDate);
                    cal.set(Calendar.HOUR_OF_DAY,hour);
                    cal.set(Calendar.MINUTE,min);
                    cal.clear(Calendar.SECOND);
                    mSyncDate = cal.getTimeInMillis();
                }
                
                long duration = mCursor.getLong(mCursor.getColumnIndex("duration"));
                // Milliseconds to hours: 27,000,000 ms gives 7.5.
                value = duration / (60d * millisUnit * timeUnit);
                if(maxVule < value)
                    maxVule = value;                                
                dataLine2Y[z] = value;
                xySeriesSleep.add(z+BAR_NULL, sleepValue);
                xySeriesHeart.add(z+BAR_NULL, heartValue);
                // The label puts month-day over hour:minute on two lines.
                time = Util.formatDateTime(new Date(mSyncDate), "MM-dd\nHH:mm");  
                xTextLabels[z] = time;
                z++;
            }
           
            // Re-added at indexes 0 to 3 to match the chart type table built in onCreateView.
            chartDataset.addSeries(0,xySeriesSleep);
            chartDataset.addSeries(1, xySeriesHeart);
            chartDataset.addSeries(line1Series);
            line2Series.clear();
            for(i = 0;i<dataLine2X.length;i++)
            {
                line2Series.add(dataLine2X[i], dataLine2Y[i]);
            }
            
            chartDataset.addSeries(line2Series);
            // The hours axis tops out at 16 when every record is under 16 hours, else at 24; a 9.5
            // h maximum gives 16 and an 18 h maximum gives 24.
            if(maxVule < 16)
                maxVule = 16;
            else
                maxVule = 24;
            double xMax = mCursor.getCount(),xMin;
            // Window of eight slots ending 5 past the record count: with 10 rows, xMin is 7 and
            // the range 7 to 15 shows the records at indexes 2 to 9, drawn at x 7 to 14. With 2
            // rows or fewer a fixed range of 0 to 8 is used.
            xMin = xMax - 8 + 5; 
            Log.i("TAG", "======xMax====" + xMax);
            if(xMax <= 2.0)
            {                
                chartRenderer.setRange(new double[]{0d, 8d, 0d, 110d});
                chartRenderer.setRange(new double[]{0, 8d, 0, maxVule},1);
            }else{                
                chartRenderer.setRange(new double[]{xMin, xMax + 5, 0d, 110d});
                chartRenderer.setRange(new double[]{xMin, xMax + 5, 0, maxVule},1);
            }
            chartRenderer.clearXTextLabels();
            for(i =0;i<xTextLabels.length;i++)
            {
                chartRenderer.addXTextLabel(i + BAR_NULL, xTextLabels[i]);
            }
            // Panning is limited to x from 0 to the record count plus 10, and y up to 120.
            chartRenderer.setPanLimits(new double[]{0d, xMax + 10, 0d, 120d});
            mCursor.close();
        }
        else
        {
            // With no cursor, the cleared bar series are re-added empty and the line series keep
            // their points.
            chartDataset.addSeries(xySeriesSleep);
            chartDataset.addSeries(xySeriesHeart);
            chartDataset.addSeries(line1Series);
            chartDataset.addSeries(line2Series);
        }
        
        // repaint redraws the chart from the updated dataset and renderer.
        mChartView.repaint();
        mChartView.invalidate();
    }
}
