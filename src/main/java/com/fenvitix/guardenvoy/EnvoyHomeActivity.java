/*
 * Runs a four-tab home screen where four radio buttons act as one tab bar, and each checked tab
 * swaps a freshly created fragment into the content container and sets the action bar title. A
 * static map of members keyed by id is built from a content provider cursor, and it is rebuilt
 * whenever a members observer fires, after a delay on mHandler that absorbs bursts of changes.
 * Chat message changes are handled the same way, refreshing tips and forwarding to the chat list
 * fragment when that tab is shown. Each resume posts an order-list request and shows the order
 * count as a badge on the mine tab. Start-up also checks for a newer app version and can offer an
 * APK download. The back key sends the task to the background instead of finishing.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.activity.BaseActivity;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.ActionRecordFragment;
import com.fenvitix.guardenvoy.fragment.EarlyWarningFragment;
import com.fenvitix.guardenvoy.fragment.FamilyCircleListFragment;
import com.fenvitix.guardenvoy.fragment.SettingsFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.model.EnvoyOrder;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.PushService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields set in init (fragmentManager, indexType, loginOK) and initView (buttons, title, badges)
 * are read in initListener, so both must run before initListener.
 */
public class EnvoyHomeActivity extends BaseActivity {

    private static final String TAG = "EnvoyHomeActivity";
    /**
     * Each observer gets its own message code, so removeMessages on one code cancels only that
     * observer's pending refresh.
     */
    private static final int MSG_MEMBER_UPDATE = 1;
    private static final int MSG_CHATMSG_UPDATE = 2;
    /**
     * Each listener unchecks the other three, which keeps exactly one tab checked after any
     * selection.
     */
    RadioButton mWarnRB, mRecordRB, mChatRB, mMineRB;
    TextView mABTitle;
    private FragmentManager fragmentManager;
    /**
     * Each tab field holds the instance created at that tab's last check; a new instance is made
     * on every check, so a field can point at a fragment no longer in the container.
     */
    SettingsFragment mSettingsFragment = null;
    FamilyCircleListFragment mFamilyCircleListFragment = null;
    EarlyWarningFragment mEarlyWarningFragment = null;
    ActionRecordFragment mCustomerManagerFragment = null;
    String accountId;
    MemberBean member = null;
    /**
     * Holds 0 for warning, 1 for record, 2 for chat and 3 for mine; any other value checks no tab
     * and puts no fragment in the container.
     */
    int indexType = 0;

    TextView tip_set_warn, tip_set_record, tip_set_chat, tip_set_mine;
    /**
     * mOrderNum is the size of the last parsed order list, and deriveNumber is the "c" value of
     * the last successful derive-number reply.
     */
    public static int mOrderNum = 0, deriveNumber = 0;
    /**
     * Set from the "LOGIN" extra and consumed once: the first warning-tab check clears it and
     * calls loginSyncMore, so later checks of that tab skip the call.
     */
    boolean loginOK = false;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them;
     * rows with the same did overwrite each other, and the last row read wins.
     */
    public static HashMap<Integer, MemberBean> bitMemberMap = new HashMap<Integer, MemberBean>(10);

