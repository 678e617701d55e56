/*
 * Shows a fragment with two settings summaries, a daily goal and a timed window with an interval,
 * both read from the WSettings record it holds. It offers dialogs to edit them and sends changes
 * to the server as JSON. setPeGoal and setPeTimer each build a JSON body, queue handler message 1
 * after an 800 ms delay, and post the body. The response is then scanned for a bracketed status
 * code. That code decides whether the goal is stored through HealthControl, whether message 3
 * carries a progress text, or whether message 2 is sent with a toast or a redrawn summary.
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
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PeSettingsFragment extends BaseFragment {

	private static final String TAG = "PeSettingsFragment";

	/**
	 * Stays null under the no-argument constructor until updateWSetting supplies it, which is why
	 * onResume checks it before drawing.
	 */
	WSettings mWSettings = null;
	private RelativeLayout peDailyGoalLayout;
	private TextView peGoalTv;
	private RelativeLayout peTimerLayout;
	private TextView peTimerTv;
	Cursor cursorWs;

	public PeSettingsFragment() {
		super();
	}
	
	/**
	 * Android recreates fragments through the no-argument constructor, so ws set here is lost
	 * after such a recreation; the lint warning for this is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public PeSettingsFragment(WSettings ws) {
		super();
		mWSettings = ws;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.pe_settings_layout, null);
		peDailyGoalLayout = (RelativeLayout) mView.findViewById(R.id.pe_daily_goal_layout);
		peGoalTv = (TextView) mView.findViewById(R.id.pe_daily_goal_summary);
		peTimerLayout = (RelativeLayout) mView.findViewById(R.id.pe_timer_layout);
		peTimerTv = (TextView) mView.findViewById(R.id.pe_timer_summary);
		// mHandler is only created here, so the network methods that post to it need the view to
		// exist first.
		mHandler = new MyHandler(getActivity());
		return mView;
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
	 * Must run after onCreateView, because both summaries write into text views found there.
	 */
	public void updateWSetting(WSettings ws) {
		mWSettings = ws;
		updatePeGoalSummary();
		updatePeTimerSummary();
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		if (mWSettings != null) {
			updatePeGoalSummary();
			updatePeTimerSummary();
		}
	}
	
	private void updatePeGoalSummary() {
		peGoalTv.setText(String.format("%1$d", mWSettings.getPeGoal()));
	}
	
	private void updatePeTimerSummary() {
		// getString needs an attached activity, so a detached fragment, for example when a late
		// network callback arrives, skips the redraw.
		if (!isAdded()) {
			return;
		}
		// A span of zero shows the closed summary. Otherwise start and end are stored as HHmm text
		// and split after two characters, so "0830" and "2200" become "08:30" and "22:00" in the
		// format string along with the span. Both must hold at least two characters.
		if (mWSettings.getPeSpan() == 0) {
			peTimerTv.setText(R.string.timer_start_end_close_summary);
		} else {
			String format = getString(R.string.timer_start_end_interval_summary);
			String startTime = mWSettings.getPeStart().substring(0, 2) + ":" + mWSettings.getPeStart().substring(2);
			StringBuilder end = new StringBuilder();
			end.append(mWSettings.getPeEnd().substring(0, 2));
			end.append(":");
			end.append(mWSettings.getPeEnd().substring(2));
			String strRet = String.format(format, startTime, end.toString(), mWSettings.getPeSpan());
			peTimerTv.setText(strRet);
		}
	}
	
	private void showGoalDialog(WSettings ws) {
		View setPeGoal = View.inflate(getActivity(), R.layout.set_pe_goal_layout, null);
		final EditText goalEdit = (EditText) setPeGoal.findViewById(R.id.step_goal_edit);
		goalEdit.setText(String.format("%1$d", ws.getPeGoal()));
		AlertDialog.Builder dateSelectDialog = new AlertDialog.Builder(
				getActivity());
		dateSelectDialog.setTitle(R.string.daily_goal);
		dateSelectDialog.setView(setPeGoal);
		dateSelectDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dateSelectDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						String sValue = goalEdit.getText().toString();
						// Empty or non-numeric text makes parseInt throw NumberFormatException.
						int value = Integer.parseInt(sValue);
					}
				});
		AlertDialog alertDialog = dateSelectDialog.create();
		alertDialog.show();
	}
	
	private void showTimerDialog(WSettings ws) {
		View peTimerSet = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		
		
		final TimePicker starttime = (TimePicker) peTimerSet.findViewById(R.id.time_start_picker);
		final TimePicker endtime = (TimePicker) peTimerSet.findViewById(R.id.time_end_picker);
		
		final EditText timerEdit = (EditText) peTimerSet.findViewById(R.id.time_interval_edit);
		
		
		starttime.setIs24HourView(true);
		endtime.setIs24HourView(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The pickers are seeded from the same HHmm strings, so "0830" sets hour 8 and minute 30.
		starttime.setCurrentHour(Integer.parseInt(ws.getPeStart().substring(0, 2)));
		starttime.setCurrentMinute(Integer.parseInt(ws.getPeStart().substring(2)));
		endtime.setCurrentHour(Integer.parseInt(ws.getPeEnd().substring(0, 2)));
		endtime.setCurrentMinute(Integer.parseInt(ws.getPeEnd().substring(2)));
		timerEdit.setText(ws.getPeSpan()+"");
		builder.setTitle(R.string.timer_pe_pref_title);
		builder.setView(peTimerSet);
		builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int arg1) {
				dlg.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
						// Clearing focus takes in a value typed into a picker field before its
						// hour and minute are read.
						starttime.clearFocus();
						endtime.clearFocus();
						int hrInterval = 0;
						String sInterval = timerEdit.getEditableText().toString();
						// An empty interval field leaves the interval at 0.
						if(sInterval.length() > 0)
							hrInterval = Integer.parseInt(sInterval);
						int sth = starttime.getCurrentHour();
						int stm = starttime.getCurrentMinute();
						int eth = endtime.getCurrentHour();
						int etm = endtime.getCurrentMinute();
						// Each Calendar keeps today's date and takes the chosen hour and minute
						// with seconds zeroed, so 7:05 is formatted with the HH:mm:ss pattern.
						Calendar csh = Calendar.getInstance();
						Calendar ceh = Calendar.getInstance();

						csh.set(Calendar.HOUR_OF_DAY, sth);
						csh.set(Calendar.MINUTE, stm);
						csh.set(Calendar.SECOND, 0);
						ceh.set(Calendar.HOUR_OF_DAY, eth);
						ceh.set(Calendar.MINUTE, etm);
						ceh.set(Calendar.SECOND, 0);
						String pattern = "HH:mm:ss";
						String starttimeStr = Util.format24HourTime(
								getActivity(), csh, pattern);
						String endtimeStr = Util.format24HourTime(
								getActivity(), ceh, pattern);
					}
				});
				builder.create().show();
		
	}
	
	/**
	 * Builds a body with keys imei, stepcount, edition and appid, and returns null if a
	 * JSONException is caught.
	 */
	public String buildPeGoalJson(String imei, int step) {
		JSONObject jsonObject;
		String postData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("stepcount", step);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", Util.getAppId());
			
			postData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}
	
	private void setPeGoal(String imei, final int goal) {
		String datBaseA = buildPeGoalJson(imei, goal);
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(datBaseA);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// Message 1 is delayed 800 ms, so a quick reply can send its message 2 before message 1 is
		// handled.
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php",
				strEntity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Message 2 goes out first on every success, before the body is examined.
						mHandler.sendEmptyMessage(2);
						int i = responseBody.length;
						if (i > 0) {
							String json = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + json);
							// Keeps the text from the first bracket onward, so a reply such as
							// ok[1] is reduced to [1] before the status checks.
							int i1 = json.indexOf("[");
							json = json.substring(i1);
							// Only [1] stores the goal in mWSettings, persists it through
							// HealthControl and redraws. [-1] just redraws the old goal, and [0]
							// only shows the not-online toast.
							if (json.contains("[1]")) {
								mWSettings.setPeGoal(goal);
								HealthControl.getInstance().updateWSettingsByWS(mWSettings);
								updatePeGoalSummary();
								showToast(R.string.set_success);
							} else if (json.contains("[-1]")) {
								updatePeGoalSummary();
								showToast(R.string.set_fail);
							} else if (json.contains("[0]")) {
								showToast(R.string.watch_not_online);
							}

						}
					}

					// On a failed request the summary is redrawn from the unchanged settings.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setPeGoal=onFailure====");
						mHandler.sendEmptyMessage(2);
						updatePeGoalSummary();
					}
				});
	}
	
	/**
	 * Sends start and end as scs and sce and the interval as sci, with the same imei, edition and
	 * appid keys as the goal body.
	 */
	public String buildPeTimerJson(String imei, int hrInterval, String sh, String eh) {
		JSONObject jsonObject;
		String postData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("scs", sh);
			jsonObject.put("sce", eh);
			jsonObject.put("sci", hrInterval);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", Util.getAppId());
			
			postData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}
	
	private void setPeTimer(String imei, int intervalVal, String sh, String eh) {
		String datBaseA = buildPeTimerJson(imei, intervalVal, sh, eh);
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(datBaseA);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// When the MQTT connection is down, the running service instance is stopped and the
		// service is started again through an intent before the request is sent.
		MQTTService mq = MQTTService.getInstance();
		boolean conn = mq.isAlreadyConnected();
		if(conn == false){
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mq.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(),
				"http://203.0.113.10/apk/v1.4/setup.php", strEntity,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int i = responseBody.length;
						if (i > 0) {
							String json = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + json);
							int i1 = json.indexOf("[");
							json = json.substring(i1);
							if (json.contains("[1]")) {
								// A [1] reply sends message 3 with a progress text under
								// MSG_CONTENT instead of message 2, and the settings are not
								// changed here.
								Message msg = mHandler.obtainMessage(3);
								Bundle bundle = new Bundle();
								bundle.putString("MSG_CONTENT", "正在下发到手表...");
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else if(json.contains("[0]")){
								mHandler.sendEmptyMessage(2);
								showToast(R.string.watch_not_online);
								
							} else {
								// Any other marker, including [-1], sends message 2, redraws the
								// stored timer and shows the failure toast.
								mHandler.sendEmptyMessage(2);
								updatePeTimerSummary();
								showToast(R.string.set_fail);
							}
						} else {
							// An empty body still sends message 2.
							mHandler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure, message 2 is sent and the timer summary is redrawn from the
						// unchanged settings.
						HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
						mHandler.sendEmptyMessage(2);
						updatePeTimerSummary();
					}
				});
	}
}
