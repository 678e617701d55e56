/*
 * Shows a summary of up to three SOS phone numbers held in a WSettings object, and sends new SOS
 * settings to a server. The settings come from the constructor or from updateWSetting, and
 * updateSosSummary redraws the summary whenever they change and on each resume. setSosInfo turns
 * the numbers and message text into JSON with buildSosSetJson, restarts the MQTT service if it is
 * not connected, and posts the JSON over HTTP. It reports each outcome as a numbered message to
 * mHandler, which onCreateView creates, so that call must come after the view exists.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SosSettingsFragment extends BaseFragment {

	private static final String TAG = "DataFragment";
	
	/**
	 * Source of the displayed numbers; while null, the summary shows the update-failed text
	 * instead of a list.
	 */
	WSettings mWSettings = null;
	
	Cursor cursorWs;
	
	private TextView emergencyTv;
	private RelativeLayout emergencyLayout;
	
	public SosSettingsFragment(){
		
	}
	
	/**
	 * The system recreates fragments through the no-argument constructor, so a restored instance
	 * starts with mWSettings null until updateWSetting supplies it.
	 */
	@SuppressLint("ValidFragment")
	public SosSettingsFragment(WSettings mWSettings){
		this.mWSettings = mWSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mLayout = inflater.inflate(R.layout.sos_settings_layout,
				null);
		
		emergencyLayout = (RelativeLayout) mLayout
				.findViewById(R.id.emergency_phone_layout);
		emergencyTv = (TextView) mLayout
				.findViewById(R.id.emergency_phone_summary);
		
		// Created only here, so any code that posts to mHandler must run after the view has been
		// created.
		mHandler = new MyHandler(getActivity());
		
		return mLayout;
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
	 * Replaces the settings and redraws at once; before the fragment is attached the redraw is
	 * skipped, and onResume repeats it later.
	 */
	public void updateWSetting(WSettings mWSettings){
		this.mWSettings = mWSettings;
		
		updateSosSummary();
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		
		updateSosSummary();
	}
	
	private void updateSosSummary(){
		// getString below needs the fragment to be attached to an activity.
		if (!isAdded()) {
			return;
		}
		if (mWSettings != null) {
			String sosNum1 = mWSettings.getSosNum1();
			String sosNum2 = mWSettings.getSosNum2();
			String sosNum3 = mWSettings.getSosNum3();

			String numberOne = getString(R.string.number_one);
			String numberTwo = getString(R.string.number_two);
			String numberThree = getString(R.string.number_three);

			StringBuilder stringBuilder = new StringBuilder();
			// Null or empty numbers are skipped, and a newline goes in only when text already
			// precedes the entry, so with just sos2 and sos3 set the result is two lines with no
			// blank line first.
			if (sosNum1 != null && sosNum1.length() > 0) {
				stringBuilder.append(numberOne);
				stringBuilder.append(":");
				stringBuilder.append(sosNum1);
			}
			if (sosNum2 != null && sosNum2.length() > 0) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append("\n");
				}

				stringBuilder.append(numberTwo);
				stringBuilder.append(":");
				stringBuilder.append(sosNum2);
			}
			if (sosNum3 != null && sosNum3.length() > 0) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append("\n");
				}

				stringBuilder.append(numberThree);
				stringBuilder.append(":");
				stringBuilder.append(sosNum3);
			}

			// All three numbers empty or null gives the not-set text.
			if (stringBuilder.length() > 0) {
				emergencyTv.setText(stringBuilder.toString());
			} else {
				emergencyTv.setText(R.string.not_set);
			}
		} else {
			emergencyTv.setText(R.string.update_failed);
		}
	}
	
	/**
	 * Fills a dialog with the three numbers and SOS text from the given settings, which must not
	 * be null because their getters are called directly; the parameter hides the field of the same
	 * name.
	 */
	private void showEmergencyDialog(final WSettings mWSettings) {
		View v = View.inflate(getActivity(),
				R.layout.set_sos_emergency_layout, null);

		final EditText phoneOneEdit = (EditText) v
				.findViewById(R.id.phone_one_edit);
		final EditText phoneTwoEdit = (EditText) v
				.findViewById(R.id.phone_two_edit);
		final EditText phoneThreeEdit = (EditText) v
				.findViewById(R.id.phone_three_edit);
		final EditText sosSmsEdit = (EditText) v
				.findViewById(R.id.help_sms_edit);

		phoneOneEdit.setText(mWSettings.getSosNum1());
		phoneTwoEdit.setText(mWSettings.getSosNum2());
		phoneThreeEdit.setText(mWSettings.getSosNum3());
		sosSmsEdit.setText(mWSettings.getSosSms());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sos_settings);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						String sosOne = phoneOneEdit.getText().toString();
						String sosTwo = phoneTwoEdit.getText().toString();
						String sosThree = phoneThreeEdit.getText().toString();
						String sosSms = sosSmsEdit.getText().toString();
					}
				});

		builder.create().show();
	}
	
	/**
	 * Returns the JSON text holding the imei, three numbers, content, a fixed edition value and
	 * the app id, or null if a JSONException occurs; with org.json, a null argument leaves its key
	 * out.
	 */
	public String buildSosSetJson(String imei
			, String sos1, String sos2, String sos3
			, String sosContent) {
		String jsonString = null;

		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("imei", imei);
			mJsonObject.put("sos1", sos1);
			mJsonObject.put("sos2", sos2);
			mJsonObject.put("sos3", sos3);
			mJsonObject.put("soscontent", sosContent);
			mJsonObject.put("edition", "gc");
			mJsonObject.put("appid", Util.getAppId());

			jsonString = mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}

	private void setSosInfo(String imei, String sos1, String sos2, String sos3,
			String sosContent) {
		String jsonParams = buildSosSetJson(imei, sos1, sos2, sos3, sosContent);
		
		StringEntity se = null;
		try {
			// The body is encoded as UTF-8; if that encoding is unsupported, nothing is sent.
			se = new StringEntity(jsonParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		MQTTService mqttService = MQTTService.getInstance();
		// A disconnected service instance is stopped and started again through an intent from the
		// activity; the HTTP request goes ahead without waiting for the reconnect.
		if (!mqttService.isAlreadyConnected()) {
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mqttService.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		
		// Message 1 is queued to arrive 800 ms later, whatever the HTTP outcome.
		mHandler.sendEmptyMessageDelayed(1, 800);

		
		HttpUtil.post(getActivity(),
				"http://203.0.113.10/apk/v1.4/setup.php", se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody.length > 0) {
							// Decodes the bytes with the platform default charset.
							String message = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess===="+message);
							
							// the result code is sent as a bracketed array, e.g. "[1]"
							int arrayStartPosition = message.indexOf("[");
							if (arrayStartPosition >= 0) {
								// Drops any text before the first bracket, so "ok [1]" becomes
								// "[1]"; with no bracket, the whole body is tested.
								message = message.substring(arrayStartPosition);
							}
							

							// "[1]" is checked first, so a body containing both "[1]" and "[0]"
							// counts as success; success sends message 3 with a status text under
							// the key MSG_CONTENT.
							if (message.contains("[1]")) {
								// 下发成功
								Message mMessage = mHandler.obtainMessage(3);
								Bundle bundle = new Bundle();
								bundle.putString("MSG_CONTENT", "正在下发到手表...");
								mMessage.setData(bundle);
								mHandler.sendMessage(mMessage);
							} else if (message.contains("[0]")) {
								// device not online
								mHandler.sendEmptyMessage(2);
								showToast(R.string.watch_not_online);
							} else {
								// Any other code sends message 2, redraws the summary from the
								// unchanged settings, and reports failure.
								mHandler.sendEmptyMessage(2);
								updateSosSummary();
								showToast(R.string.set_fail);
							}

						} else {
							// responseBody is empty
							mHandler.sendEmptyMessage(2);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setSosInfo=onFailure====");
						// A transport or HTTP failure takes the same path as an unrecognised
						// result code.
						mHandler.sendEmptyMessage(2);
						updateSosSummary();
						showToast(R.string.set_fail);
					}
				});
	}
}
