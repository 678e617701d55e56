/*
 * Shows a watch's positioning settings and sends a timed-locate schedule to a server. The
 * WSettings given to the constructor or updateWSetting supplies two summaries, one for the fence
 * and one for locate start, end and interval. Both are redrawn on resume and on each update.
 * showTimerDialog lets the user pick times and an interval. setTimer builds a body with
 * buildTimerJson and posts it over HTTP, reporting progress through mHandler messages 1, 2 and 3,
 * and the response text decides which toast or summary redraw follows.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class PosSettingsFragment extends BaseFragment {
	
	private static final String TAG = "DataFragment";
	private RelativeLayout posFenceLayout, posTimerLayout;

	private TextView posFenceTv, posTimerTv;
	Cursor cursorWs;
 	/**
 	 * Current watch settings; null until supplied, and both summary methods read it expecting a
 	 * non-null value.
 	 */
 	WSettings mWSettings = null;
	
	public PosSettingsFragment(){   	
    }
	
    @SuppressLint("ValidFragment")
	public PosSettingsFragment(WSettings ws){
    	this.mWSettings = ws;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = inflater.inflate(R.layout.pos_settings_layout, null);
    	
        posFenceLayout = (RelativeLayout) contentView.findViewById(R.id.pos_fence_layout);
        posFenceTv = (TextView) contentView.findViewById(R.id.pos_fence_summary);
        posTimerLayout = (RelativeLayout) contentView.findViewById(R.id.pos_timer_layout);
        posTimerTv = (TextView) contentView.findViewById(R.id.pos_timer_summary);

		// Created together with the view so setTimer can post its timeout and progress messages to
		// it.
		mHandler = new MyHandler(getActivity());
        return contentView;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Replaces the settings and redraws both summaries; ws must not be null since both summaries
	 * read it directly.
	 */
	public void updateWSetting(WSettings ws){
		this.mWSettings = ws;
		updatePosTimerSummary();
		updatePosFenceSummary();
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Skips the redraw for a fragment created without settings.
		if (mWSettings != null) {
			updatePosTimerSummary();
			updatePosFenceSummary();
		}
	}
	
	private void updatePosFenceSummary(){
		// Either coordinate equal to -999.0 shows the not-set text; otherwise status 0 shows
		// disabled and any other value shows enabled.
		if(mWSettings.getPosFenceLat()==-999.0 || mWSettings.getPosFenceLng() == -999.0){
			posFenceTv.setText(R.string.not_set);			
		}else{
	    	int fenceStatus = mWSettings.getPosFenceStatus();
	    	if (fenceStatus == 0) { //disable
	    		posFenceTv.setText(R.string.disable_summary);
	    	} else {
	    		posFenceTv.setText(R.string.enable_summary);
	    	}
		}
	}
	
	private void updatePosTimerSummary(){
		// getString needs the fragment to be attached, so while detached the summary is left
		// unchanged.
		if (!isAdded()) {
			return;
		}
		// An interval of 0 shows timed locating as switched off.
		if(mWSettings.getLocateSpan()==0){
    		posTimerTv.setText(R.string.timer_start_end_close_summary);
    	}else{
    		String detectSummary = getString(R.string.timer_start_end_interval_summary);
    		// Start and end are held as "HHmm" strings: "0830" is split after two characters into
    		// "08" and "30" and shown as "08:30"; a string shorter than two characters makes
    		// substring throw.
    		String starStr1 = mWSettings.getLocateStart();
    		String s1 = starStr1.substring(0,2);
    		String s2 = starStr1.substring(2);
    		String faceSummary1 = String.format(detectSummary, s1+":"+s2,  
    				mWSettings.getLocateEnd().substring(0,2)+":"+ mWSettings.getLocateEnd().substring(2), mWSettings.getLocateSpan());
    		posTimerTv.setText(faceSummary1);
    	}
	}
	
	
	/**
	 * Seeds 24-hour start and end pickers and an interval box from ws, whose times must be "HHmm"
	 * digits because each part goes through Integer.parseInt.
	 */
	private void showTimerDialog(WSettings ws){
    	
    	View timerLocateView = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
        final TimePicker startPicker = (TimePicker) timerLocateView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) timerLocateView.findViewById(R.id.time_end_picker);
		final EditText timerEdit = (EditText) timerLocateView.findViewById(R.id.time_interval_edit);
		
		startPicker.setIs24HourView(true);
		startPicker.setCurrentHour(Integer.parseInt(ws.getLocateStart().substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(ws.getLocateStart().substring(2)));
		endPicker.setIs24HourView(true);
		endPicker.setCurrentHour(Integer.parseInt(ws.getLocateEnd().substring(0, 2)));
		endPicker.setCurrentMinute(Integer.parseInt(ws.getLocateEnd().substring(2)));
		timerEdit.setText(""+ws.getLocateSpan());
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_timer_locate_list_preference);
        builder.setView(timerLocateView);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();  
        		
        		String s = timerEdit.getEditableText().toString();
				int interval = 0;
				// An empty interval box counts as 0; non-numeric text makes parseInt throw.
				if(s.length()>0){
					interval = Integer.parseInt(s);
				}
				
				int fromHour;
				int fromMinute;
				int toHour;
				int toMinute;

				// Clearing focus commits a value still being typed into a picker, so the reads
				// below see it.
				startPicker.clearFocus();
				endPicker.clearFocus();						
				fromHour = startPicker.getCurrentHour();
				fromMinute = startPicker.getCurrentMinute();
				toHour = endPicker.getCurrentHour();
				toMinute = endPicker.getCurrentMinute();			
				
				Log.i("log", "===startHour=" + fromHour + "==startMin= " + fromMinute + "==endHour=" + toHour + "===endMin="+ toMinute);		
				
				// Both times are set on today's date with seconds zeroed before being formatted as
				// HH:mm:ss.
				Calendar startTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				startTime.set(Calendar.HOUR_OF_DAY, fromHour);
				startTime.set(Calendar.MINUTE, fromMinute);
				startTime.set(Calendar.SECOND, 0);
				endTime.set(Calendar.HOUR_OF_DAY, toHour);
				endTime.set(Calendar.MINUTE, toMinute);
				endTime.set(Calendar.SECOND, 0);

				Util.format24HourTime(getActivity(), startTime, "HH:mm:ss");
				Util.format24HourTime(getActivity(), endTime, "HH:mm:ss");	
            }
        });
        
        
		builder.create().show();
        
    }
	
    /**
     * Puts the device id under "imei", start under "los", end under "loe" and interval under
     * "loi", plus a fixed edition and the app id; returns null if any put throws.
     */
    public String buildTimerJson(String deviceid,int span,String start,String end){
    	String result = null;
    	JSONObject jsonObj = new JSONObject();
    	try {
			jsonObj.put("imei", deviceid);
	    	jsonObj.put("los", start);
	    	jsonObj.put("loe", end);
	    	jsonObj.put("loi", span);
	    	jsonObj.put("edition", "gc");
	    	jsonObj.put("appid", Util.getAppId());
	    	result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return result;
    }
	
	/**
	 * Posts the schedule as a JSON body; if the entity cannot be built, nothing is sent and no
	 * handler message is queued.
	 */
	private void setTimer(String deviceid,int span,String start,String end) {

    	String content = buildTimerJson(deviceid,span,start,end);
    	StringEntity se = null;
		try {
			se = new StringEntity(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		
		MQTTService service = MQTTService.getInstance();
		// A disconnected MQTT service is stopped and started again before the request is sent.
		if(!service.isAlreadyConnected()){
			HealthDayLog.e(TAG, "==mqtt not connect====");
			service.stopSelf();
			getActivity().startService(new Intent(getActivity(),MQTTService.class));
		}
		// 1: timeout message
    	mHandler.sendEmptyMessageDelayed(1, 800);
    	
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 2: sending finished
				mHandler.sendEmptyMessage(2);
				if (responseBody.length > 0) {
					String s = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess===="+s);
					// Text before the first "[" is dropped, so a body such as "ok[1]" becomes
					// "[1]" before the checks below.
					int a = s.indexOf("[");
					if (a >= 0) {
						s = s.substring(a);
					}
					// "[1]" sends message 3 carrying a progress text under MSG_CONTENT; "[0]"
					// shows the watch-offline toast; any other reply shows the failure toast and
					// redraws the timer summary from the stored settings.
					if (s.contains("[1]")) {
						Message msg2 = mHandler.obtainMessage(3);
						Bundle bundle2 = new Bundle();
						bundle2.putString("MSG_CONTENT", "正在下发到手表...");
						msg2.setData(bundle2);
						mHandler.sendMessage(msg2);
					} else if (s.contains("[0]")){
						mHandler.sendEmptyMessage(2);
						showToast(R.string.watch_not_online);
					} else {
						mHandler.sendEmptyMessage(2);
						updatePosTimerSummary();
						showToast(R.string.set_fail);
					}
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}

			// A failed request ends the progress and redraws the summary from the stored settings,
			// without a toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				updatePosTimerSummary();
			}
		});
	}
	

}
