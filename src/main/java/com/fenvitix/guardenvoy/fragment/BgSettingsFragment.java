/*
 * Shows a device's blood-glucose alert settings from a WSettings object and sends changes to the
 * alarm flag or the glucose range to a server as JSON. onCreateView binds the views, and onResume
 * and updateWSetting redraw the range summary and the checkbox from mWSettings. setBgAlarm and
 * setBgRange each build a body with the matching build method and post it. On a "[1]" reply they
 * write the new values into mWSettings and persist them through HealthControl; other replies
 * re-render from the unchanged settings. mHandler gets message 1 after an 800 ms delay when a post
 * starts, and message 2 when it ends.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mWSettings is the one settings object that the summary, checkbox, dialog and requests all read,
 * and that successful replies update in place.
 */
public class BgSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	private CheckBox mWarnningCheck;
	private RelativeLayout bgRangeLayout;
	private TextView bgRangeTv;
	/**
	 * Both are format strings loaded in onCreateView, each taking one float for a slider label in
	 * showRangeDialog.
	 */
	String upperStr;
	String lowerStr;
	Cursor cursorWs;
	WSettings mWSettings = null;
	/**
	 * Format string that takes the low value first, then the high value.
	 */
	String mBgRangeSummary;

	public BgSettingsFragment() {
	}

	/**
	 * When the framework recreates the fragment it uses the no-argument constructor, so mWSettings
	 * stays null until updateWSetting supplies it.
	 */
	@SuppressLint("ValidFragment")
	public BgSettingsFragment(WSettings wSettings) {
		mWSettings = wSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bg_settings_layout, null);

		bgRangeLayout = (RelativeLayout) v.findViewById(R.id.bg_range_layout);
		bgRangeTv = (TextView) v.findViewById(R.id.bg_range_summary);
		upperStr = getString(R.string.blood_glucose_range_upper);
		lowerStr = getString(R.string.blood_glucose_range_lower);
		mBgRangeSummary = getString(R.string.blood_glucose_range_preference_summary);
		mWarnningCheck = (CheckBox) v.findViewById(R.id.bg_warnning_check);
		// The checkbox only mirrors the stored alarm flag and is disabled, so the user cannot
		// toggle it here; with no settings it shows unchecked.
		mWarnningCheck.setChecked(mWSettings != null && mWSettings.isBgAlarm());
		mWarnningCheck.setEnabled(false);
		// mHandler is inherited from BaseFragment and must exist before setBgAlarm or setBgRange
		// posts messages to it.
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

	/**
	 * Both redraw steps touch views bound in onCreateView, so call this only after the view
	 * exists.
	 */
	public void updateWSetting(WSettings wSettings) {
		mWSettings = wSettings;
		updateBgRangeSummary();
		updateBgAlarm();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateBgRangeSummary();
		updateBgAlarm();
	}

	private void updateBgRangeSummary() {
		if (mWSettings != null) {
			// The low limit is passed before the high limit to match the order of arguments in the
			// summary format string.
			bgRangeTv.setText(String.format(mBgRangeSummary,
					mWSettings.getBgLow(), mWSettings.getBgUp()));
		} else {
			// Without settings the summary shows the update-failed text rather than stale values.
			bgRangeTv.setText(R.string.update_failed);
		}
	}

	private void updateBgAlarm() {
		mWarnningCheck.setChecked(mWSettings != null && mWSettings.isBgAlarm());
	}

	private void showRangeDialog() {
		final View setRangeView = View.inflate(getActivity(),
				R.layout.set_range_layout, null);
		final TextView upperTxt = (TextView) setRangeView
				.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt = (TextView) setRangeView
				.findViewById(R.id.lower_limit_txt);
		SeekBar upperSb = (SeekBar) setRangeView
				.findViewById(R.id.upper_limit_sb);
		SeekBar lowerSb = (SeekBar) setRangeView
				.findViewById(R.id.lower_limit_sb);

		// seek bar progress 0..100 maps to a glucose value of 2.0..12.0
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
				// For example, progress 35 gives (35 + 20) / 10 = 5.5, which fills the upper-limit
				// label.
				upperTxt.setText(String.format(upperStr,
						(float) (progress + 20) / 10));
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
				lowerTxt.setText(String.format(lowerStr,
						(float) (progress + 20) / 10));
			}
		});
		// With a maximum of 100 the right end of either bar is (100 + 20) / 10 = 12.0.
		upperSb.setMax(100);
		lowerSb.setMax(100);

		// Inverse of the label mapping: a stored 6.0 becomes 60 - 20 = 40; the int cast drops any
		// remainder below one tenth.
		int bgUpProgress = (int) (mWSettings.getBgUp() * 10) - 20;
		int bgLowProgress = (int) (mWSettings.getBgLow() * 10) - 20;
		// Progress is set after the listeners are attached, so a changed progress fills the labels
		// through onProgressChanged.
		upperSb.setProgress(bgUpProgress);
		lowerSb.setProgress(bgLowProgress);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(
				getActivity());
		dialogbuilder.setTitle(R.string.blood_glucose_range_preference_title);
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
	 * The flag sent is the checkbox's current state as 1 or 0, not a parameter; the method returns
	 * null if the JSON cannot be built.
	 */
	public String buildBgAlarmJson(String imei) {
		JSONObject jsonObject = null;
		String stringcontext = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("bsalarm", mWarnningCheck.isChecked() ? 1 : 0);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", com.fenvitix.guardenvoy.Util.getAppId());
			stringcontext = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringcontext;
	}

	/**
	 * The bgAlarm argument is only written to mWSettings once the server confirms; until then the
	 * stored flag is unchanged.
	 */
	private void setBgAlarm(String imei, final boolean bgAlarm) {
		String json = buildBgAlarmJson(imei);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		// Message 1 is queued with an 800 ms delay before the post, and message 2 is sent from
		// both the success and the failure callback.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(
				getActivity(),
				"http://203.0.113.10/apk/v1.4/setup.php",
				entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						// An empty body ends the reply after message 2, with no settings change
						// and no toast.
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==setBgAlarm == onSuccess====" + result);
							// The reply is cut from its first "[" so only the bracketed status is
							// matched: "[1]" means success, "[-1]" means failure, "[0]" means the
							// device is offline, and any other text changes nothing.
							int start = result.indexOf("[");
							result = result.substring(start);
							if (result.contains("[1]")) {
								// The flag is stored as 1 or 0 and then persisted, so the local
								// copy and the database follow the server.
								mWSettings.setBgAlarm(bgAlarm ? 1 : 0);
								HealthControl.getInstance().updateWSettingsByWS(
										mWSettings);
								showToast(R.string.set_success);
							} else if (result.contains("[-1]")) {
								// Resets the checkbox to the stored flag, which this reply left
								// unchanged.
								updateBgAlarm();
								showToast(R.string.set_fail);
							} else if (result.contains("[0]")) {
								updateBgAlarm();
								showToast(R.string.watch_not_online);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setBgAlarm=onFailure====");
						mHandler.sendEmptyMessage(2);
						// On a network failure the checkbox goes back to the stored flag.
						updateBgAlarm();
					}

				});
	}
	
	/**
	 * The limits go into the JSON as floats under highbs and lowbs; the method returns null if
	 * building fails.
	 */
	public String buildBgRangeJson(String imei, float bgUpLimit, float bgLowLimit) {
		JSONObject jsonObject = null;
		String stringcontext = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("highbs", bgUpLimit);
			jsonObject.put("lowbs", bgLowLimit);
			jsonObject.put("edition", "gc");
			jsonObject.put("appid", com.fenvitix.guardenvoy.Util.getAppId());
			stringcontext = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringcontext;
	}
	
	/**
	 * Same request and reply flow as setBgAlarm, but for the glucose range limits.
	 */
	private void setBgRange(String imei, final float bgUpLimit, final float bgLowLimit) {
		String json = buildBgRangeJson(imei, bgUpLimit, bgLowLimit);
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
							HealthDayLog.i(TAG, "==setBgRange == onSuccess====" + result);
							int start = result.indexOf("[");
							result = result.substring(start);
							if (result.contains("[1]")) {
								// Both limits are stored only after a "[1]" reply, then persisted,
								// and the summary is redrawn from them.
								mWSettings.setBgUp(bgUpLimit);
								mWSettings.setBgLow(bgLowLimit);
								HealthControl.getInstance().updateWSettingsByWS(
										mWSettings);
								updateBgRangeSummary();
								showToast(R.string.set_success);
							} else if (result.contains("[-1]")) {
								updateBgRangeSummary();
								showToast(R.string.set_fail);
							} else if (result.contains("[0]")) {
								// A "[0]" reply shows the offline toast but leaves the summary as
								// it was.
								showToast(R.string.watch_not_online);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=setBgRange=onFailure====");
						mHandler.sendEmptyMessage(2);
						updateBgRangeSummary();
					}

				});
	}
}
