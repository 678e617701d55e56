/*
 * Lists weekly report entries and lets the user toggle weekly reports for one device through a
 * check box that posts the new state to a remote setup endpoint. The check box is enabled only
 * while mWSettings is set, and after each reply its checked state is reset from mWSettings, so the
 * stored settings decide what it shows. Tapping a row opens WeeklyReportActivity on that entry's
 * URI as HTML. Rows come from TaskAdapter, which reads the same list object the fragment creates
 * in onCreateView.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.WeeklyReportActivity;
import com.fenvitix.guardenvoy.bean.WeeklyBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "DataFragment";
    TaskAdapter mTaskAdapter;
    /**
     * Null until set by the settings constructor or updateWSetting; most methods below read it
     * without a check once the check box is enabled.
     */
    WSettings mWSettings = null;
    ListView listView;
    /**
     * Built from the activity in onCreateView and used by TaskAdapter to inflate rows.
     */
    private LayoutInflater mFactory = null;
    List<WeeklyBean> weeklyList;
    private CheckBox mWeeklyCheck;

    public WeeklyFragment() {
    }

    @SuppressLint("ValidFragment")
    public WeeklyFragment(WSettings settings) {
        mWSettings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly, null);
        mFactory = LayoutInflater.from(getActivity());
        mWeeklyCheck = (CheckBox) view.findViewById(R.id.health_weekly_check);
        // The click arrives after the box has toggled, so isChecked gives the requested state;
        // nothing is sent while settings are absent.
        mWeeklyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWSettings != null) {
                    // The device id is sent as the imei string in the request body.
                    setWeeklyAlarm(mWSettings.getDid(), mWeeklyCheck.isChecked());
                }
            }
        });
        // A fresh list per view creation, handed to the adapter by reference, so both read the
        // same entries.
        weeklyList = new ArrayList<WeeklyBean>();
        listView = (ListView) view.findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        // Registers this fragment to build context menus for long-pressed rows.
        listView.setOnCreateContextMenuListener(this);
        mTaskAdapter = new TaskAdapter(weeklyList);
        listView.setAdapter(mTaskAdapter);
        listView.setOnItemClickListener(this);
        mHandler = new MyHandler(getActivity());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");

    }

    public void weeklySyncRequest(int did) {
    }

    public void successSyncWeekly(String params, String weekly) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must follow onCreateView because updateWeekly touches the check box.
     */
    public void updateWSetting(WSettings settings) {
        mWSettings = settings;
        updateWeekly();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateWeekly();
    }

    /**
     * Without settings the box is disabled, so its click handler cannot run with null settings.
     */
    private void updateWeekly() {
        if (mWSettings != null) {
            mWeeklyCheck.setEnabled(true);
            mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
            weeklySyncRequest(mWSettings.getDid());
        } else {
            mWeeklyCheck.setEnabled(false);
        }
    }

    /**
     * Assumes mWSettings is non-null; it is only reached from request callbacks started after the
     * null check on click.
     */
    private void updateWeeklyAlarm() {
        mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id);
        // The adapter returns weeklyList.get(pos), so pos must be within that list.
        WeeklyBean weeklyBean = (WeeklyBean) listView.getAdapter().getItem(pos);
        Intent intent = new Intent();
        intent.setClass(getActivity(), WeeklyReportActivity.class);
        Uri uri = Uri.parse(weeklyBean.getUri());
        // setDataAndType sets both at once; calling setData and setType separately would clear the
        // other value.
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
    }

    private void setWeeklyAlarm(final int did, final boolean alarm) {
        StringEntity se = null;
        try {
            // The JSON reads the check box, which already holds the new state when the click
            // handler runs.
            se = new StringEntity(buildWeeklyAlarmJson(String.valueOf(did)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }
        mHandler.sendEmptyMessageDelayed(1, 800);
        String setup_url = "http://203.0.113.5/apk/v1.4/setup.php";
        HttpUtil.post(getActivity(), setup_url, se,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] response) {
                        mHandler.sendEmptyMessage(2);
                        // Every reply first resets the box to the stored value, so if no known
                        // code follows, the box shows the old state.
                        updateWeeklyAlarm();
                        if (response.length > 0) {
                            String advice_str = new String(response);
                            HealthDayLog.i(TAG,
                                    "==setWeeklyAlarm == onSuccess====" + advice_str);
                            // A body with no bracket gets no toast and changes nothing further.
                            if (advice_str.contains("[")) {
                                advice_str = advice_str.substring(advice_str.indexOf("["));
                                if (advice_str.contains("[1]")) {
                                    // Stores the new state, shows it, and persists it through
                                    // HealthControl.
                                    mWSettings.setWeeklyAlarm(alarm ? 1 : 0);
                                    updateWeeklyAlarm();
                                    HealthControl.getInstance()
                                            .updateWSettingsByWS(mWSettings);
                                    showToast(R.string.set_success);
                                } else if (advice_str.contains("[-1]")) {
                                    updateWeeklyAlarm();
                                    showToast(R.string.set_fail);
                                } else if (advice_str.contains("[0]")) {
                                    updateWeeklyAlarm();
                                    showToast(R.string.watch_not_online);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] errorResponse, Throwable e) {
                        HealthDayLog.i(TAG, "=setWeeklyAlarm=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        updateWeeklyAlarm();
                    }
                });
    }

    /**
     * E.g. a checked box gives weekreport 1 alongside imei, edition "gc" and the app id; returns
     * null if a put throws.
     */
    public String buildWeeklyAlarmJson(String imei) {
        JSONObject object = null;
        String jsonArgs = null;

        try {
            object = new JSONObject();
            object.put("imei", imei);
            object.put("weekreport", mWeeklyCheck.isChecked() ? 1 : 0);
            object.put("edition", "gc");
            object.put("appid", Util.getAppId());

            jsonArgs = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArgs;
    }

    /**
     * Adapter over the shared list; an inner class so it can use the fragment's mFactory and
     * activity.
     */
    class TaskAdapter extends BaseAdapter {
        List<WeeklyBean> weeklyList;

        public TaskAdapter(List<WeeklyBean> weeklyList) {
            this.weeklyList = weeklyList;
        }

        public int getCount() {
            return weeklyList.size();
        }

        public Object getItem(int position) {
            return weeklyList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, so they shift if entries are inserted or removed.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; inflating with the parent but without attaching lets the row
            // keep its layout params.
            if (convertView == null) {
                convertView = mFactory.inflate(R.layout.daily_listview_item_layout,
                        parent, false);
            }
            WeeklyBean bean = weeklyList.get(position);
            
            TextView mDataTimeTxt = (TextView) convertView
                    .findViewById(R.id.health_data_item_date);
            TextView textView = (TextView) convertView.findViewById(R.id.health_data_item_data);
            // Only the date field of the row is filled, formatted through Util for the current
            // activity.
            String dateTime = Util.formatDate(getActivity(), bean.getDatetime());
            mDataTimeTxt.setText(dateTime);
            return convertView;
        }

    }

}