    /**
     * A Handler built without a Looper binds to the constructing thread, which is the main thread
     * here, so both refresh methods run on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_MEMBER_UPDATE:
                    updateBitMember();
                    break;
                case MSG_CHATMSG_UPDATE:
                    updateChatMsg();
                    break;
            }
        }

    };

    private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            // Debounce member changes before reloading the member list.
            mHandler.removeMessages(MSG_MEMBER_UPDATE);
            // Cancelling, then re-posting, restarts the 500 ms wait on each change; changes at 0,
            // 200 and 400 ms give one reload at about 900 ms.
            mHandler.sendEmptyMessageDelayed(MSG_MEMBER_UPDATE, 500);
        }
    };
    private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            // Debounce chat message changes before refreshing the chat view.
            mHandler.removeMessages(MSG_CHATMSG_UPDATE);
            // The same restart pattern with 800 ms; changes at 0 and 700 ms give one refresh at
            // about 1500 ms.
            mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 800);
        }
    };

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.content and the four tab and badge views looked up in
        // initView.
        setContentView(R.layout.health_home_layout);
    }

    @Override
    protected void init() {
        super.init();
        // PushService is started here; the chat tab stops it and the mine tab starts it again,
        // while the warning and record tabs leave it as it is.
        startService(new Intent(this, PushService.class));
        // Null when the "userid" preference is absent; it is read only when building the
        // derive-number request body.
        accountId = Util.getPrefKeyValue("userid", null);
        // Fills bitMemberMap synchronously once; later rebuilds come from mMemberObserver, which
        // registObserver sets up in initData.
        updateBitMember();// 群组集合
        fragmentManager = getFragmentManager();
        Intent intent = getIntent();
        // Defaults to 0, so an intent without the extra opens the warning tab.
        indexType = intent.getIntExtra("INDEX_TYPE", 0);
        loginOK = intent.getBooleanExtra("LOGIN", false);
    }

    @Override
    protected void initView() {
        View view = initActionbar(R.layout.custom_actionbar_layout);
        // INVISIBLE rather than GONE keeps the back button's space, so the title stays in the same
        // place.
        view.findViewById(R.id.custom_actionbar_back).setVisibility(View.INVISIBLE);
        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mWarnRB = (RadioButton) findViewById(R.id.radiobtn_tab_manager);
        mRecordRB = (RadioButton) findViewById(R.id.radiobtn_tab_record);
        mChatRB = (RadioButton) findViewById(R.id.radiobtn_tab_envoy);
        mMineRB = (RadioButton) findViewById(R.id.radiobtn_tab_mine);

        tip_set_warn = (TextView) findViewById(R.id.tip_set_warn);
        tip_set_record = (TextView) findViewById(R.id.tip_set_record);
        tip_set_chat = (TextView) findViewById(R.id.tip_set_chat);
        tip_set_mine = (TextView) findViewById(R.id.tip_set_mine);
    }

    @Override
    protected void initData() {
        registObserver();

        HealthDayService hds = HealthDayService.getInstance();
        if (hds != null) {
            // The version check runs only when the service instance exists and is not already
            // downloading, so no upgrade dialog is offered mid-download.
            if (!hds.isDownloadingApk) {
                autoCheckUpdate(getCurrentVersionCode());
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mWarnRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("test", "===mWarnRB==" + isChecked);
                if (isChecked) {
                    // replace removes whatever fragment is in R.id.content and adds the new one;
                    // commit schedules the change rather than running it at once.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mEarlyWarningFragment = new EarlyWarningFragment();
                    transaction.replace(R.id.content, mEarlyWarningFragment);
                    mABTitle.setText(R.string.early_warning_center);
                    transaction.commit();
                    // setChecked(false) calls the other listeners with isChecked false, and they
                    // do nothing in that case, so the cross-unchecking does not recurse.
                    mRecordRB.setChecked(false);
                    mChatRB.setChecked(false);
                    mMineRB.setChecked(false);

                    if (loginOK) {
                        loginOK = false;
                        mEarlyWarningFragment.loginSyncMore();
                    }
                }
            }
        });

        mRecordRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("test", "===mRecordRB==" + isChecked);
                if (isChecked) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The record tab stores its ActionRecordFragment in mCustomerManagerFragment.
                    mCustomerManagerFragment = new ActionRecordFragment();
                    transaction.replace(R.id.content, mCustomerManagerFragment);
                    mABTitle.setText(R.string.service_record);
                    transaction.commit();
                    mWarnRB.setChecked(false);
                    mChatRB.setChecked(false);
                    mMineRB.setChecked(false);
                }
            }
        });

        mChatRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("test", "===mChatRB==" + isChecked);
                if (isChecked) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mFamilyCircleListFragment = new FamilyCircleListFragment();
                    transaction.replace(R.id.content, mFamilyCircleListFragment);
                    mABTitle.setText(R.string.family_circle_list);
                    transaction.commit();
                    mWarnRB.setChecked(false);
                    mRecordRB.setChecked(false);
                    mMineRB.setChecked(false);
                    // The chat tab stops PushService; selecting the mine tab starts it again.
                    stopService(new Intent(EnvoyHomeActivity.this, PushService.class));
                }
            }
        });

        mMineRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("test", "===mMineRB==" + isChecked);
                if (isChecked) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mSettingsFragment = new SettingsFragment();
                    transaction.replace(R.id.content, mSettingsFragment);
                    mABTitle.setText(R.string.settings);
                    transaction.commit();
                    mWarnRB.setChecked(false);
                    mRecordRB.setChecked(false);
                    mChatRB.setChecked(false);
                    startService(new Intent(EnvoyHomeActivity.this, PushService.class));
                }
            }
        });

        // Checking a button here fires the listener registered just above, so this is what loads
        // the first fragment; it must stay after the listeners are set.
        switch (indexType) {
            case 0:
                mWarnRB.setChecked(true);
                break;
            case 1:
                mRecordRB.setChecked(true);
                break;
            case 2:
                mChatRB.setChecked(true);
                break;
            case 3:
                mMineRB.setChecked(true);
                break;
        }
    }

    public void updateBitMember() {
        // Clearing first drops members deleted from the provider; if getMembers returns null, the
        // map stays empty.
        bitMemberMap.clear();
        Cursor cur = HealthControl.getInstance().getMembers();
        if (cur != null) {
            while (cur.moveToNext()) {
                MemberBean mb = new MemberBean(cur);
                bitMemberMap.put(mb.getDid(), mb);
            }
            // The cursor is closed only after every row has been copied into a MemberBean.
            cur.close();
        }
    }

    public void updateChatMsg() {
        updateTip();
        // Only a shown chat tab is forwarded the change; when that tab is not checked, the next
        // check creates a new fragment anyway.
        if (mChatRB.isChecked()) {
            if (mFamilyCircleListFragment != null) {
                mFamilyCircleListFragment.updateChatMsg();
            }
        }
    }

    public void updateTip() {
    }

    public void registObserver() {
        // notifyForDescendants is true, so changes to any URI under the members or chat URI also
        // fire the observers.
        getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
        getContentResolver().registerContentObserver(
                HealthSettings.ChatMsg.CONTENT_URI, true, mChatMsgObserver);

    }

    /**
     * Paired with registObserver; onDestroy calls it so the resolver stops calling back into a
     * destroyed activity.
     */
    public void unRegistObserver() {
        getContentResolver().unregisterContentObserver(mMemberObserver);
        getContentResolver().unregisterContentObserver(mChatMsgObserver);
    }

