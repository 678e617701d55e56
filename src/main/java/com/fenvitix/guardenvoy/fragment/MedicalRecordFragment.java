/*
 * Shows one member's medical records in a pull-to-refresh list, fetching pages from the server,
 * opening a record for viewing or adding, and deleting one after a confirmation dialog. The member
 * comes from the constructor or updateSelectedMem, and no request is made while it is null.
 * Pulling down, pulling up, onResume and updateSelectedMem all lead to eMedicalListSyncRequest,
 * whose response is parsed by successSyncEMRList into eMedicalRecordList. TaskAdapter holds that
 * same list object, so each change to it shows only after notifyDataSetChanged. The last sync
 * request is kept in mRequestHandle so that leaving the screen or opening another activity can
 * cancel it.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import com.loopj.android.http.RequestHandle;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.MedicalRecordActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.model.EMedicalRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    /**
     * Serve both as request codes for startActivityForResult and as the message codes requireDel
     * sends to mHandler.
     */
    private static final int EMR_ADD = 1;
    private static final int EMR_MD = 2;
    private static final String TAG = "MedicalRecordFragment";

    PullToRefreshListView mPullToRefreshListView;

    TextView uploadMedicalRecordTxt;

    TaskAdapter mTaskAdapter;

    /**
     * Subject of every request; the refresh listener, the upload button, onResume and
     * updateSelectedMem do nothing while this is null.
     */
    MemberBean member = null;

    /**
     * Created in onCreateView and shared with TaskAdapter; index 0 is the record the pull-down
     * request uses as its time bound, the last index the one pull-up uses.
     */
    List<EMedicalRecord> eMedicalRecordList;
    private LayoutInflater mFactory;

    /**
     * Handle of the latest list sync only; delete requests are not stored here.
     */
    RequestHandle mRequestHandle;

    public MedicalRecordFragment() {
    }

    @SuppressLint("ValidFragment")
    public MedicalRecordFragment(MemberBean member) {
        this.member = member;
    }

    /**
     * Needs onCreateView to have run, since it uses the list and adapter made there. Clearing
     * first makes the next sync an empty-list request, so the new member's records replace the old
     * ones.
     */
    public void updateSelectedMem(MemberBean member) {
        this.member = member;
        if (member != null) {
            eMedicalRecordList.clear();
            mTaskAdapter.notifyDataSetChanged();
            autoRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HealthDayLog.i(TAG, "=onCreateView()====");
        View view = inflater.inflate(R.layout.fragment_medical_record, null);
        mFactory = LayoutInflater.from(getActivity());

        uploadMedicalRecordTxt = (TextView) view.findViewById(R.id.upload_medical_record_txt);
        uploadMedicalRecordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (member != null) {
                    // Stops a running sync so its response cannot add rows after the other
                    // activity opens.
                    if (mRequestHandle != null)
                        mRequestHandle.cancel(true);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MedicalRecordActivity.class);
                    // The member's did is sent as SUBID, the same value used as subid in the sync
                    // request.
                    intent.putExtra("SUBID", String.valueOf(member.getDid()));
                    startActivityForResult(intent, EMR_ADD);
                }
            }
        });

        eMedicalRecordList = new ArrayList<EMedicalRecord>();
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.medical_record_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);

        // The long-click listener is set on the inner ListView, while the item-click listener goes
        // through the wrapper.
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);

        mTaskAdapter = new TaskAdapter(eMedicalRecordList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);

        // Add Text Pull Mode
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");

        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (member != null) {
                    // true asks for records newer than the first row, to go at the top.
                    eMedicalListSyncRequest(String.valueOf(member.getDid()), true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (member != null) {
                    // false asks for records older than the last row, to go at the bottom.
                    eMedicalListSyncRequest(String.valueOf(member.getDid()), false);
                }
            }
        });

        mHandler = new MyHandler(getActivity());
        return view;
    }

    /**
     * The 100 ms delay posts the call after layout. Setting the list refreshing in this library
     * fires the refresh listener, which then sends the sync request for the current member.
     */
    public void autoRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);
    }

    /**
     * Must be called on both success and failure, or the loading header stays visible.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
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
        // Cancelling here keeps a late response from touching the list after the fragment is gone.
        if (mRequestHandle != null)
            mRequestHandle.cancel(true);
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Each resume drops the rows and reloads from an empty list, so returning from the record
        // activity shows the server's current data.
        if (member != null) {
            eMedicalRecordList.clear();
            mTaskAdapter.notifyDataSetChanged();
            autoRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HealthDayLog.i(TAG, "=onItemClick====");

        if (mRequestHandle != null) mRequestHandle.cancel(true);

        // Indexes by id, not position: the adapter returns the position as its id, and the list's
        // header adapter subtracts header rows first, so with one header row the first record has
        // position 1 but id 0.
        EMedicalRecord eMedicalRecord = eMedicalRecordList.get((int)id);
        Intent intent = new Intent();
        intent.setClass(getActivity(), MedicalRecordActivity.class);

        Bundle bundle = new Bundle();
        // The record's own member uid is sent, not the currently selected member.
        bundle.putString("SUBID", eMedicalRecord.getMemberUid());
        bundle.putString("MEDICALRECORD_ID", eMedicalRecord.getId());
        bundle.putString("MEDICALRECORD_PATH", eMedicalRecord.getUrl());
        bundle.putString("MEDICALRECORD_DESC", eMedicalRecord.getDesc());
        intent.putExtras(bundle);
        startActivityForResult(intent, EMR_MD);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HealthDayLog.i(TAG, "=onItemLongClick===position=" + position + "=id=" + id);

        if (mRequestHandle != null) mRequestHandle.cancel(true);

        // Same id-as-index rule as onItemClick; returning true keeps the tap from also counting as
        // a click.
        EMedicalRecord eMedicalRecord = (EMedicalRecord)eMedicalRecordList.get((int)id);
        showDelDialog(eMedicalRecord.getId(), id);
        return true;
    }

    public void showDelDialog(final String emrId, final long id) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.list_item_delete_txt)
                .setMessage(R.string.delete_todo_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requireDel(emrId, id);
                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds the body as one JSON object holding the record id and posts it as UTF-8. A JSON or
     * encoding failure logs and returns before anything is sent.
     */
    private void requireDel(final String emrId, final long id) {
        StringEntity se = null;
        String jsonData = null;
        try {
            // Data structure: {"id":"cd527a5ca163984f4e0fb6f9e0463dbe"}
            JSONObject json = new JSONObject();
            json.put("id", emrId);

            jsonData = json.toString();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=requireDel error==" + e.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=requireDel error==" + e.toString());
            return;
        }

        // EMR_ADD goes out 800 ms later, and EMR_MD is sent when either response arrives; what
        // they do is up to mHandler.
        mHandler.sendEmptyMessageDelayed(EMR_ADD, 800);
        HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1/historydel.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mHandler.sendEmptyMessage(EMR_MD);
                String response = new String(responseBody);
                HealthDayLog.i(TAG, "==onSuccess====" + response);
                // Only a body containing "[1]" counts as deleted; any other reply leaves the list
                // as it was.
                if (response.contains("[1]")) {
                    // Searches by id rather than the clicked index, because the list may have been
                    // reloaded or reordered while the request ran; only the first match is
                    // removed.
                    for (int i = 0; i < eMedicalRecordList.size(); i++) {
                        if (TextUtils.equals(emrId, eMedicalRecordList.get(i).getId())) {
                            eMedicalRecordList.remove(i);
                            break;
                        }
                    }
                    mTaskAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=remindAdd=onFailure====");
                mHandler.sendEmptyMessage(EMR_MD);
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Medical recored data sync.
     * 
     * @param memberUid
     * @param down
     */
    synchronized public void eMedicalListSyncRequest(final String memberUid, final boolean down) {
        HealthDayLog.i(TAG, "eMedicalListSyncRequest()");
        mTaskAdapter.notifyDataSetChanged();

        // Recorded before sending, because successSyncEMRList picks the insertion order from the
        // count at request time, not at response time.
        final int listCount = eMedicalRecordList.size();
        StringEntity se = null;
        String jsonData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subid", memberUid);
            if (listCount > 0) {
                if (down) {
                    jsonObject.put("st", eMedicalRecordList.get(0).getSaveDateTime());
                    jsonObject.put("c", 0);
                } else {
                    EMedicalRecord mEMedicalRecord = eMedicalRecordList.get(listCount - 1);
                    jsonObject.put("st", 0);
                    jsonObject.put("et", mEMedicalRecord.getSaveDateTime());
                    jsonObject.put("c", 1);
                }
            } else {
                jsonObject.put("c", 1);
            }
            jsonObject.put("e", 50);

            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==mqttListSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }

        try {
            // Unlike requireDel, this uses the entity's default charset.
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }

        HealthDayLog.i(TAG, "==mqttListSyncRequest==post======>");
        // Kept in mRequestHandle so clicks, the upload button and onDestroy can cancel this
        // request.
        mRequestHandle = HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.1/historylist.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onRefreshComplete();
                if (responseBody.length > 0) {
                    String response = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess====" + response);

                    // Drops anything before the first bracket, so a body such as a prefix followed
                    // by a JSON array parses as that array. Bodies with no bracket, "[]", "[-1]"
                    // or no "url" text add nothing.
                    int indexStart = response.indexOf("[");
                    if (indexStart != -1) {
                        response = response.substring(indexStart);
                        if (!"[]".equals(response) && !"[-1]".equals(response)) {
                            if (response.contains("url"))
                                successSyncEMRList(memberUid, response, down, listCount);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                onRefreshComplete();
            }
        });

    }

    /**
     * Turns each array element into an EMedicalRecord from its id, url, remark and savedate
     * fields. A pull-down onto a non-empty list inserts each item at index 0, so the array [A, B]
     * ends up as B, A, then the old rows. Otherwise items are appended in array order.
     */
    public void successSyncEMRList(String memberUid, String response, boolean down, int listCount) {
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String url = jsonObject.getString("url");
                    String desc = jsonObject.getString("remark");
                    String savedate = jsonObject.getString("savedate");
                    EMedicalRecord emr = new EMedicalRecord(memberUid, id, url, desc, savedate);
                    if (down) {
                        if (listCount > 0)
                            eMedicalRecordList.add(0, emr);
                        else
                            eMedicalRecordList.add(emr);
                    } else {
                        eMedicalRecordList.add(emr);
                    }
                }
                mTaskAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                HealthDayLog.e(TAG, "===successSyncMqttList error===" + e1.toString());
                mTaskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the list it was given, which is the fragment's eMedicalRecordList object, so it never
     * holds a separate copy.
     */
    class TaskAdapter extends BaseAdapter {

        List<EMedicalRecord> eMedicalRecordList;

        public TaskAdapter(List<EMedicalRecord> eMedicalRecordList) {
            this.eMedicalRecordList = eMedicalRecordList;
        }

        @Override
        public int getCount() {
            return eMedicalRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return eMedicalRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; onItemClick and onItemLongClick depend on this to turn the
            // id back into a list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = mFactory.inflate(R.layout.emedicalr_listview_item_layout, parent, false);
            }

            EMedicalRecord eMedicalRecord = eMedicalRecordList.get(position);
            TextView mDateTxt = (TextView) convertView.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.emr_img);

            // Called for every row, so a recycled view always gets its image reset and never keeps
            // the previous record's picture.
            showMemberHead(eMedicalRecord, imageView);

            mDateTxt.setText(eMedicalRecord.getSavedate());
            mDataTxt.setText(eMedicalRecord.getDesc());

            return convertView;
        }
    }

    /**
     * Display the record's picture, or the default image if it cannot be loaded.
     * 
     * @param eMedicalRecord
     * @param imageView
     */
    private void showMemberHead(EMedicalRecord eMedicalRecord, ImageView imageView) {
        // The picture is looked up in the Watch folder under external storage. A null name, a
        // missing file or an undecodable bitmap all fall through to the default image.
        String fileName = eMedicalRecord.getPicFileName();
        if (fileName != null) {
            File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", fileName);
            HealthDayLog.i(TAG, "==showMemberHead==" + fileHeadImg.getPath());
            if (fileHeadImg.exists()) {
                HealthDayLog.i(TAG, "==showMemberHead=exists=");
                Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
                if (headBitmap != null) {
                    imageView.setImageBitmap(headBitmap);
                    return;
                }
            }
        }

        imageView.setImageResource(R.drawable.default_man_img);
    }

}
