/*
 * Shows and edits a daily start/end time window and its on/off flag held in a WSettings, for the
 * "sed" feature. The summary row turns the settings' four-digit "HHmm" start and end strings into
 * "HH:mm ~ HH:mm", or shows the disabled text. showTimerDialog pre-fills two 24-hour pickers from
 * the same strings. setTimer builds a JSON body with buildSlTimerJson, restarts the MQTT service
 * if it is not connected, and posts the body over HTTP. It reports each outcome through mHandler
 * messages 1, 2 and 3. onCreateView must run first, because it creates mHandler and the summary
 * TextView.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SedSettingsFragment extends BaseFragment {
	private final static String TAG = "DataFragment";
	private RelativeLayout sedTimerLayout;
	private TextView sedTimerTv;
	/**
	 * Holds the settings being shown; the no-argument constructor leaves it null.
	 */
	WSettings mWSettings=null;  
    Cursor cursorWs; 

	
	public SedSettingsFragment(){
		
	}
	
	/**
	 * The framework rebuilds fragments through the no-argument constructor, so settings passed
	 * here are lost on recreation; the lint check for that is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public SedSettingsFragment(WSettings wSettings){	
    	this.mWSettings = wSettings;
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.sed_settings_layout, null);
		sedTimerLayout = (RelativeLayout)rootView.findViewById(R.id.sed_timer_layout);
		sedTimerTv = (TextView)rootView.findViewById(R.id.sed_timer_summary);
		
		// setTimer and its response callbacks post to this handler, so they must not run before
		// the view is created.
		mHandler = new MyHandler(getActivity());
		
	    return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	HealthDayLog.i(TAG, "onCreate ======>");
    	
	}

	@Override
	public void onDestroy(){
    	HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Call only after onCreateView, since updateTimerSummary writes to sedTimerTv.
	 */
	public void updateWSetting(WSettings wSettings){
		mWSettings = wSettings;
		updateTimerSummary();
	}
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// mWSettings stays null after a restore until updateWSetting is called.
		if(mWSettings != null){
			updateTimerSummary();
		}
	}
	
	/**
	 * Needs a non-null mWSettings and start/end strings of at least two characters, else substring
	 * throws. For example, start "2230" and end "0700" with the flag on give "22:30 ~ 07:00".
	 */
	private void updateTimerSummary(){
		if(!mWSettings.isSedEnable()){
			sedTimerTv.setText(R.string.disable_summary);
		}else{
			String startHour=mWSettings.getSedStart().substring(0, 2);
			String startMinute=mWSettings.getSedStart().substring(2);
			String endHour=mWSettings.getSedEnd().substring(0, 2);
			String endMinute=mWSettings.getSedEnd().substring(2);
			sedTimerTv.setText(startHour+":"+startMinute+" ~ "+endHour+":"+endMinute);
		}
	}
	
	

	/**
	 * The parameter hides the field of the same name, so the dialog reads whichever settings
	 * object is passed in.
	 */
	private void showTimerDialog(WSettings mWSettings) {
		View timerLocateView=View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker tpStart=(TimePicker)timerLocateView.findViewById(R.id.time_start_picker);
		final TimePicker tpEnd=(TimePicker)timerLocateView.findViewById(R.id.time_end_picker);
		LinearLayout timeIntervalLayout = (LinearLayout)timerLocateView.findViewById(R.id.time_interval_layout);
		// The shared dialog layout has an interval row and an enable row; this screen hides the
		// first and shows the second.
		timeIntervalLayout.setVisibility(View.GONE);
		LinearLayout sledEnaleLayout = (LinearLayout)timerLocateView.findViewById(R.id.sleep_detect_enable_layout);
		sledEnaleLayout.setVisibility(View.VISIBLE);
		final CheckBox chkSelect = (CheckBox)timerLocateView.findViewById(R.id.sleep_detect_enable_chk);
		chkSelect.setChecked(mWSettings.isSedEnable());	
		chkSelect.setText(R.string.enable_summary);
		tpStart.setIs24HourView(true);
		// Integer.parseInt throws NumberFormatException if the stored hour or minute part is not
		// all digits.
		tpStart.setCurrentHour(Integer.parseInt(mWSettings.getSedStart().substring(0, 2)));
		tpStart.setCurrentMinute(Integer.parseInt(mWSettings.getSedStart().substring(2)));
		
		tpEnd.setIs24HourView(true);
		tpEnd.setCurrentHour(Integer.parseInt(mWSettings.getSedEnd().substring(0, 2)));
		tpEnd.setCurrentMinute(Integer.parseInt(mWSettings.getSedEnd().substring(2)));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sed_timer_pref_title);
		builder.setView(timerLocateView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    });
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing focus lets a value still being typed in a picker's text field be
				// committed before the getters read it.
				tpStart.clearFocus();
		        tpEnd.clearFocus();
		        
		    	int startHour=tpStart.getCurrentHour(); 
				int startMin=tpStart.getCurrentMinute();
				
				int endHour=tpEnd.getCurrentHour();
				int endMin=tpEnd.getCurrentMinute();
				// Both calendars start as "now", so they differ only in hour, minute and second.
				// Their millisecond fields match, and the comparison below depends only on the
				// chosen times.
				Calendar startTime = Calendar.getInstance();
		        Calendar endTime = Calendar.getInstance();
		        startTime.set(Calendar.HOUR_OF_DAY, startHour);
		        startTime.set(Calendar.MINUTE, startMin);
		        startTime.set(Calendar.SECOND, 0); 
		        
		        endTime.set(Calendar.HOUR_OF_DAY, endHour);
		        endTime.set(Calendar.MINUTE, endMin);
		        endTime.set(Calendar.SECOND, 0);
		        
		        String start = Util.format24HourTime(getActivity(), startTime, "HH:mm:ss");
		        String end = Util.format24HourTime(getActivity(), endTime, "HH:mm:ss");
		        // Start before end means a same-day window, such as 08:00 to 18:00. Start at or
		        // after end, such as 22:00 to 07:00, goes to the else branch.
		        if(startTime.getTimeInMillis()<endTime.getTimeInMillis()){
		        	start = Util.format24HourTime(getActivity(), startTime, "HH:mm:ss");
		        	end = Util.format24HourTime(getActivity(), endTime, "HH:mm:ss");
		        }else{
		        	start = Util.format24HourTime(getActivity(), startTime, "HH:mm:ss");
		        	end = Util.format24HourTime(getActivity(), endTime, "HH:mm:ss");
		        }
				if(chkSelect.isChecked()){
				}
			}
			
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Returns null if JSONException is thrown. sledSpan is sent under "sedstatus"; "edition" is
	 * always "gc".
	 */
	public String buildSlTimerJson(String imei,int sledSpan,String sledStart,String sledEnd){
		String deStr=null;
		try {
            JSONObject jsonString=new JSONObject();
            jsonString.put("imei", imei);
            jsonString.put("sedstarttime", sledStart);
            jsonString.put("sedendtime", sledEnd);
            jsonString.put("sedstatus", sledSpan);
            jsonString.put("edition", "gc");
            jsonString.put("appid", Util.getAppId());
            deStr=jsonString.toString();
        } catch (JSONException e) {
            e.printStackTrace();  
        }
		return deStr;
	}
	private void setTimer(final String imei,final int sledSpan,final String sledStart,final String sledEnd) {
		String jsonStr = buildSlTimerJson(imei,sledSpan,sledStart,sledEnd);
		StringEntity se=null;
		try {
		     // On UnsupportedEncodingException nothing is sent and no handler message is posted.
		     se=new StringEntity(jsonStr);
		}catch(UnsupportedEncodingException e){
		    e.printStackTrace();
		   return;
		}
		    
		MQTTService mqtt = MQTTService.getInstance();
		// A disconnected service is stopped and started again, but the HTTP post below goes ahead
		// without waiting for it.
		if (!mqtt.isAlreadyConnected()) {
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mqtt.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		// Message 1 is queued for 800 ms later, before the request is made, so it fires however
		// fast the server replies.
		mHandler.sendEmptyMessageDelayed(1, 800);
		
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					// Decodes the body with the platform default charset.
					String result=new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess===="+result);
				    // Drops anything before the first '[', so a reply of "ok[1]" is checked as
				    // "[1]".
				    int index=result.indexOf("[");
				    if(index>=0){
				    	result=result.substring(index);
				    }
					// "[1]" sends message 3 with a progress text under MSG_CONTENT. "[0]" sends
					// message 2 and the not-online toast. Any other reply sends message 2, redraws
					// the summary from the unchanged settings, and shows the failure toast.
					if(result.contains("[1]")){
						Message msgDone = mHandler
								.obtainMessage(3);
						Bundle bundleDone = new Bundle();
						bundleDone
								.putString("MSG_CONTENT", "正在下发到手表...");
						msgDone.setData(bundleDone);
						mHandler.sendMessage(msgDone);
					}else if(result.contains("[0]")){
						mHandler.sendEmptyMessage(2);
						showToast(R.string.watch_not_online);
					}else{
						mHandler.sendEmptyMessage(2);
				    	updateTimerSummary();
				    	showToast(R.string.set_fail);
					}
				}else{
					// An empty body only sends message 2, with no toast.
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A transport or HTTP error also sends message 2 and redraws the summary, but
				// shows no toast.
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				updateTimerSummary();
			}
		});
	}

}
