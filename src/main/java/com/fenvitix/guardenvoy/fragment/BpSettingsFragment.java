/*
 * Shows a device's blood-pressure alert settings from a WSettings object and sends changes to the
 * alarm flag or to the systolic and diastolic limits to a server as JSON. onCreateView binds the
 * views; updateWSetting redraws the range summary and the checkbox, while onResume redraws only
 * the summary. setBpAlarm and setBpRange post a body made by the matching build method. On a "[1]"
 * reply they store the new values in mWSettings and persist them through HealthControl. mHandler
 * gets message 1 after 800 ms and message 2 when the post ends.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.adapter.MySpinnerAdapter;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mWSettings is the shared settings object that the summary, checkbox, dialog and requests read,
 * and that confirmed replies update in place.
 */
public class BpSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	private CheckBox mWarnningCheck;
	private RelativeLayout bpRangeLayout;
	private TextView bpRangeTv;
	/**
	 * Lowest value offered in the range spinners, and also the offset between a value and its
	 * spinner position.
	 */
	private final int START_INDEX = 30;
	List<String> spnValueList;
	Cursor cursorWs;
	WSettings mWSettings = null;
	/**
	 * Format string taking, in order, diastolic low, diastolic up, systolic low and systolic up.
	 */
	String mBpRangeSummary;
	private TextView bpWarnTv;

	public BpSettingsFragment() {
	}

	/**
	 * When the framework recreates the fragment it uses the no-argument constructor, leaving
	 * mWSettings null until updateWSetting is called.
	 */
	@SuppressLint("ValidFragment")
	public BpSettingsFragment(WSettings wSettings) {
		mWSettings = wSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bp_settings_layout, null);

		bpRangeLayout = (RelativeLayout) v.findViewById(R.id.bp_range_layout);
		bpRangeTv = (TextView) v.findViewById(R.id.bp_range_summary);
		mWarnningCheck = (CheckBox) v.findViewById(R.id.bp_warnning_check);
		// With no settings the checkbox keeps its layout state; it is disabled either way, so it
		// only displays the stored flag.
		if (mWSettings != null) {
			mWarnningCheck.setChecked(mWSettings.isBpAlarmEnable());
		}
		mWarnningCheck.setEnabled(false);
		mBpRangeSummary = getString(R.string.bp_range_up_low);
		// mHandler is inherited from BaseFragment and must be created before any request posts
		// messages to it.
		mHandler = new MyHandler(getActivity());
		return v;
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

	public void updateWSetting(WSettings wSettings) {
		mWSettings = wSettings;
		updateBpRangeSummary();
		updateBpAlarm();
	}

	/**
	 * Only the range summary is redrawn here; the checkbox is set in onCreateView and
	 * updateWSetting.
	 */
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateBpRangeSummary();
	}

	private void updateBpRangeSummary() {
		// With no settings the summary keeps whatever text the layout gave it.
		if (mWSettings == null) {
			return;
		}
		bpRangeTv.setText(String.format(mBpRangeSummary,
				mWSettings.getBpDisaLow(), mWSettings.getBpDisaUp(),
				mWSettings.getBpSysLow(), mWSettings.getBpSysUp()));
	}

	/**
	 * Requires mWSettings to be non-null, since the flag is read from it directly.
	 */
	private void updateBpAlarm() {
		mWarnningCheck.setChecked(mWSettings.isBpAlarmEnable());
	}

	/**
	 * The parameter shadows the field, so the spinners start from the settings passed in.
	 */
	private void showRangeDialog(WSettings mWSettings) {
		final View setRangeView = View.inflate(getActivity(),
				R.layout.set_bp_range_layout, null);
		final Spinner diastolicLowSp = (Spinner) setRangeView
				.findViewById(R.id.diastolic_low_sp);
		final Spinner diastolicUpSp = (Spinner) setRangeView
				.findViewById(R.id.diastolic_up_sp);
		final Spinner systolicLowSp = (Spinner) setRangeView
				.findViewById(R.id.systolic_low_sp);
		final Spinner systolicUpSp = (Spinner) setRangeView
				.findViewById(R.id.systolic_up_sp);

		// The list is rebuilt on each call and holds the strings "30" through "250", which is 221
		// entries shared by all four adapters.
		spnValueList = new ArrayList<String>();
		for (int i = START_INDEX; i <= 250; i++) {
			spnValueList.add(String.format("%1$d", i));
		}
		diastolicLowSp
				.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		diastolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A value maps to position value - 30; for example, a diastolic low of 60 selects position
		// 30, which shows "60".
		diastolicLowSp.setSelection(mWSettings.getBpDisaLow() - START_INDEX);

		diastolicUpSp
				.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		diastolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Same value-to-position offset as the diastolic low spinner.
		diastolicUpSp.setSelection(mWSettings.getBpDisaUp() - START_INDEX);

		systolicLowSp
				.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		systolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Same offset; a systolic low of 90 selects position 60.
		systolicLowSp.setSelection(mWSettings.getBpSysLow() - START_INDEX);

		systolicUpSp
				.setAdapter(new MySpinnerAdapter(getActivity(), spnValueList));
		systolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Same offset for the systolic upper limit.
		systolicUpSp.setSelection(mWSettings.getBpSysUp() - START_INDEX);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(
				getActivity());
		dialogbuilder.setTitle(R.string.blood_pressure_range);
		dialogbuilder.setView(setRangeView);
		dialogbuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogbuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = dialogbuilder.create();
		dialog.show();
	}

	/**
	 * The flag sent is the checkbox's current state as 1 or 0; the method returns null if the JSON
	 * cannot be built.
	 */
	public String buildBpAlarmJson(String imei) {
		JSONObject jsonObject = null;
		String stringcontext = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("bpalarm", mWarnningCheck.isChecked() ? 1 : 0);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", com.fenvitix.guardenvoy.Util.getAppId());
			stringcontext = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringcontext;
	}

	/**
	 * bpAlarm is written to mWSettings only after the server confirms with "[1]".
	 */
	private void setBpAlarm(String imei, final boolean bpAlarm) {
		String json = buildBpAlarmJson(imei);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		// Message 1 is queued 800 ms ahead, and message 2 is sent when either callback runs.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(
				getActivity(),
				"http://203.0.113.10/apk/v1.4/setup.php",
				entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						// An empty body ends the reply after message 2 with no change and no
						// toast.
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							int start = result.indexOf("[");
							// When the reply has no "[", the whole body is searched for the status
							// markers.
							if (start >= 0) {
								result = result.substring(start);
							}
							// "[1]" is success, "[-1]" is failure and "[0]" means the device is
							// offline; other text leaves everything unchanged.
							if (result.contains("[1]")) {
								mWSettings.setBpAlarm(bpAlarm ? 1 : 0);
								HealthControl.getInstance().updateWSettingsByWS(
										mWSettings);
								showToast(R.string.set_success);
							} else if (result.contains("[-1]")) {
								// Puts the checkbox back to the stored flag, which this reply did
								// not change.
								updateBpAlarm();
								showToast(R.string.set_fail);
							} else if (result.contains("[0]")) {
								updateBpAlarm();
								showToast(R.string.watch_not_online);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
						mHandler.sendEmptyMessage(2);
						// On a network failure the checkbox is reset to the stored flag.
						updateBpAlarm();
					}

				});
	}
	
	/**
	 * The arguments map to the keys in order: systolic up to sbpupperlimit, systolic low to
	 * sbplowerlimit, diastolic up to dbpupperlimit and diastolic low to dbplowerlimit.
	 */
	public String buildBpRangeJson(String imei, int sysUp, int sysLow,
			int disaUp, int disaLow) {
		JSONObject jsonObject = null;
		String stringcontext = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("sbpupperlimit", sysUp);
			jsonObject.put("sbplowerlimit", sysLow);
			jsonObject.put("dbpupperlimit", disaUp);
			jsonObject.put("dbplowerlimit", disaLow);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", com.fenvitix.guardenvoy.Util.getAppId());
			stringcontext = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringcontext;
	}
	/**
	 * Same request and reply flow as setBpAlarm, but carrying all four pressure limits at once.
	 */
	private void setBpRange(String imei, final int sysUp, final int sysLow,
			final int disaUp, final int disaLow) {
		String json = buildBpRangeJson(imei, sysUp, sysLow, disaUp, disaLow);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(
				getActivity(),
				"http://203.0.113.10/apk/v1.4/setup.php",
				entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							int start = result.indexOf("[");
							if (start >= 0) {
								result = result.substring(start);
							}
							if (result.contains("[1]")) {
 								// All four limits are stored together only on "[1]", then
 								// persisted, and the summary is redrawn from them.
 								mWSettings.setBpSysUp(sysUp);
								mWSettings.setBpSysLow(sysLow);
								mWSettings.setBpDisaUp(disaUp);
								mWSettings.setBpDisaLow(disaLow);
								
								HealthControl.getInstance().updateWSettingsByWS(
										mWSettings);
								updateBpRangeSummary();
								showToast(R.string.set_success);
							} else if (result.contains("[-1]")) {
								// A "[-1]" reply redraws the summary from the unchanged stored
								// limits.
								updateBpRangeSummary();
								showToast(R.string.set_fail);
							} else if (result.contains("[0]")) {
								// A "[0]" reply shows the offline toast and leaves the summary
								// untouched.
								showToast(R.string.watch_not_online);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setBpRange=onFailure====");
						mHandler.sendEmptyMessage(2);
						// On a network failure the summary is redrawn from the stored limits.
						updateBpRangeSummary();
					}

				});
	}
}