    /**
     * 是否开启通知栏
     */
    private void showNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("通知权限未开启，是否前去打开？");
        builder.setMessage("通知权限未开启，将导致用户无法收到应用内消息以及手表的重要信息！");
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationsUtils.gotoSettings(mContext);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the mine-tab badge reflects the server each
        // time the screen is shown.
        orderListSyncRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistObserver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写onKeyDown方法
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获back键，按住后台运行，不finish应用
            // Returning true consumes the back key so the default finish does not happen; with
            // false, moveTaskToBack acts only when this activity is the task root.
            this.moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event); // 其它按键的正常响应
    }

    /**
     * The lock covers only building and posting the request; the reply arrives later in the
     * handler, outside the lock.
     */
    public synchronized void orderListSyncRequest() {
        String jsonData;
        HealthDayLog.i(TAG, "orderListSyncRequest()");
        try {
            // getBaseJson supplies the envelope for this request, and the method adds its own
            // fields under "body".
            JSONObject baseObject = HealthDayApplication.getBaseJson(136);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "0");
            jsonObject.put("et", "");
            Calendar cal = Calendar.getInstance();//获取当前日期
            cal.add(Calendar.YEAR, -1);
            // Calendar.add moves back one calendar year, then milliseconds become seconds; for
            // example, 1 700 000 000 000 ms minus a 365-day year gives st = 1 668 464 000.
            jsonObject.put("st", cal.getTimeInMillis() / 1000);
            jsonObject.put("et", "");
            jsonObject.put("c", 0);
            jsonObject.put("d", 0);
            jsonObject.put("e", 10);
            jsonObject.put("s", 0);
            baseObject.put("body", jsonObject);
            jsonData = baseObject.toString();
            HealthDayLog.i(TAG, "==orderListSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e2) {
            HealthDayLog.e(TAG, e2.toString());
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // loopj delivers onSuccess and onFailure on the looper of the thread that created the
        // handler, here the main thread, which is why the callbacks touch tip_set_mine directly.
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty reply changes nothing: the badge and mOrderNum keep their previous
                // values.
                if (responseBody.length > 0) {
                    String response = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess====" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("status");
                        // A non-zero status also leaves the badge and count as they were.
                        if (status == 0) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            if (body.has("list") && !body.isNull("list")) {
                                JSONArray data = body.getJSONArray("list");
                                try {
                                    // fastjson maps each list element to an EnvoyOrder; three
                                    // elements set mOrderNum to 3 and show "3" on the mine badge,
                                    // while an empty list hides it.
                                    List<EnvoyOrder> tmpEnvoyOrderList = JSON.parseObject(data.toString(), new TypeReference<List<EnvoyOrder>>() {
                                    });
                                    mOrderNum = tmpEnvoyOrderList.size();
                                    HealthDayLog.i(TAG, "===mOrderNum===" + mOrderNum);
                                    if (mOrderNum > 0) {
                                        tip_set_mine.setVisibility(View.VISIBLE);
                                        tip_set_mine.setText(String.valueOf(mOrderNum));
                                    } else {
                                        tip_set_mine.setVisibility(View.GONE);
                                    }
                                } catch (Exception e1) {
                                    HealthDayLog.e(TAG, "===successSyncTrainList error===" + e1.toString());
                                }
                            } else {
                                // A missing or null "list" counts as zero orders and hides the
                                // badge.
                                mOrderNum = 0;
                                tip_set_mine.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e1) {
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures only log; the badge and mOrderNum keep their previous values.
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
            }
        });
    }

    /**
     * 获取当前版本号
     *
     * @return 当前应用的版本号
     */
    public int getCurrentVersionCode() {
        // Stays 0 if the package lookup fails, and that 0 is then sent as the "num" field of the
        // update check.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查是否有新版本
     */
    public void autoCheckUpdate(final int verCode) {
        HealthDayLog.e(TAG, "autoCheckUpdate()");
        String jsonData;
        try {
            JSONObject jsonObject = new JSONObject();
            // The version code is sent as a string, for example "27", with fixed app, type and
            // project fields.
            jsonObject.put("num", String.valueOf(verCode));
            jsonObject.put("app", "android");
            jsonObject.put("type", "envoy");
            jsonObject.put("project", "w11");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==autoCheckUpdate ==" + e.toString());
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==autoCheckUpdate ==" + e.toString());
            return;
        }
        HttpUtil.post(this, "http://updates.example/apk/editionupdate.php", se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String response = new String(responseBody);
                    HealthDayLog.i(TAG, "==autoCheckUpdate == onSuccess====" + response);
                    // The reply is cut from its first '[', and if the rest contains "http", the
                    // leading [" and trailing "] are stripped; for example, v=["httpA"] becomes
                    // httpA and is passed to showUpdataDialog.
                    if (response.contains("[")) {
                        int indexStart = response.indexOf("[");
                        response = response.substring(indexStart);
                        if (response.contains("http")) {
                            response = response.replace("[\"", "").replace("\"]", "");
                            showUpdataDialog(response);

                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed check only logs, so no dialog appears.
                HealthDayLog.i(TAG, "=autoCheckUpdate=onFailure====");
            }
        });
    }

    public void showUpdataDialog(final String url) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle(R.string.version_upgrade);
        builer.setMessage(R.string.detect_new_version_upgrade);
        // OK hands the URL to HealthDayService only if its instance exists; otherwise the click
        // does nothing beyond closing the dialog.
        builer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //去下载服务下载
                HealthDayService hds = HealthDayService.getInstance();
                if (hds != null) {
                    hds.downloadNewApk(url);
                }
            }
        });
        // Cancel has an empty handler; AlertDialog buttons close the dialog on their own.
        builer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 获取衍生单数量
     */
    private void getDeriveNumber() {
        // Posts the account id and a status field, then drives the record-tab badge from the
        // reply.
        HealthDayLog.e(TAG, "getDeriveNumber()");
        String jsonData;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", accountId);
            jsonObject.put("status ", "0");
            jsonData = jsonObject.toString();
            HealthDayLog.e(TAG, "==getDeriveNumber==jsonData==" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==autoCheckUpdate ==" + e.toString());
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==getDeriveNumber ==" + e.toString());
            return;
        }
        HttpUtil.post(this, "http://updates.example/apk/editionupdate.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String response = new String(responseBody);
                    HealthDayLog.i(TAG, "==getDeriveNumber==onSuccess====" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a string status of "1" reads "c"; for example, "c":"2" sets
                        // deriveNumber to 2 and shows the badge, while "0" hides it.
                        if ("1".equals(jsonObject.getString("status"))) {
                            deriveNumber = Integer.valueOf(jsonObject.getString("c"));
                            if (deriveNumber > 0) {
                                tip_set_record.setVisibility(View.VISIBLE);
                            } else {
                                tip_set_record.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other status, a JSON error or a network failure hides the record
                            // badge, and deriveNumber keeps its previous value.
                            tip_set_record.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        tip_set_record.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                tip_set_record.setVisibility(View.GONE);
                HealthDayLog.i(TAG, "=autoCheckUpdate=onFailure====");
            }
        });
    }


}
