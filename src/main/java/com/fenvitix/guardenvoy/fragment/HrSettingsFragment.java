/*
 * Shows a watch's heart-rate settings (alert range, timed measurement window with interval, and
 * alarm flag) from a WSettings object, and posts changed values to a server as JSON. Settings
 * arrive through the constructor or updateWSetting, and onCreateView must run before any summary
 * or request method because it looks up the views, format strings and mHandler they use. Each
 * setHr* method builds its body with the matching buildHr*Json method, posts it, then reads a
 * bracketed status from the reply. On "[1]" the range and alarm calls write the new value into the
 * shared WSettings and the local database through HealthControl; other outcomes refresh the views
 * from the unchanged settings.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HrSettingsFragment extends BaseFragment{
	private static final String TAG = "HrSettingsFragment";
	private RelativeLayout hrRangeLayout;
	private TextView hrRangeTv;
	private RelativeLayout hrTimerLayout;
	private TextView hrTimerTv;
	private CheckBox mWarnningCheck;
	/**
	 * Stays null when the no-argument constructor is used, until updateWSetting supplies a value;
	 * onResume skips rendering while it is null.
	 */
	WSettings mWSettings = null;
	Cursor cursorWs;
	/**
	 * Format strings loaded in onCreateView; the range dialog's seek bar listeners fill each with
	 * one int progress value.
	 */
	String upperStr,lowerStr;
	/**
	 * Format string that takes the low limit first and the high limit second.
	 */
	String mHrRangeSummary;
	String mHrTimerSummary;
	
	public HrSettingsFragment() {}
	
	/**
	 * Android recreates fragments through the no-argument constructor, so settings passed here are
	 * lost on recreation and must be supplied again through updateWSetting.
	 */
	@SuppressLint("ValidFragment")
	public HrSettingsFragment(WSettings data) {
		mWSettings = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View hrView = inflater.inflate(R.layout.hr_settings_layout, null);
		hrRangeLayout = (RelativeLayout)hrView.findViewById(R.id.hr_range_layout);
		hrRangeTv = (TextView)hrView.findViewById(R.id.hr_range_summary);
		upperStr = getString(R.string.heart_rate_range_upper);
		lowerStr = getString(R.string.heart_rate_range_lower);
		mHrRangeSummary = getString(R.string.heartbeat_range_preference_summary);
		HealthDayLog.d(TAG, "-->onCreateView="+mHrRangeSummary);
		
		hrTimerLayout = (RelativeLayout)hrView.findViewById(R.id.hr_timer_layout);
		hrTimerTv = (TextView)hrView.findViewById(R.id.hr_timer_summary);
		
		mWarnningCheck = (CheckBox)hrView.findViewById(R.id.hr_warnning_check);
		// Starts checked only when settings exist and their alarm flag is set; the box is then
		// disabled, so the user cannot toggle it here.
		mWarnningCheck.setChecked(mWSettings != null && mWSettings.isHrAlarmEnable());
		mWarnningCheck.setEnabled(false); // 关闭心率警报开关
		
		// mHandler is created here, so the setHr* methods, which send it messages, only work after
		// the view exists.
		mHandler = new MyHandler(getActivity());
		return hrView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// With no settings the summaries keep whatever text the layout holds.
		if (mWSettings == null) {
			return;
		}
		updateHrRangeSummary();
		updateHrTimerSummary();
	}
	
		
	@Override
	public void onDestroyView() {
		HealthDayLog.d(TAG, "-->onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		HealthDayLog.d(TAG, "-->onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	/**
	 * The settings are stored even while detached, so the next onResume renders them; views and
	 * getString need the fragment attached, hence the early return.
	 */
	public void updateWSetting(WSettings pWSettings) {
		mWSettings = pWSettings;
		if(!this.isAdded()){
			return;
		}
		updateHrRangeSummary();
		updateHrTimerSummary();
		updateHrAlarm();
	}
	
	/**
	 * Unlike the timer summary there is no isAdded check, so hrRangeTv and mWSettings must already
	 * be set. Low 60 and high 100 fill the summary's two placeholders in that order.
	 */
	private void updateHrRangeSummary(){
			HealthDayLog.d(TAG, "-->updateHrRangeSummary="+hrRangeTv);
			HealthDayLog.d(TAG, "-->updateHrRangeSummary="+mHrRangeSummary);
			hrRangeTv.setText(String.format(mHrRangeSummary,mWSettings.getHrLow(),mWSettings.getHrUp()));
	}
	
	/**
	 * A span of 0 means timed measurement is off. Start and end are stored as "HHmm" strings, so
	 * "0830" splits into "08" and "30" and shows as "08:30"; each string needs at least two
	 * characters or substring throws.
	 */
	private void updateHrTimerSummary(){
		if (!isAdded()) {
			return;
		}
		if(mWSettings.getHrSpan() == 0){
			hrTimerTv.setText(R.string.timer_start_end_close_summary);
		}else{
			String tempHrTimerSummary = getString(R.string.timer_start_end_interval_summary);
			String startTime = mWSettings.getHrStart().substring(0, 2);
			String startTime2 = mWSettings.getHrStart().substring(2);
			String endTime = mWSettings.getHrEnd().substring(0, 2);
			String endTime2 =mWSettings.getHrEnd().substring(2);
			hrTimerTv.setText(String.format(tempHrTimerSummary, startTime+":"+startTime2,
			endTime+":"+endTime2,mWSettings.getHrSpan()));
		}
	}

	private void updateHrAlarm(){
		mWarnningCheck.setChecked(mWSettings.isHrAlarmEnable());
	}
	
	
	/**
	 * Both seek bars run from 0 to 200 and their labels track the current progress through the
	 * listeners.
	 */
	private void showRangeDialog(){
		final View rangeView = View.inflate(getActivity(),R.layout.set_range_layout, null);
		final TextView upperTxt = (TextView) rangeView.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt = (TextView)rangeView.findViewById(R.id.lower_limit_txt);
		final SeekBar upperSb = (SeekBar)rangeView.findViewById(R.id.upper_limit_sb);
		final SeekBar lowerSb = (SeekBar)rangeView.findViewById(R.id.lower_limit_sb);
		upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				upperTxt.setText(String.format(upperStr, progress));
			}
		});
		
		lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				lowerTxt.setText(String.format(lowerStr, progress));
			}
		});
		
		
		// setMax must come before setProgress because progress is clamped to the current maximum;
		// with the default maximum of 100, a stored upper limit of 150 would show as 100. The
		// listeners are attached first so these setProgress calls already fill the labels.
		upperSb.setMax(200);
		lowerSb.setMax(200);
		upperSb.setProgress(mWSettings.getHrUp());
		lowerSb.setProgress(mWSettings.getHrLow());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.heartbeat_range_preference_title);
		builder.setView(rangeView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Pre-fills two 24-hour pickers and the interval field from pWs.
	 */
	private void showTimerDialog(WSettings pWs){
		final 	View timerDetectView = View.inflate(getActivity(), 
				R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker)timerDetectView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker)timerDetectView.findViewById(R.id.time_end_picker);
		final EditText timerEdit = (EditText)timerDetectView.findViewById(R.id.time_interval_edit);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// "0830" gives hour 8 and minute 30; a start or end string that is not digits makes
		// parseInt throw.
		startPicker.setCurrentHour(Integer.parseInt(pWs.getHrStart().substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(pWs.getHrStart().substring(2)));
		
		endPicker.setCurrentHour(Integer.parseInt(pWs.getHrEnd().substring(0, 2)));
		endPicker.setCurrentMinute(Integer.parseInt(pWs.getHrEnd().substring(2)));
		timerEdit.setText(""+pWs.getHrSpan());
		
		builder.setTitle(R.string.timer_hr_pref_title);
		builder.setView(timerDetectView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing picker focus commits any value still being typed into a picker's text
				// field before it is read.
				int span;
				dialog.dismiss();
				startPicker.clearFocus();
				endPicker.clearFocus();
				final String spanStr = timerEdit.getEditableText().toString();
				// An empty interval field becomes 0, which the summary shows as off; non-numeric
				// text makes parseInt throw.
				if(spanStr.length() > 0){
					span = Integer.parseInt(spanStr);
				}else{
					span = 0;
				}
				
				
				int startHour = startPicker.getCurrentHour();
				int startMinuten  = startPicker.getCurrentMinute();
				
				int endHour = endPicker.getCurrentHour();
				int endMinute  = endPicker.getCurrentMinute();
				
				// Each calendar keeps today's date and takes only the chosen hour and minute, with
				// seconds zeroed.
				Calendar startC = Calendar.getInstance();
				Calendar endC = Calendar.getInstance();
				startC.set(Calendar.HOUR_OF_DAY,startHour);
				startC.set(Calendar.MINUTE,startMinuten);
				startC.set(Calendar.SECOND,0);
				
				endC.set(Calendar.HOUR_OF_DAY,endHour);
				endC.set(Calendar.MINUTE,endMinute);
				endC.set(Calendar.SECOND,0);
				Util.format24HourTime(getActivity(),startC, "HH:mm:ss");
				Util.format24HourTime(getActivity(),endC, "HH:mm:ss");
				
			}
		});
		builder.create().show();
		
	}
	
	/**
	 * The alarm value comes from the checkbox's current state, not from a parameter: checked sends
	 * 1, unchecked sends 0. Returns null if building the JSON throws.
	 */
	public String buildHrAlarmJson(String imei){
		String jsonStr = null;
		try {
			JSONObject	mWSettingsJson = new JSONObject();
			mWSettingsJson.put("imei",imei);
			mWSettingsJson.put("hralarm", mWarnningCheck.isChecked()?1:0);	
			mWSettingsJson.put("edition","gc");
			mWSettingsJson.put("appid",Util.getAppId());
			jsonStr = mWSettingsJson.toString();
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * ischeck is what gets stored on success, while the request body carries the checkbox state
	 * read by buildHrAlarmJson.
	 */
	private void setHrAlarm(String imei,final boolean ischeck){
		String jsonStr = buildHrAlarmJson(imei);
		StringEntity postEntity;
		try {
			postEntity = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// Message 1 is queued with an 800 ms delay before the post; each reply path sends message
		// 2.
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", postEntity,"application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				if (responseBody.length > 0) {
					String json = new String(responseBody);
					HealthDayLog.i(TAG, "==setHrAlarm == onSuccess===="+json);
					// Anything before the first "[" is dropped, so a reply "ok[1]" is tested as
					// "[1]"; a reply containing none of the three codes changes nothing and shows
					// no toast.
					int startPoint = json.indexOf("[");
					if (startPoint >= 0) {
						json = json.substring(startPoint);
					}
					if(json.contains("[1]")){
						mWSettings.setHrAlarm(ischeck?1:0);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						showToast(R.string.set_success);
					}else if(json.contains("[-1]")){
						// On "[-1]" or "[0]" the checkbox is reset from the stored settings,
						// undoing the unsaved state.
						updateHrAlarm();
						showToast(R.string.set_fail);
					}else if(json.contains("[0]")){
						updateHrAlarm();
						showToast(R.string.watch_not_online);
					}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				updateHrAlarm();
			}
		});
		
		
	}
	
	/**
	 * Builds the range request body with both limits as plain ints; returns null if building the
	 * JSON throws.
	 */
	public String buildHrRangeJson(String imei, int hrUp, int hrLow) {
		String jsonStr = null;
		try {
			JSONObject	mWSettingsJson = new JSONObject();
			mWSettingsJson.put("imei",imei);
			mWSettingsJson.put("hrupperlimit", hrUp);	
			mWSettingsJson.put("hrlowerlimit", hrLow);	
			mWSettingsJson.put("edition","gc");
			mWSettingsJson.put("appid",Util.getAppId());
			jsonStr = mWSettingsJson.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * hrUp and hrLow are written into mWSettings only after the server answers "[1]".
	 */
	private void setHrRange(String imei,final int hrUp, final int hrLow) {
		String jsonStr = buildHrRangeJson(imei,hrUp,hrLow);
		StringEntity postEntity;
		try {
			postEntity = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", postEntity,"application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				// An empty body still sends message 2 but shows no toast and leaves the summary
				// untouched.
				if (responseBody.length > 0) {
					String json = new String(responseBody);
					HealthDayLog.i(TAG, "==setHrRange == onSuccess===="+json);
					int startPoint = json.indexOf("[");
					if (startPoint >= 0) {
						json = json.substring(startPoint);
					}
					if(json.contains("[1]")){
						mWSettings.setHrUp(hrUp);
						mWSettings.setHrLow(hrLow);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						updateHrRangeSummary();
						showToast(R.string.set_success);
					}else if(json.contains("[-1]")){
						updateHrRangeSummary();
						showToast(R.string.set_fail);
					}else if(json.contains("[0]")){
						showToast(R.string.watch_not_online);
					}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrRange=onFailure==statusCode=="+statusCode+"==error="+error.toString());
				mHandler.sendEmptyMessage(2);
				updateHrRangeSummary();
			}
		});
	}
	
	/**
	 * start and end are sent as given, under the keys "hrs" and "hre", with the interval under
	 * "hri".
	 */
	public String buildHrTimerJson(String imei, int span,String start,String end) {
		String jsonStr = null;
		try {
			JSONObject	mWSettingsJson = new JSONObject();
			mWSettingsJson.put("imei",imei);
			mWSettingsJson.put("hrs", start);	
			mWSettingsJson.put("hre", end);
			mWSettingsJson.put("hri", span);	
			mWSettingsJson.put("edition","gc");
			mWSettingsJson.put("appid",Util.getAppId());
			jsonStr = mWSettingsJson.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * Unlike the range and alarm calls, a "[1]" reply here does not write the new window into
	 * mWSettings or the database.
	 */
	private void setHrTimer(String imei,final int span,final String hrs, final String hre) {
		String jsonStr = buildHrTimerJson(imei,span,hrs,hre);
		StringEntity postEntity;
		try {
			postEntity = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// When the MQTT service reports no connection it is stopped and started again before the
		// post.
		MQTTService	mqttSrv = MQTTService.getInstance();
		if(!mqttSrv.isAlreadyConnected()){
			HealthDayLog.e(TAG,"==mqtt not connect====");
			mqttSrv.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", postEntity,"application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody.length > 0) {
					String json = new String(responseBody);
					HealthDayLog.i(TAG, "==setHrTimer == onSuccess===="+json);
					int startPoint = json.indexOf("[");
					if (startPoint >= 0) {
						json = json.substring(startPoint);
					}
					// "[1]" sends message 3 carrying a text under "MSG_CONTENT" instead of message
					// 2.
					if(json.contains("[1]")){
						Message msg = mHandler.obtainMessage(3);
						Bundle bd = new Bundle();
				    	bd.putString("MSG_CONTENT", "正在下发到手表..");
				    	msg.setData(bd);
						mHandler.sendMessage(msg);
					}else if(json.contains("[0]")){
						mHandler.sendEmptyMessage(2);
						showToast(R.string.watch_not_online);
					}else{
						mHandler.sendEmptyMessage(2);
						updateHrTimerSummary();
						showToast(R.string.set_fail);
					}
				} else{
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setHrTimer=onFailure====");
				// A failed request restores the timer summary from the unchanged settings.
				mHandler.sendEmptyMessage(2);
				updateHrTimerSummary();
			}
		});
	}
}
