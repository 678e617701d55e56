/*
 * Shows a pull-to-refresh list of service records loaded from a server for the signed-in account.
 * Each onResume calls autoRefresh, which puts the list into its refreshing state; the refresh
 * listener then runs trainListSyncRequest, which posts the account id as JSON. A successful reply
 * with status "1" is handed to successSyncTrainList, which rebuilds envoyServiceList. That list is
 * the same instance the TaskAdapter reads, so notifying the adapter redraws the rows.
 */
package com.fenvitix.guardenvoy;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * guardian envoy service list activity
 */
public class EnvoyServiceListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {
    private static final String TAG = "EnvoyServiceListActivity";
    /**
     * Created when the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread.
     */
    private final Handler mHandler = new Handler();

    private LayoutInflater mFactory;

    PullToRefreshListView mPullToRefreshListView;

    TaskAdapter mTaskAdapter;
    /**
     * Shared by reference with mTaskAdapter; later updates clear and refill this instance and
     * never reassign it, because the adapter would keep showing the old list.
     */
    List<EnvoyService> envoyServiceList;

    /**
     * Inner, non-static class, so instances are tied to the enclosing activity.
     */
    class EnvoyService {
        // Only id and content are kept from the server record
        public EnvoyService(String id, String envoyid,String province, String city, String area, String community, String content, String time,
                            String form) {
            this.id = id;
            this.content = content;
        }

        public String id;
        public String envoyid;
        public String province;
        public String city;
        public String area;
        public String community;
        public String content;
        public String time;
        public String form;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id + "=pos=" + pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for TaskAdapter.getView, which inflates every new row through it.
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.message_center_list_layout);
        View newActionBarView = initActionbar(R.layout.custom_actionbar_layout);
        TextView titleView = (TextView) newActionBarView.findViewById(R.id.custom_actionbar_title);
        titleView.setText(R.string.envoy_service);
        ImageView btnBack = (ImageView) newActionBarView.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnvoyServiceListActivity.this.finish();
            }
        });
        TextView nextBtn = (TextView) newActionBarView.findViewById(R.id.custom_actionbar_menu_1);
        nextBtn.setText(R.string.action_add);
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Must exist before the adapter is built on the next lines, since getCount reads its size
        // directly.
        envoyServiceList = new ArrayList<EnvoyService>();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.health_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnCreateContextMenuListener(this);
        mTaskAdapter = new TaskAdapter(envoyServiceList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        // Only the top pull is enabled, which matches the start-only loading layout the labels
        // below are set on.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");//Pull To Refresh
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//Loading...
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新数据");

        // All data loads pass through this listener, including the ones started by autoRefresh.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                trainListSyncRequest();
            }
        });
    }

    public void autoRefresh() {
        // Runs after the current onResume has returned; in this library, setRefreshing(true)
        // enters the refreshing state and invokes the refresh listener. Every return to the screen
        // therefore reloads the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);
    }

    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * The lock covers only building and sending the request; the reply arrives later through the
     * handler, after the lock has been released.
     */
    public synchronized void trainListSyncRequest() {
        HealthDayLog.i(TAG, "trainListSyncRequest()");
        // When no "userid" preference exists, the value is null, and JSONObject.put drops the key,
        // so the body becomes "{}".
        String accountId = Util.getPrefKeyValue("userid", null);
        String jsonData;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account",accountId);
            jsonData = jsonObject.toString();//converts to json
            HealthDayLog.i(TAG, "==trainListSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==trainListSyncRequest==post======>");
        // The handler is created on the UI thread here, so its callbacks are delivered there,
        // which allows them to touch the list view and adapter directly.
        HttpUtil.post(this, "http://203.0.113.10/apk/e1/envoynursedinfo.php",
                se, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        //after refresh complete
                        onRefreshComplete();
                        // The spinner has already stopped on the line above, so an empty body, bad
                        // JSON or a status other than "1" leaves the old rows on screen without a
                        // stuck refresh indicator.
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                String status = jsonObject.getString("status");
                                // getString turns a numeric 1 into "1", so both {"status":1} and
                                // {"status":"1"} take this branch.
                                if ("1".equals(status)) {
                                    JSONArray data= jsonObject.getJSONArray("data");
                                    successSyncTrainList(data);
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                        //after refresh complete
                        onRefreshComplete();
                    }
                });
    }

    public void successSyncTrainList(JSONArray jsonArray) {
        // A null array leaves the current rows untouched.
        if (jsonArray != null) {
            // The list is emptied before parsing. Each getString throws on a missing key, which
            // ends the loop but keeps the entries already added. For example, five records where
            // the third lacks "form" leave two rows.
            envoyServiceList.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String envoyid = jsonObject.getString("envoyid");
                    String province = jsonObject.getString("province");
                    String city = jsonObject.getString("city");
                    String area = jsonObject.getString("area");
                    String community = jsonObject.getString("community");
                    String content = jsonObject.getString("content");
                    String time = jsonObject.getString("time");
                    String form = jsonObject.getString("form");
                    // All nine fields are read and required, even though the constructor keeps
                    // only two of them.
                    EnvoyService es = new EnvoyService(id, envoyid,province, city, area, community, content, time,
                            form);
                    envoyServiceList.add(es);
                }
            } catch (JSONException e1) {
                    HealthDayLog.e(TAG, "===successSyncTrainList error===" + e1.toString());
            }
            // Sits outside the try, so the adapter is notified even after a partial parse; it must
            // run on the UI thread, which the response handler provides.
            mTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class TaskAdapter extends BaseAdapter {
        List<EnvoyService> envoyServiceList;
        String setOk;

        public TaskAdapter(List<EnvoyService> envoyServiceList) {
            this.envoyServiceList = envoyServiceList;
            // Resolved through the enclosing activity's resources, which is why the adapter is
            // only created inside onCreate.
            setOk = getString(R.string.set_success);
        }

        public int getCount() {
            return envoyServiceList.size();
        }

        public Object getItem(int position) {
            return envoyServiceList.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id, which is the id that onItemClick receives.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only new rows are inflated, with attachToRoot
            // false because the ListView adds them itself.
            if (convertView == null) {
                convertView = mFactory.inflate(R.layout.train_listview_item_layout, parent, false);
            }
            EnvoyService envoyService = envoyServiceList.get(position);
            TextView mDateTimeTxt = (TextView) convertView.findViewById(R.id.health_data_item_date_time);
            // The record's id is written into the view named for date and time, and its content
            // into the data view.
            mDateTimeTxt.setText(envoyService.id);
            TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
            mDataTxt.setText(envoyService.content);
            return convertView;
        }
    }
}
