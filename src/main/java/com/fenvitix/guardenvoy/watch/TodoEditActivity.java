package com.fenvitix.guardenvoy.watch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private final static String TAG = "TodoEditActivity";

    List<Todo> todoList = new ArrayList<Todo>();

    MyReceiver myReceiver;

    private final static String TODO_ID = "todo_id";

    private final static String TODO_DATETIME = "todo_datetime";

    EditText mMsgEditText;

    LinearLayout timeLinearLayout;

    TextView mTimeTxt;

    TextView mDateTxt;

    LinearLayout dateLinearLayout;

    RadioGroup mTypeRadioGroup;

    /**
     * Stays -1 for a new reminder, so no cursor is queried and saving takes the add-only path.
     */
    private int mId;
    private String mDeviceId;

    HealthControl mHealthControl;

    private Cursor mCursor;

    /**
     * Only the date part of this value is used when saving, because saveTodo overwrites hour and
     * minute with mHour/mMinute and zeroes seconds and milliseconds.
     */
    private long mDateTime;

    /**
     * Together with mMinute this gives a new reminder the default time 07:30 unless a stored row
     * or the time picker replaces it.
     */
    private int mHour = 7;

    private int mMinute = 30;

    /**
     * 0 means once and 1 means every day, matching the radio buttons and the remind field sent by
     * remindAdd.
     */
    private int mAlarmType = 1;

    private String mMessage = "";

    Calendar myCalendar;

    private static final int MENU_REVET = Menu.FIRST;

    private static final int MENU_SAVE = Menu.FIRST + 1;

    public static final int SHOW_PROGRESS_DIALOG = 1;

    public static final int DIS_PROGRESS_DIALOG = 2;

    public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = initActionbar(R.layout.custom_actionbar_layout);
        TextView mABTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.program_todo_item_txt);
        ImageView btnBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           finish();
                                       }
                                   });
        TextView mABTextMenu = (TextView) v.findViewById(R.id.custom_actionbar_menu_1);
        mABTextMenu.setText(R.string.button_save);
        mABTextMenu.setVisibility(View.VISIBLE);
        mABTextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTodo();
            }
        });
        setContentView(R.layout.watch_todolist_edit_layout);

        mMsgEditText = (EditText) findViewById(R.id.watch_todo_edit_edittext);

        timeLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_time_item);

        timeLinearLayout.setOnClickListener(this);

        mTimeTxt = (TextView) findViewById(R.id.watch_todo_edit_time);

        dateLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_date_item);

        dateLinearLayout.setOnClickListener(this);
        mDateTxt = (TextView) findViewById(R.id.watch_todo_edit_date);

        mTypeRadioGroup = (RadioGroup) findViewById(R.id.watch_todo_edit_radiogroup);

        mHealthControl = HealthControl.getInstance();
        // The -1 default marks a new reminder.
        mId = getIntent().getIntExtra(TODO_ID, -1);
        mDeviceId = getIntent().getStringExtra("DEVICEID");
        if ((mDeviceId == null) || (mDeviceId.length() <= 0)) {
            finish();
            return;
        }

        // Without the extra the date defaults to the current moment.
        mDateTime = getIntent().getLongExtra(TODO_DATETIME, new Date().getTime());
        if (mId != -1) {
            mCursor = mHealthControl.queryTodoByID(mId);
        }
        // A stored row overrides the defaults; its daysofweek column holds the once/every day
        // flag.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            mMessage = mCursor.getString(mCursor.getColumnIndex("message"));
            mHour = mCursor.getInt(mCursor.getColumnIndex("hour"));
            mMinute = mCursor.getInt(mCursor.getColumnIndex("minutes"));
            mDateTime = mCursor.getLong(mCursor.getColumnIndex("date"));
            mAlarmType = mCursor.getInt(mCursor.getColumnIndex("daysofweek"));
        }

        mMsgEditText.setText(mMessage);

        myCalendar = Calendar.getInstance();
        // updateTime writes into myCalendar, so the calendar must be created on the line above
        // first.
        updateTime();

        // Any nonzero stored type selects every day; only 0 selects once.
        if (mAlarmType == 0) {
            mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_once);

        } else {

            mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_everyday);

        }

        mDateTxt.setText(Util.formatDateTime(new Date(mDateTime), "yyyy-MM-dd"));

        // 注册Mqtt接收器
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvitix.se.MSGRECVD");
        // Listens for MQTT message broadcasts so MyReceiver can see the watch's REMIND_ADD
        // confirmation while this screen is open.
        this.registerReceiver(myReceiver, filter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }

        // Dropping queued messages keeps a delayed SHOW_PROGRESS_DIALOG from opening a dialog
        // after the activity is gone, and releaseDialog closes any dialog already shown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }
        // The receiver is not registered when onCreate finished early
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.watch_todo_edit_time_item) {
            // The dialog opens at the current mHour/mMinute, uses 24-hour mode when the system
            // setting does, and reports back through onTimeSet.
            TimePickerDialog todoTimePickerDlg = new TimePickerDialog(this, this, mHour, mMinute, DateFormat.is24HourFormat(this));
            todoTimePickerDlg.show();
        } else if (v.getId() == R.id.watch_todo_edit_date_item) {
            // The date picker opens at the date held in mDateTime and reports back through
            // mDateSet.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mDateTime);
            new DatePickerDialog(this, mDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show();
        }

    }

    public void saveTodo() {
        // The radio selection is read only here, so switching buttons has no effect until save.
        if (mTypeRadioGroup.getCheckedRadioButtonId() == R.id.watch_todo_edit_radiobtn_once) {
            mAlarmType = 0;
        } else {
            mAlarmType = 1;
        }

        // An empty message only shows a toast, and no request is sent.
        if (mMsgEditText.getText().toString().length() <= 0) {
            Toast.makeText(TodoEditActivity.this, "The Todo title must input", Toast.LENGTH_LONG)
                    .show();
        } else {
            // For example, with mHour 7 and mMinute 30, newTime is the chosen date's digits
            // followed by 0730.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mDateTime);
            c.set(Calendar.HOUR_OF_DAY, mHour);
            c.set(Calendar.MINUTE, mMinute);
            c.set(c.SECOND, 0);
            c.set(c.MILLISECOND, 0);
            String newTime = Util.formatDateTime(c, "yyyyMMddHHmm");
            // A loaded row means an edit, so the previous time is rebuilt from the stored date,
            // hour and minute and handed to remindDel for deletion before the add.
            if (mCursor != null && mCursor.getCount() > 0) {
                // An edit replaces the original, which the watch keeps at its own time.
                c.setTimeInMillis(mCursor.getLong(mCursor.getColumnIndex("date")));
                c.set(Calendar.HOUR_OF_DAY, mCursor.getInt(mCursor.getColumnIndex("hour")));
                c.set(Calendar.MINUTE, mCursor.getInt(mCursor.getColumnIndex("minutes")));
                remindDel(Util.formatDateTime(c, "yyyyMMddHHmm"), newTime);
            } else {
                remindAdd(mDeviceId, mAlarmType, mMsgEditText.getText().toString(), newTime);
            }
        }
    }

    /** Removes the reminder set at oldTime from the watch, then adds the edited one at newTime. */
    private void remindDel(String oldTime, final String newTime) {
        // If building the JSON or encoding it fails, the method logs and returns, so neither the
        // delete nor the add is sent and the user gets no toast.
        StringEntity se;
        try {
            JSONObject param = new JSONObject();
            param.put("imei", mDeviceId);
            param.put("settime", oldTime);
            se = new StringEntity(param.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "remindDel error" + e.toString());
            return;
        }
        HttpUtil.post(this, "http://203.0.113.10/apk/v1.3/reminddel.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] responsebody) {
                // mAlarmType and the edit text are read when the response arrives, not when save
                // was pressed.
                remindAdd(mDeviceId, mAlarmType, mMsgEditText.getText().toString(), newTime);
            }

            @Override
            public void onFailure(int statusCode, Header[] h, byte[] responsebody, Throwable error) {
                // After a failed delete the add is never attempted, so the watch keeps the old
                // reminder.
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Only the time changes here; the date in mDateTime is kept.
        mHour = hourOfDay;
        mMinute = minute;
        updateTime();

    }

    DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar starts at the current clock time, so mDateTime carries today's time of
            // day with the picked date, which saveTodo later replaces.
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDateTime = cal.getTimeInMillis();
            mDateTxt.setText(Util.formatDateTime(new Date(mDateTime), "yyyy-MM-dd"));
        }
    };

    /**
     * myCalendar keeps the date it was created with; only hour and minute change, which is all the
     * time label shows.
     */
    private void updateTime() {
        myCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        myCalendar.set(Calendar.MINUTE, mMinute);
        mTimeTxt.setText(Util.formatTime(this, myCalendar ));

    }

    /**
     * Sends the add request; remind is 0 for once or 1 for every day, and settime is a
     * yyyyMMddHHmm string.
     */
    private void remindAdd(String imei, int remind, String content, String settime) {
        String jsonArgs;
        JSONObject jsonObjectAll;

        try {
            //生成json实体
            jsonObjectAll = new JSONObject();
            jsonObjectAll.put("imei", imei);
            jsonObjectAll.put("remind", remind);//1:每天，0：仅一次
            jsonObjectAll.put("content", content);
            jsonObjectAll.put("settime", settime);
            jsonArgs = jsonObjectAll.toString();
            HealthDayLog.i(TAG, "remindAdd jsonArgs=" + jsonArgs);
        } catch (JSONException e1) {
            HealthDayLog.e(TAG, "remindAdd error" + e1.toString());
            return;
        }

        StringEntity me;
        try {
            me = new StringEntity(jsonArgs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "remindAdd error" + e.toString());
            return;
        }

        // When MQTT is not connected the service is stopped and started again through an Intent;
        // the HTTP post below goes ahead either way.
        MQTTService mqttService = MQTTService.getInstance();
        if (!mqttService.isAlreadyConnected()) {
            HealthDayLog.e(TAG, "==mqtt not connect====");
            mqttService.stopSelf();

            Intent intent = new Intent(this, MQTTService.class);

            startService(intent);

        }
        // The delay means the progress dialog appears only if the request is still pending after
        // 800 ms; a DIS_PROGRESS_DIALOG sent before then removes the queued show.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);

        HttpUtil.post(this, "http://203.0.113.10/apk/v1.3/remindadd.php", me, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] h, byte[] responsebody) {
                // A body containing [1] is checked first and leaves the dialog open with new text
                // while the screen waits for the MQTT confirmation; [0] means the watch is
                // offline; anything else, or an empty body, counts as a failed set.
                if (responsebody.length > 0) {
                    String responseStr = new String(responsebody);
                    HealthDayLog.i(TAG, "remindAdd==onSuccess===="+responseStr);
                    if (responseStr.contains("[1]")) {
                      Message msg = mHandler.obtainMessage();
                      msg.what = UPDATE_PROGRESS_DIALOG_MSG;
                      Bundle b = new Bundle();
                      b.putString("MSG_CONTENT", "正在下发到手表...");
                      msg.setData(b);
                      mHandler.sendMessage(msg);

                    } else if (responseStr.contains("[0]")) {
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        showToast(R.string.watch_not_online);
                    }
                    else {
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        showToast(R.string.set_fail);
                    }
                } else{
                    mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                    showToast(R.string.set_fail);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] h, byte[] responsebody, Throwable error) {
                HealthDayLog.i(TAG, "=remindAdd=onFailure====");
                // A transport failure closes any dialog and reports a network error; the screen
                // stays open for another try.
                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    @Override
    public void showToast(int id) {

        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the MQTT broadcasts registered in onCreate; all fields are logged, but only a
     * REMIND_ADD type acts.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvitix.se.MSGRECVD".equals(action)) {
                String mqttTopic = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC");
                String mqttId = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID");
                String mqttType = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE");
                String mqttMsg = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY");
                HealthDayLog.i(TAG, "MyReceiver=mqttTopic=" + mqttTopic + ", mqttId=" + mqttId + ", mqttType=" + mqttType + ", mqttMsg=" + mqttMsg);
                if (mqttType != null) {

                    String addOk = TodoEditActivity.this.getString(R.string.add_success);
                    // Confirmation shows a success toast, closes the progress dialog and finishes
                    // the screen; this is the only path that finishes after a successful save.
                    if ("REMIND_ADD".equals(mqttType)) {
                        HealthDayLog.i(TAG, "PM_REMIND_ADD");
                        Toast.makeText(
                            TodoEditActivity.this,
                            TodoEditActivity.this.getString(R.string.intervention_program)
                            + addOk, Toast.LENGTH_SHORT).show();

                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        TodoEditActivity.this.finish();
                    }
                }
            }
        }
    }

    /**
     * Owns the one progress dialog shared by all three message kinds, and holds the activity
     * weakly so queued messages do not keep it alive.
     */
    public static class MyHandler extends Handler {
        // WeakReference to the outer class's instance.
        private final WeakReference<Activity> mActivity;
        ProgressDialog dialog = null;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Cancels and clears the dialog so a later message would build a new one.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected or finishing are ignored, so no
            // dialog is built on a dead window.
            if (mActivity.get() == null || mActivity.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // The dialog is built once and reused, so a repeated show keeps whatever
                    // message text it already has.
                    if (dialog == null) {
                        // 初始化progressdialog
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);// 是否可以按BACK返回
                        dialog.setIndeterminate(false);// 对话框是否不明确的进度条数据
                        dialog.setMessage("\ufffd\ufffd\ufffd\u053a\ufffd...");

                    }
                    // 显示ProgressDialog
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Removing the queued show first keeps an early dismissal from being followed
                    // by the dialog appearing 800 ms after the request.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;

                case UPDATE_PROGRESS_DIALOG_MSG:
                   // If the server answers [1] before the delayed show fires, this case builds the
                   // dialog with the new text; the later show message then reuses it, so that text
                   // stays.
                   if (dialog == null) {
                       String msgContent = msg.getData().getString("MSG_CONTENT");
                       dialog = new ProgressDialog(mActivity.get());
                       dialog.setCancelable(true);// 是否可以按BACK返回
                       dialog.setIndeterminate(false);// 对话框是否不明确的进度条数据
                       dialog.setMessage(msgContent);

                   } else {
                       String msgContent = msg.getData().getString("MSG_CONTENT");
                       dialog.setMessage(msgContent);
                   }
                   dialog.show();
                   break;
            }
        }
    }
    /**
     * Created when the activity object is constructed, so it exists before onCreate and is
     * available to onDestroy even when onCreate finished early.
     */
    public final MyHandler mHandler = new MyHandler(this);
}
