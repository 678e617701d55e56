/*
 * Shows and edits the sleep-detection time window and its enabled flag held in a WSettings. It
 * reads the settings' "HHmm" sleep start and end strings for a "HH:mm ~ HH:mm" summary and for two
 * 24-hour pickers in a dialog. setSlTimer serializes the window with buildSlTimerJson, makes sure
 * the MQTT service is running, and posts the JSON over HTTP. Outcomes go to mHandler as messages
 * 1, 2 and 3. onCreateView must run first to create mHandler and slTimerTv.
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

public class SlSettingsFragment extends BaseFragment {
	private final static String TAG = "SlSettingsFragment";
	private RelativeLayout slTimerLayout;
	private TextView slTimerTv;
	/**
	 * Null when the no-argument constructor was used.
	 */
	WSettings mWSettings=null;  
    Cursor cursorWs; 

	
	public SlSettingsFragment(){
		
	}
	
	/**
	 * Settings handed over here are not kept when the framework recreates the fragment through the
	 * no-argument constructor.
	 */
	@SuppressLint("ValidFragment")
	public SlSettingsFragment(WSettings wSettings){	
    	this.mWSettings = wSettings;
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.sl_settings_layout, null);
		slTimerLayout = (RelativeLayout)rootView.findViewById(R.id.sl_timer_layout);
		slTimerTv = (TextView)rootView.findViewById(R.id.sl_timer_summary);
		
		// The network callbacks in setSlTimer post to this handler, so it has to exist before any
		// request.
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
	 * Call only once the view exists, because updateSlTimerSummary writes to slTimerTv.
	 */
	public void updateWSetting(WSettings wSettings){
		mWSettings = wSettings;
		updateSlTimerSummary();
	}
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// mWSettings stays null after a restore until updateWSetting is called.
		if(mWSettings != null){
			updateSlTimerSummary();
		}
	}
	
	/**
	 * Throws if mWSettings is null or a sleep time string is shorter than two characters. For
	 * example, "2300" and "0630" with sleep enabled render as "23:00 ~ 06:30".
	 */
	private void updateSlTimerSummary(){
		if(!mWSettings.isSleepEnable()){
			slTimerTv.setText(R.string.disable_summary);
		}else{
			String startHour=mWSettings.getSleepStart().substring(0, 2);
			String startMinute=mWSettings.getSleepStart().substring(2);
			String endHour=mWSettings.getSleepEnd().substring(0, 2);
			String endMinute=mWSettings.getSleepEnd().substring(2);
			slTimerTv.setText(startHour+":"+startMinute+" ~ "+endHour+":"+endMinute);
		}
	}
	
	

	/**
	 * Reads sleep fields from the passed settings, which hide the field. The checkbox keeps the
	 * text from the layout, because no text is set here.
	 */
	private void showTimerDialog(WSettings mWSettings) {
		View timerLocateView=View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker tpStart=(TimePicker)timerLocateView.findViewById(R.id.time_start_picker);
		final TimePicker tpEnd=(TimePicker)timerLocateView.findViewById(R.id.time_end_picker);
		LinearLayout timeIntervalLayout = (LinearLayout)timerLocateView.findViewById(R.id.time_interval_layout);
		timeIntervalLayout.setVisibility(View.GONE);
		LinearLayout sledEnaleLayout = (LinearLayout)timerLocateView.findViewById(R.id.sleep_detect_enable_layout);
		sledEnaleLayout.setVisibility(View.VISIBLE);
		final CheckBox chkSelect = (CheckBox)timerLocateView.findViewById(R.id.sleep_detect_enable_chk);
		chkSelect.setChecked(mWSettings.isSleepEnable());	
		tpStart.setIs24HourView(true);
		// Parsing fails with NumberFormatException on non-digit hour or minute characters.
		tpStart.setCurrentHour(Integer.parseInt(mWSettings.getSleepStart().substring(0, 2)));
		tpStart.setCurrentMinute(Integer.parseInt(mWSettings.getSleepStart().substring(2)));
		
		tpEnd.setIs24HourView(true);
		tpEnd.setCurrentHour(Integer.parseInt(mWSettings.getSleepEnd().substring(0, 2)));
		tpEnd.setCurrentMinute(Integer.parseInt(mWSettings.getSleepEnd().substring(2)));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sleep_detect_timer_pref_title);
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
				// Clearing focus commits any half-typed picker entry before the values are read.
				tpStart.clearFocus();
		        tpEnd.clearFocus();
		        
		    	int startHour=tpStart.getCurrentHour(); 
				int startMin=tpStart.getCurrentMinute();
				
				int endHour=tpEnd.getCurrentHour();
				int endMin=tpEnd.getCurrentMinute();
				// Both calendars are today's date at the chosen time, with seconds set to zero.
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
		        
				if(chkSelect.isChecked()){
				}
			}
			
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The sleep window uses short keys: slStart under "sls", slEnd under "sle" and slSpan under
	 * "sli". A JSONException makes the method return null.
	 */
	public String buildSlTimerJson(String imei,int slSpan,String slStart,String slEnd){
		String deStr=null;
		try {
            JSONObject jsonString=new JSONObject();
            jsonString.put("imei", imei);
            jsonString.put("sls", slStart);
            jsonString.put("sle", slEnd);
            jsonString.put("sli", slSpan);
            jsonString.put("edition", "gc");
            jsonString.put("appid", Util.getAppId());
            deStr=jsonString.toString();
        } catch (JSONException e) {
            e.printStackTrace();  
        }
		return deStr;
	}
	private void setSlTimer(final String imei,final int slSpan,final String slStart,final String slEnd) {
		String jsonStr = buildSlTimerJson(imei,slSpan,slStart,slEnd);
		StringEntity se=null;
		try {
		     // If the entity cannot be built, the method returns before touching MQTT or the
		     // network.
		     se=new StringEntity(jsonStr);
		}catch(UnsupportedEncodingException e){
		    e.printStackTrace();
		   return;
		}
		    
		MQTTService mqtt = MQTTService.getInstance();
		// The restart is fire-and-forget; the request is sent whether or not the new connection is
		// up yet.
		if (!mqtt.isAlreadyConnected()) {
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mqtt.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		// Queued ahead of the request with an 800 ms delay, independent of the response.
		mHandler.sendEmptyMessageDelayed(1, 800);
		
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String result=new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess===="+result);
				    // Everything before the first '[' is cut, so "result:[0]" is tested as "[0]".
				    int index=result.indexOf("[");
				    if(index>=0){
				    	result=result.substring(index);
				    }
					// Only a "[1]" reply sends message 3 with a MSG_CONTENT progress text. "[0]"
					// and unknown replies send message 2 with a toast, and unknown replies also
					// redraw the summary from the stored settings.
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
				    	updateSlTimerSummary();
				    	showToast(R.string.set_fail);
					}
				}else{
					// An empty reply ends with message 2 alone.
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a failed request, message 2 is sent and the summary is redrawn from the
				// unchanged settings.
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				updateSlTimerSummary();
			}
		});
	}

}
