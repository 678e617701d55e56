/*
 * Shows one member's watch reminders from a local database cursor in a pull-to-refresh list, and
 * keeps that list in step with a server. A pull, or autoRefresh, posts the member's device id to
 * the server, and the JSON array that comes back is handed to HealthControl.replaceTodos. A long
 * press asks for confirmation, then posts a delete request keyed by device id and the reminder's
 * scheduled time; the result is turned into handler messages and toasts. A broadcast receiver for
 * MQTT messages triggers another refresh when a REMIND_DEL message arrives. onCreateView must run
 * before updateSelectedMem or onResume, since both use the list view and handler it creates.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.DataTodo;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.watch.TodoEditActivity;
import com.fenvitix.mqttpush.MQTTService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "ProgramFragment";
	private LayoutInflater mFactory;
	List<DataTodo> todoList;
	private static final String DEVID = "DEVICEID";
    private static final String TODO_ID = "todo_id";
    TextView programAddTxt;
    /**
     * Cursor behind the current list adapter; it is closed before every replacement and again in
     * onDestroy.
     */
    private Cursor mCursor;
    PullToRefreshListView mPullToRefreshListView;
    MemberBean member = null;
    
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    MyReceiver myReceiver;

	public ProgramFragment() {
	}
	
	/**
	 * When the system recreates the fragment it uses the empty constructor, so member then stays
	 * null until updateSelectedMem is called.
	 */
	@SuppressLint("ValidFragment")
	public ProgramFragment(MemberBean member) {
		this.member = member;
	}
	
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		if(mCursor != null){
			mCursor.close();
		}
		mCursor = HealthControl.getInstance().getTodosByDevId(member.getDid());
        mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(), mCursor));
    	autoRefresh();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	HealthDayLog.i(TAG, "onCreateView ======>");
        View view = inflater.inflate(R.layout.fragment_program, null);
        mFactory = LayoutInflater.from(getActivity());
        programAddTxt = (TextView)view.findViewById(R.id.program_add_txt);
        programAddTxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Adding needs a device id, so the button does nothing until a member is chosen.
				if(member == null){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), TodoEditActivity.class);
				intent.putExtra(DEVID, String.valueOf(member.getDid()));
				startActivity(intent);
			}});
        
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.watch_todolist_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);		
		mPullToRefreshListView.setOnItemClickListener(this);
		// Long clicks are set on the inner ListView from getRefreshableView, while item clicks are
		// set on the wrapper.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	if(member != null){
            		remindSync(String.valueOf(member.getDid()));
            	}
            }
        });
		
		// mHandler is not declared in this class, so it comes from BaseFragment; because it is
		// created here, autoRefresh and remindDel depend on onCreateView having run.
		mHandler = new MyHandler(getActivity());
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenvitix.se.MSGRECVD");
		getActivity().registerReceiver(myReceiver, filter);
        return view;
    }
    
    /**
     * Builds a UTF-8 JSON body holding only the imei field and posts it to the reminder-list
     * endpoint. If the JSON or the encoding step fails, it returns before any request is sent.
     */
    private void remindSync(final String deviceId) {
    	String jsonData = null;
		JSONObject param = new JSONObject();
		try {
			param.put("imei", deviceId);
			jsonData = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se = null; 
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} 
    	HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.3/remindlist.php", se, "application/json", new AsyncHttpResponseHandler() {

    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			// The refresh indicator is stopped before any parsing, so it stops even when the
    			// body holds no array.
    			onRefreshComplete();
    			String response = new String(responseBody);
    			HealthDayLog.i(TAG, "remindSync==onSuccess===="+response);
    			int indexStart = response.indexOf("[");
    			if (indexStart >= 0) {
    				response = response.substring(indexStart);
    				HealthDayLog.i(TAG, "==onSuccess==response==" + response + "===indexStart="+indexStart);
    				// An empty array is still passed on to updateTodos, while a non-empty one is
    				// passed only if its text contains "imei".
    				if ("[]".equals(response)){
    					updateTodos(deviceId, response);
    				} else if (response.contains("imei")) {
    					updateTodos(deviceId, response);
    				} else if ("[-1]".equals(response)) {
    				}
    			}
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			HealthDayLog.i(TAG, "=remindSync=onFailure====");
    			onRefreshComplete();
    			showToast(R.string.network_connect_error_txt);
    		}
    	});
	}
	
	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}
    
    /**
     * The device id arrives as a string and is parsed back to an int; a non-numeric id, or any
     * exception from replaceTodos, is only logged.
     */
    private void updateTodos(String deviceId, String reponse) {
    	try {
    		HealthControl.getInstance().replaceTodos(Integer.parseInt(deviceId), reponse);
    	} catch (Exception e) {
    		HealthDayLog.e(TAG, "updateTodos error" + e.toString());
    	}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onCreate ======>");
		if(member != null){
			if(mCursor != null){
				mCursor.close();
			}
			mCursor = HealthControl.getInstance().getTodosByDevId(member.getDid());
            mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(), mCursor));
        	autoRefresh();
		}
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		if(mCursor != null){
			mCursor.close();
		}
		getActivity().unregisterReceiver(myReceiver);
	}
	
	class TaskCursorAdapter extends CursorAdapter {
	    String[] todoType;
	    /**
	     * One Calendar is shared by all rows; only its hour and minute are set before formatting,
	     * e.g. hour 7 and minutes 5 format as that time of day.
	     */
	    Calendar myCalendar;

	    public TaskCursorAdapter(Context context, Cursor cursor) {
	        super(context, cursor);
	        todoType = context.getResources().getStringArray(R.array.entries_todo_type_list_preference);
	        myCalendar = Calendar.getInstance();
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	    	TextView mMessageTxt = (TextView)view.findViewById(R.id.todolist_task_message);
        	TextView mTimeTxt = (TextView)view.findViewById(R.id.todolist_task_time);
        	TextView mTypeTxt = (TextView)view.findViewById(R.id.todolist_task_type);
        	TextView mDateTxt = (TextView)view.findViewById(R.id.todolist_task_date);
        	TextView mWhoAddTxt = (TextView)view.findViewById(R.id.todolist_task_who_add);
            mMessageTxt.setText(cursor.getString(cursor.getColumnIndex("message")));
            myCalendar.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("hour")));
            myCalendar.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("minutes")));
            mTimeTxt.setText(Util.formatTime(context, myCalendar));
            mTypeTxt.setText(todoType[cursor.getInt(cursor.getColumnIndex("daysofweek"))]);
            mDateTxt.setText(Util.formatDate(context, cursor.getLong(cursor.getColumnIndex("date"))));
            mWhoAddTxt.setText("来自:我");
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // attachToRoot is false because the ListView adds the row view itself.
	        final View ret = mFactory.inflate(R.layout.todolist_task_layout, parent, false);
	        return ret;
	    }
	}
	
	/**
	 * Starts a refresh in code after 100 ms; setRefreshing(true) in this library ends in the
	 * OnRefreshListener, which calls remindSync.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);
    }
	
    private void remindDel(final String deviceId, long id) {
    	DataTodo todo = null;
    	Cursor cursor = HealthControl.getInstance().queryTodoByID(id);
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			todo = new DataTodo(cursor);
    		}
    		cursor.close();
    	}
    	if (todo != null) {
	    	String jsonArgs = null;
	    	try {
	    		Calendar c = Calendar.getInstance();
	    		c.setTimeInMillis(todo.getDate());
	    		c.set(Calendar.HOUR_OF_DAY, todo.getHour());
	    		c.set(Calendar.MINUTE, todo.getMinutes());
	    		c.set(Calendar.SECOND, 0);
	    		c.set(Calendar.MILLISECOND, 0);
	    		
	    		// The result is a 12-digit minute timestamp; for hour 7 and minutes 5 the string
	    		// ends in 0705.
	    		String newTime = Util.formatDateTime(c, "yyyyMMddHHmm");
				JSONObject param = new JSONObject();
				param.put("imei", deviceId);
				param.put("settime", newTime);  // "yyyyMMddHHmm"
				jsonArgs = param.toString();
	    	} catch (JSONException e) {
				HealthDayLog.e(TAG, "remindDel error"+e.toString());
				return;
			}
	    	StringEntity se = null; 
			try {
				se = new StringEntity(jsonArgs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG, "remindDel error"+e.toString());
				return;
			} 
			// mqtt connection check
			MQTTService mqtt = MQTTService.getInstance();
			// The delete completes through a REMIND_DEL broadcast, handled by MyReceiver, so a
			// disconnected MQTT service is stopped and started again before the request goes out.
			if (!mqtt.isAlreadyConnected()) {
				HealthDayLog.e(TAG, "==mqtt not connect====");
				mqtt.stopSelf();
				Intent service = new Intent(getActivity(), MQTTService.class);
		  		getActivity().startService(service);
			}
			// Handler message 1 is queued for 800 ms whatever the HTTP result; each outcome below
			// then sends message 2 or message 3.
			mHandler.sendEmptyMessageDelayed(1, 800);
	    	HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.3/reminddel.php", se, "application/json", new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The body is matched by substring. [1] sends message 3 with a progress text
					// under MSG_CONTENT, [0] sends message 2 with a not-online toast, and any
					// other body, or an empty one, sends message 2 with a delete-failed toast.
					if(responseBody.length > 0){
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "remindDel==onSuccess===="+response);
						if (response.contains("[1]")) {
							Message msgDone = mHandler.obtainMessage();
			            	msgDone.what = 3;
			            	Bundle data = new Bundle();
			            	data.putString("MSG_CONTENT", "正在下发到手表...");
			            	msgDone.setData(data);
			            	mHandler.sendMessage(msgDone);
						} else if (response.contains("[0]")) {
							// *****手表  不在线
							mHandler.sendEmptyMessage(2);
							showToast(R.string.watch_not_online);
						} else {
							// *****提醒删除失败
							mHandler.sendEmptyMessage(2);
							showToast(R.string.delete_fail);
						}
					} else{
						mHandler.sendEmptyMessage(2);
						showToast(R.string.delete_fail);
					}
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=remindDel=onFailure====");
					mHandler.sendEmptyMessage(2);
					showToast(R.string.network_connect_error_txt);
				}
	    	});
    	}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		Intent intent = new Intent();
		intent.setClass(getActivity(), TodoEditActivity.class);
		intent.putExtra(DEVID, String.valueOf(member.getDid()));
		intent.putExtra(TODO_ID, (int) id);
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		HealthDayLog.i(TAG, "=onItemLongClick====");
		showDelDialog(id);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
    /**
     * Deletion runs only after the user confirms; cancel just closes the dialog.
     */
    public void showDelDialog(final long id) {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.list_item_delete_txt)
            .setMessage(R.string.delete_todo_tip)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    remindDel(String.valueOf(member.getDid()), id);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create().show();
    }
    /**
     * On a REMIND_DEL message it refreshes the list from the server and sends handler message 2;
     * other message types are only logged.
     */
    private class MyReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
			if("com.fenvitix.se.MSGRECVD".equals(intent.getAction())){
				String mqttTopic = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC");
				String mqttId = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID");
				String mqttType = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE");
				String mqttMsg = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY");
				HealthDayLog.i(TAG, "MyReceiver=mqttTopic="+mqttTopic+", mqttId="+mqttId+", mqttType="+mqttType+", mqttMsg="+mqttMsg);
				if(mqttType != null) {
					if("REMIND_DEL".equals(mqttType)) {
				        HealthDayLog.i(TAG, "PM_REMIND_DEL");
				        autoRefresh();
				        mHandler.sendEmptyMessage(2);
				    }
				}
			}
    	}
    }
    
}
