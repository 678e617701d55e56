/*
 * Shows up to four speed-dial numbers from a WSettings object as a one-line-per-number summary,
 * refreshed whenever the fragment resumes or new settings arrive. A dialog can be filled with the
 * current numbers for editing. setSosInfo turns a set of numbers into JSON, checks that the MQTT
 * service is connected (restarting it if not), and posts the JSON over HTTP. It then reports
 * progress and results through the handler inherited from BaseFragment, using message codes 1, 2
 * and 3, plus toasts.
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

public class SdSettingsFragment extends BaseFragment {

	private final static String TAG = "DataFragment";
	/**
	 * Stays null until the one-argument constructor or updateWSetting supplies it; updateSdSummary
	 * does nothing while it is null.
	 */
	WSettings mWSettings = null;

	private RelativeLayout speedDialLayout;

	private TextView speedDialTv;

	Cursor cursorWs;

	public SdSettingsFragment() {
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so after recreation
	 * mWSettings is null again until updateWSetting is called.
	 */
	@SuppressLint("ValidFragment")
	public SdSettingsFragment(WSettings mWSettings) {
		this.mWSettings = mWSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewDataFragment = inflater.inflate(R.layout.sd_settings_layout,
				null);

		speedDialLayout = (RelativeLayout) viewDataFragment
				.findViewById(R.id.speed_dial_layout);

		speedDialTv = (TextView) viewDataFragment
				.findViewById(R.id.speed_dial_summary);

		// mHandler is only created here, so setSosInfo depends on onCreateView having run first.
		mHandler = new MyHandler(getActivity());

		return viewDataFragment;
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
	 * Replaces the settings and redraws the summary; the redraw is skipped if the fragment is not
	 * attached.
	 */
	public void updateWSetting(WSettings mWSettings) {
		this.mWSettings = mWSettings;
		updateSdSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();

		// Redrawing on each resume keeps the summary in step with settings changed while the
		// fragment was hidden.
		updateSdSummary();
	}

	private void updateSdSummary() {
		// getString needs an attached fragment, and speedDialTv only exists after onCreateView, so
		// both are guarded here.
		if (!isAdded() || mWSettings == null) {
			return;
		}
		String num1 = mWSettings.getSdNum1();
		String num2 = mWSettings.getSdNum2();
		String num3 = mWSettings.getSdNum3();
		String num4 = mWSettings.getSdNum4();
		String numStr1 = getString(R.string.number_one);
		String numStr2 = getString(R.string.number_two);
		String numStr3 = getString(R.string.number_three);
		String numStr4 = getString(R.string.number_four);
		// Empty or null numbers are skipped, and a newline goes only before the second and later
		// entries; e.g. num1 "123", num2 "", num3 "456" gives "label1:123\nlabel3:456".
		StringBuilder sb = new StringBuilder();
		if (num1 != null && num1.length() > 0) {
			sb.append(numStr1);
			sb.append(":");
			sb.append(num1);
		}

		if (num2 != null && num2.length() > 0) {
			if (sb.length() > 0) {
				sb.append("\n");
			}

			sb.append(numStr2);
			sb.append(":");
			sb.append(num2);
		}

		if (num3 != null && num3.length() > 0) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(numStr3);
			sb.append(":");
			sb.append(num3);
		}

		if (num4 != null && num4.length() > 0) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(numStr4);
			sb.append(":");
			sb.append(num4);
		}

		if (sb.length() > 0) {
			speedDialTv.setText(sb.toString());
		} else {
			// Reached when all four numbers are null or empty.
			speedDialTv.setText(R.string.not_set);
		}

	}

	private void showEmergencyDialog(WSettings mWSettings) {
		View sosView = View.inflate(getActivity(),R.layout.set_speed_dial_layout, null);

		final EditText phoneOneEdit = (EditText) sosView
				.findViewById(R.id.phone_one_edit);
		final EditText phoneTwoEdit = (EditText) sosView
				.findViewById(R.id.phone_two_edit);
		final EditText phoneThreeEdit = (EditText) sosView
				.findViewById(R.id.phone_three_edit);
		final EditText phoneFourEdit = (EditText) sosView
				.findViewById(R.id.phone_four_edit);

		// Prefills the four fields with the stored numbers.
		phoneOneEdit.setText(mWSettings.getSdNum1());
		phoneTwoEdit.setText(mWSettings.getSdNum2());
		phoneThreeEdit.setText(mWSettings.getSdNum3());
		phoneFourEdit.setText(mWSettings.getSdNum4());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.speed_dial);
		builder.setView(sosView);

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
						String phoneOne = phoneOneEdit.getText().toString();
						String phoneTwo = phoneTwoEdit.getText().toString();
						String phoneThree = phoneThreeEdit.getText().toString();
						String phoneFour = phoneFourEdit.getText().toString();
					}
				});
		builder.create().show();
	}

	/**
	 * Produces e.g. {"imei":"x","sdnum1":"1",...,"edition":"gc","appid":...}, with the key order
	 * not guaranteed; returns null if a JSONException occurs.
	 */
	public String buildSosSetJson(String imei, String phone1, String phone2,
			String phone3, String phone4) {
		JSONObject jsonObject;
		String jsonJsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("sdnum1", phone1);
			jsonObject.put("sdnum2", phone2);
			jsonObject.put("sdnum3", phone3);
			jsonObject.put("sdnum4", phone4);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", Util.getAppId());
			jsonJsonObject = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonJsonObject;
	}

	private void setSosInfo(final String imeiStr, String phone1, String phone2,
			String phone3, String phone4) {
		String jsonString = buildSosSetJson(imeiStr, phone1, phone2, phone3,
				phone4);

		StringEntity se = null;
		try {
			// If the UTF-8 encoding is unsupported, the method returns before touching the MQTT
			// service or the network.
			se = new StringEntity(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		MQTTService mqtt = MQTTService.getInstance();
		// When the service is not connected it is stopped and started again; the HTTP request is
		// sent either way.
		if (!mqtt.isAlreadyConnected()) {
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mqtt.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}

		// Message 1 is queued for 800 ms later, before the request is sent, so it fires whatever
		// the response.
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String stringBody = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + stringBody);
							// Drops everything before the first '[' so the markers below are
							// matched on the bracketed part; e.g. "ok[1]" becomes "[1]".
							int indexStart = stringBody.indexOf("[");
							if (indexStart >= 0) {
								stringBody = stringBody.substring(indexStart,
										stringBody.length());
							}
							// "[1]" sends message 3 with a MSG_CONTENT text. "[0]" sends message 2
							// and the watch_not_online toast. Any other body sends message 2,
							// redraws the summary and shows set_fail.
							if (stringBody.contains("[1]")) {
								Message msgtemp = mHandler
										.obtainMessage(3);
								Bundle bundle = new Bundle();
								bundle.putString("MSG_CONTENT",
										"正在下发到手表...");
								msgtemp.setData(bundle);
								mHandler.sendMessage(msgtemp);
							} else if (stringBody.contains("[0]")) {
								mHandler.sendEmptyMessage(2);
								showToast(R.string.watch_not_online);
							} else {
								mHandler.sendEmptyMessage(2);
								updateSdSummary();
								showToast(R.string.set_fail);
							}

						} else {
							// An empty body only sends message 2, with no toast and no summary
							// redraw.
							mHandler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setSosInfo=onFailure====");
						// A network or HTTP failure is handled the same way as an unrecognised
						// response body.
						mHandler.sendEmptyMessage(2);
						updateSdSummary();
						showToast(R.string.set_fail);
					}
				});
	}
}
