/*
 * Shows a device's temperature alarm settings, held in a WSettings object, and holds the code that
 * sends changes to a remote setup endpoint. The range summary and a read-only alarm check box are
 * filled from mWSettings on every resume and again whenever updateWSetting swaps in new settings.
 * setTeAlarm and setTeRange each post a JSON body built by the matching build method. Each sends
 * the inherited handler message 1 after 800 ms and message 2 when the reply arrives. On a reply
 * marked [1], each writes the new values into mWSettings and saves them through HealthControl
 * before refreshing the views.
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
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TeSettingsFragment extends BaseFragment {
    private static final String TAG = "DataFragment";

    private TextView teRangeTv;
    private RelativeLayout teRangeLayout;
    /**
     * Format strings loaded in onCreateView: the summary takes the low limit and then the high
     * limit, and the upper and lower labels each take one float in degrees.
     */
    String mTeRangeSummary;
    String upperStr;
    String lowerStr;
    private CheckBox mWarnningCheck;

    Cursor cursorWs;

    /**
     * Null when the no-argument constructor is used; the view updates then show the update-failed
     * text and an unchecked box instead of values.
     */
    WSettings mWSettings = null;
    
    public TeSettingsFragment() {
    }
    
    /**
     * Android recreates fragments through the no-argument constructor, so settings passed here
     * only apply when code creates the fragment directly; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("ValidFragment")
    public TeSettingsFragment(WSettings settings) {
        mWSettings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        View view = inflater.inflate(R.layout.te_settings_layout, null);
        teRangeLayout = (RelativeLayout) view.findViewById(R.id.te_range_layout);
        teRangeTv = (TextView) view.findViewById(R.id.te_range_summary);
        // getString needs the fragment to be attached, so these strings are read here rather than
        // in field initialisers.
        upperStr = getString(R.string.temperature_range_upper);
        lowerStr = getString(R.string.temperature_range_lower);
        mTeRangeSummary = getString(R.string.temperature_range_preference_summary);

        mWarnningCheck = (CheckBox) view.findViewById(R.id.te_warnning_check);
        // Checked only when settings exist and report an enabled alarm; disabling the box makes it
        // a pure display of mWSettings that the user cannot toggle here.
        mWarnningCheck.setChecked(mWSettings != null && mWSettings.isTeAlarm());
        mWarnningCheck.setEnabled(false);

        // mHandler is inherited; it is created with the view so the network callbacks below have a
        // handler to send messages 1 and 2 to.
        mHandler = new MyHandler(getActivity());
        return view;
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
     * Replaces the settings and refreshes both views at once; both updates touch views created in
     * onCreateView, so this must only be called after that.
     */
    public void updateWSetting(WSettings settings) {
        mWSettings = settings;
        
        updateTeRangeSummary();
        updateTeAlarm();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        
        // Re-reads mWSettings on every resume so the views match any settings changed while the
        // fragment was paused.
        updateTeRangeSummary();
        updateTeAlarm();
    }


    private void updateTeRangeSummary() {
        if (mWSettings != null ) {
            // Low limit is the first format argument and high the second, e.g. low 36.0 and up
            // 37.5 fill the summary in that order.
            teRangeTv.setText(String.format(mTeRangeSummary, mWSettings.getTeLow(), mWSettings.getTeUp()));
        } else {
            teRangeTv.setText(R.string.update_failed);
        }
    }

    private void updateTeAlarm() {
        mWarnningCheck.setChecked(mWSettings != null && mWSettings.isTeAlarm());
    }

    /**
     * Builds a dialog with two seek bars covering 32.0 to 42.0 degrees in 0.1 steps; mWSettings
     * must be non-null because its limits seed the bars.
     */
    private void showRangeDialog() {
        View view = View.inflate(getActivity(), R.layout.set_range_layout, null);
        final TextView upperTxt = (TextView) view.findViewById(R.id.upper_limit_txt);
        final TextView lowerTxt = (TextView) view.findViewById(R.id.lower_limit_txt);
        SeekBar upperSb = (SeekBar) view.findViewById(R.id.upper_limit_sb);
        SeekBar lowerSb = (SeekBar) view.findViewById(R.id.lower_limit_sb);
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
                // progress is offset from 32.0 degrees in tenths of a degree
                upperTxt.setText(String.format(upperStr, (progress + 320) / 10.0f));             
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
                // Same mapping as the upper bar, e.g. progress 40 gives (40 + 320) / 10 = 36.0.
                lowerTxt.setText(String.format(lowerStr, (progress + 320) / 10.0f));
            }
        });;
        // 100 tenths above the 32.0 base puts the top of both bars at 42.0.
        int max = 100;
        upperSb.setMax(max);
        lowerSb.setMax(max);

        // Inverse of the label mapping: an upper limit of 37.5 gives 375 - 320 = 55, and the int
        // cast truncates, so 37.56 also gives 55; SeekBar clamps values below 0 or above 100.
        int upProgress = (int) (mWSettings.getTeUp() * 10.0f) - 320;
        int lowProgress = (int) (mWSettings.getTeLow() * 10.0f) - 320;
        // The listeners are attached first so these calls fire onProgressChanged and fill both
        // labels with the starting values.
        upperSb.setProgress(upProgress);
        lowerSb.setProgress(lowProgress);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.temperature_range_preference_title);
        builder.setView(view);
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

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the alarm flag from the check box, not from any argument, and returns null if a put
     * throws; e.g. a checked box gives temperalarm 1 alongside imei, edition "gc" and the app id.
     */
    public String buildTeAlarmJson(String imei) {
        JSONObject object = null;
        String jsonArgs = null;


        try {
            object = new JSONObject();
            object.put("imei", imei);
            object.put("temperalarm", mWarnningCheck.isChecked() ? 1: 0);
            object.put("edition", "gc");
            object.put("appid", Util.getAppId());

            jsonArgs = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArgs;
    }

    /**
     * The alarm argument is only used to store the new state after a [1] reply; the request body
     * comes from the check box.
     */
    private void setTeAlarm(String imei, final boolean alarm) {
        String jsonArgs = buildTeAlarmJson(imei);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonArgs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returning here skips both the handler messages and the request.
            return;
        }
        
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", entity, "application/json",
            new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    mHandler.sendEmptyMessage(2);
                    // An empty body leaves the views unchanged; only message 2 has been sent.
                    if (responseBody.length > 0) {
                        String msg = new String(responseBody);
                        HealthDayLog.i(TAG, "==setTeAlarm == onSuccess====" + msg);
                        // Text before the first bracket is dropped; with no bracket the whole body
                        // is matched as is.
                        int start = msg.indexOf("[");
                        if (start >= 0) {
                            msg = msg.substring(start);
                        }
                        // [1] is tested first; "[-1]" does not contain "[1]", so the three codes
                        // never overlap.
                        if (msg.contains("[1]")) {
                            mWSettings.setTeAlarm(alarm ? 1 : 0);
                            HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                            showToast(R.string.set_success);
                        } else if (msg.contains("[-1]")) {
                            // On a failure code the box is reset from the unchanged mWSettings.
                            updateTeAlarm();
                            showToast(R.string.set_fail);
                        } else if (msg.contains("[0]")) {
                            updateTeAlarm();
                            showToast(R.string.watch_not_online);
                        }
                    }
                }
    
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    HealthDayLog.i(TAG, "=setTeAlarm=onFailure====");
                    mHandler.sendEmptyMessage(2);
                    // A network failure restores the box the same way but shows no toast.
                    updateTeAlarm();
                }
            });
    }

    /**
     * Limits are written as given in degrees, e.g. up 38.0 and low 35.5 become hightemper 38.0 and
     * lowtemper 35.5.
     */
    public String buildTeRangeJson(String imei, float up, float low) {
        JSONObject object = null;
        String jsonArgs = null;


        try {
            object = new JSONObject();
            object.put("imei", imei);
            object.put("hightemper", up);
            object.put("lowtemper", low);
            object.put("edition", "gc");
            object.put("appid", Util.getAppId());

            jsonArgs = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArgs;
    }

    private void setTeRange(String imei, final float up, final float low) {
        String jsonArgs = buildTeRangeJson(imei, up, low);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonArgs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.4/setup.php", entity, "application/json",
            new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    mHandler.sendEmptyMessage(2);
                    if (responseBody.length > 0) {
                        String msg = new String(responseBody);
                        HealthDayLog.i(TAG, "==setTeRange == onSuccess====" + msg);
                        int start = msg.indexOf("[");
                        if (start >= 0) {
                            msg = msg.substring(start);
                        }
                        // Both limits are stored together, persisted, and then shown in the
                        // summary.
                        if (msg.contains("[1]")) {
                            mWSettings.setTeUp(up);
                            mWSettings.setTeLow(low);
                            HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                            updateTeRangeSummary();
                            showToast(R.string.set_success);
                        } else if (msg.contains("[-1]")) {
                            updateTeRangeSummary();
                            showToast(R.string.set_fail);
                        } else if (msg.contains("[0]")) {
                            // Unlike the other codes, [0] leaves the summary as it was.
                            showToast(R.string.watch_not_online);
                        }
                    }
                }
    
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    HealthDayLog.i(TAG, "=setTeRange=onFailure====");
                    mHandler.sendEmptyMessage(2);
                    // Redraws the summary from the stored limits, which were not changed by this
                    // request.
                    updateTeRangeSummary();
                }
            });
    }    

}
