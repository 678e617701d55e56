package com.fenvitix.guardenvoy.watch;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.DataTodo;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoAllListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "TodoListActivity";
	ListView todoListView;
	/**
	 * Message codes understood by mHandler; only these two cases are handled.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 0x1;
	private static final int DIS_PROGRESS_DIALOG = 0x2;
	private static final int MENU_DELETE_ALL = Menu.FIRST + 1;
	String waitStr;
	/**
	 * Created on the first SHOW_PROGRESS_DIALOG message and reused after that; onDestroy dismisses
	 * it.
	 */
	ProgressDialog dialog;

	/**
	 * Built while the activity is constructed, so the no-argument Handler uses the main looper and
	 * every dialog call below runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SHOW_PROGRESS_DIALOG:
					if(dialog == null){
						dialog = new ProgressDialog(TodoAllListActivity.this);
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage(waitStr);	
					}
					dialog.show();
				break;
				case DIS_PROGRESS_DIALOG:
					// Drops a pending delayed show so that the dialog cannot appear after the
					// request that scheduled it has already finished.
					removeMessages(SHOW_PROGRESS_DIALOG);
					if(dialog != null){
						dialog.dismiss();
					}			
				break;
			}
		}	
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The delete-all entry is always placed in the action bar rather than in the overflow
		// menu.
		menu.add(0, MENU_DELETE_ALL, 0, R.string.action_delete_all)
			.setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case MENU_DELETE_ALL:
				deleteAllAction();
				break;
			// The up/home arrow closes the screen and consumes the event; the other cases fall
			// through to the superclass.
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void deleteAllAction(){
		HealthDayService hds = HealthDayService.getInstance();
		if(hds != null)
			hds.getCurrentUser();
	}

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
    	Log.d(TAG, "onItemClick, id is " + id);
        Intent intent = new Intent();
    	intent.setClass(TodoAllListActivity.this, TodoEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("todo_id", (int) id);
		// The device id sent to the editor is the service's current user's did, turned into a
		// string.
		bundle.putString("DEVICEID", String.valueOf(HealthDayService.getInstance().getCurrentUser().getDid()));
		intent.putExtras(bundle);
        startActivity(intent);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the list position of the long-pressed row, and that position is used
		// to fetch its cursor row.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.alarm_delete) {
			Cursor c = (Cursor) todoListView.getAdapter().getItem(menuInfo.position);
			Log.d(TAG,"=====id==="+c.getInt(0));
			HealthDayService hds = HealthDayService.getInstance();
			if(hds != null)
				hds.getCurrentUser();
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.alarm_item_context_menu, menu);

		// Columns 2 and 3 are read by index as hour and minute; for example, 7 and 30 put 07:30
		// onto today's calendar before it is formatted.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor c = (Cursor) todoListView.getAdapter().getItem(info.position);
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(Calendar.HOUR_OF_DAY, c.getInt(2));
		myCalendar.set(Calendar.MINUTE, c.getInt(3));
		String time = Util.formatTime(this, myCalendar);
		// Inflated with no parent because the view becomes a context-menu header rather than part
		// of the layout.
		View v = mFactory.inflate(R.layout.watch_todo_item_menu_header, null);
		TextView  tv = (TextView)v.findViewById(R.id.header_time);
		if (tv != null) {
			tv.setText(time);
		}

		menu.setHeaderView(v);
	}

    /**
     * Assigned in onCreate; both the context-menu header and the adapter's newView depend on it
     * being set.
     */
    private LayoutInflater mFactory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		// getActionBar can return null, for example under a theme without an action bar, so
		// styling is applied only when one exists.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_pink));
		}

        mFactory = LayoutInflater.from(this);

		setContentView(R.layout.watch_alarm_clock);
		waitStr = getString(R.string.wait_for_moment);
		todoListView = (ListView) findViewById(android.R.id.list);
		// The same cursor, filtered by the device id, backs the adapter for the life of the
		// activity and is closed in onDestroy.
		mCursor =
				HealthControl.getInstance().getDataByURI("did="+mDid, HealthSettings.Todo.CONTENT_URI);
		todoListView.setAdapter(new TaskCursorAdapter(this, mCursor));
		todoListView.setVerticalScrollBarEnabled(true);
		todoListView.setOnItemClickListener(this);
		todoListView.setOnCreateContextMenuListener(this);
		registerForContextMenu(todoListView);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears queued messages so that a delayed show cannot open the dialog on a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null)
			dialog.dismiss();
		if (mCursor != null)
			mCursor.close();
	}

	private Cursor mCursor;

	private void remindDel(final String imei, final long id){
		String str;
		if(-1L == id){
			str = buildDelAllRemindJson(imei);
		}else{
			str = buildRemindJson(imei, id);
		}
		if(str != null){
			StringEntity se = null;
			try {
				// If building the entity fails, the method returns before any dialog is scheduled
				// or request is made.
				se = new StringEntity(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
			HttpUtil.post(this, "http://203.0.113.10/apk/v1.3/remindadd.php", se, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
					// Text before the first "[" is removed, so "ok[1]" becomes "[1]"; a body with
					// no "[" is compared whole.
					String status = new String(responseBody);// status [1]
					HealthDayLog.i(TAG, "==onSuccess===="+status);
					int indexStart = status.indexOf("[");
					if (indexStart >= 0)
						status = status.substring(indexStart);
					HealthDayLog.i(TAG, "==onSuccess==response=="+status+"===indexStart="+indexStart);
					if("[1]".equals(status)){
						if(id == -1L)
							HealthControl.getInstance().deleteAllTodo(imei);
						else
							HealthControl.getInstance().deleteTodoByID(id);
					}else if("[-1]".equals(status)){
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=remindAdd=onFailure====");
					mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
					showNetError();
					}
			});
		}
	}
	/**
	 * Produces a body containing only the device id, such as {"imei":"..."}; it returns null if
	 * the JSONException path is taken.
	 */
	public String buildDelAllRemindJson(String deviceId){
		JSONObject json = null;
		String jsonData = null;
		try {
			json = new JSONObject();
			json.put("imei", deviceId);
			HealthDayLog.i(TAG, "==="+json.toString());
			jsonData = json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonData;
	}

	public String buildRemindJson(String deviceId, long id) {
		// pack todo
		HealthDayLog.i(TAG,"run queryTodosMakeJson()");
		List<DataTodo> listData=new ArrayList<DataTodo>();
		Cursor cursor =
				HealthControl.getInstance().getDataByURI(
						"did="+mDid, HealthSettings.Todo.CONTENT_URI);
		if (cursor != null) {
			HealthDayLog.i(TAG,"run queryHrMakeJson()  cursor count==="+cursor.getCount());
			if (cursor.getCount()>10){
				Toast.makeText(this, "over", Toast.LENGTH_SHORT).show();
				cursor.close();
				return null;
			}
			while (cursor.moveToNext()) {

			}
			cursor.close();
		} 
		if (listData.size()!=0)
		{

			return getTodosJsonData(listData, deviceId);
		}else{
			return buildDelAllRemindJson(deviceId);
		}	
	}

	public String getTodosJsonData(List<DataTodo> list, String deviceId) {
		JSONObject json = null;
		String jsonData = null;
		try {
			JSONObject jsonObject;
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				DataTodo data=list.get(i);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(data.getDate());
				// The stored date keeps its day, hour and minute are replaced, and seconds are
				// zeroed; for example, hour 8 and minute 5 make settime end in "0805" under
				// yyyyMMddHHmm.
				c.set(Calendar.HOUR_OF_DAY, data.getHour());
				c.set(Calendar.MINUTE, data.getMinutes());
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				CharSequence newTime =Util.formatDateTime(c,"yyyyMMddHHmm");
				jsonObject = new JSONObject();
				jsonObject.put("remind", data.getDaysofweek());
				jsonObject.put("content", data.getMessage());
				jsonObject.put("settime", newTime);
				array.put(jsonObject);
			}
			json = new JSONObject();
			json.put("data", array);
			json.put("imei", deviceId);
			HealthDayLog.i(TAG,"==="+json.toString());
			jsonData =json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonData;
	}
	public void showNetError(){
		Toast.makeText(this, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
	}
	/**
	 * newView only inflates a row layout, and bindView fills it by column name, so it does not
	 * depend on column order. The TextView fields are overwritten on every bind.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		TextView mMessageTxt;
		TextView mTimeTxt;
		TextView mTypeTxt;
		TextView mDateTxt;
		String[] todoType;
		/**
		 * A single calendar is shared by all binds; only hour and minute are set, so the other
		 * fields keep the values from when the adapter was created.
		 */
		Calendar myCalendar;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			todoType = context.getResources().getStringArray(
				R.array.entries_todo_type_list_preference);
			myCalendar = Calendar.getInstance();
		}
		@Override
		public View  newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.todolist_task_layout, parent, false);
			return ret;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			mMessageTxt = (TextView) view.findViewById(R.id.todolist_task_message);
			mTimeTxt = (TextView) view.findViewById(R.id.todolist_task_time);
			mTypeTxt = (TextView) view.findViewById(R.id.todolist_task_type);
			mDateTxt = (TextView) view.findViewById(R.id.todolist_task_date);

			mMessageTxt.setText(cursor.getString(cursor.getColumnIndex("message")));
			myCalendar.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("hour")));
			myCalendar.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("minutes")));
			mTimeTxt.setText(Util.formatTime(context, myCalendar));
			// The daysofweek value is used directly as an index, so it must lie inside the
			// entries_todo_type_list_preference array.
			mTypeTxt.setText(todoType[cursor.getInt(cursor.getColumnIndex("daysofweek"))]);
			// The date column is read as a long and passed unchanged to Util.formatDate.
			long l = cursor.getLong(cursor.getColumnIndex("date"));
			mDateTxt.setText(Util.formatDate(context, l));
		}
	}
}
