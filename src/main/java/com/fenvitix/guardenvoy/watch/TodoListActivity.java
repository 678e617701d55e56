package com.fenvitix.guardenvoy.watch;

import android.app.ProgressDialog;
import android.content.ContentUris;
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
import android.view.MenuInflater;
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
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.calendar.CalendarView;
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

public class TodoListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG="TodoListActivity";
	/**
	 * Id for the "all list" item that is added in code rather than from the menu resource;
	 * Menu.FIRST is 1, so this is 2.
	 */
	private static final int MENU_LIST = Menu.FIRST + 1;
	private static final String TODO_ID="todo_id";
	private static final String TODO_DATETIME="todo_datetime";
	private LayoutInflater mFactory;
	/**
	 * Holds the cursor behind the list's current adapter; updateQuery closes the old one before
	 * querying again, and onDestroy closes the last one.
	 */
	private Cursor mCursor=null;
	CalendarView calendarView;
	ProgressDialog dialog;
	String waitStr;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies action_add; the "all list" item is then added and is always
		// shown in the action bar.
		getMenuInflater().inflate(R.menu.todo_item_menu, menu);
		menu.add(0, MENU_LIST, 0, R.string.action_all_list).setEnabled(true).setShowAsAction(
	                MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
				finish();
		        break;
	        case R.id.action_add:		        		      
				Intent intent = new Intent();
		        intent.setClass(TodoListActivity.this, TodoEditActivity.class);
		        Bundle bundle = new Bundle();
	            bundle.putLong(TODO_DATETIME, calendarView.getDate());
	            // currentDevice is set in onResume, so the device id is passed as a string taken
	            // from that user.
	            bundle.putString("DEVICEID", String.valueOf(currentDevice.getDid()));
		        intent.putExtras(bundle);
		        this.startActivity(intent);
		        break;
	        case MENU_LIST:
		        Intent myIntent = new Intent();
		        myIntent.setClass(this, TodoAllListActivity.class);
		        myIntent.putExtra(EXTRA_DEV_DID, mDid);
		        startActivity(myIntent);
		        // falls through to the default handling
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	}
	
    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id);
		Intent intent = new Intent();
        intent.setClass(TodoListActivity.this, TodoEditActivity.class);
        Bundle bundle = new Bundle();
        // For a CursorAdapter the id is the row's _id; it is cast to int because the edit screen
        // receives it as an int extra.
        bundle.putInt(TODO_ID, (int)id);
        bundle.putLong(TODO_DATETIME, calendarView.getDate());
        bundle.putString("DEVICEID", String.valueOf(currentDevice.getDid()));
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean ret = false;
        AdapterView.AdapterContextMenuInfo menuInfo;
        menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        switch (aItem.getItemId()) {
            case R.id.alarm_delete:
                // A CursorAdapter's getItem returns its cursor moved to that position, so columns
                // are read straight from it.
                Cursor c = (Cursor) todoListView.getAdapter().getItem(menuInfo.position);                
                Log.d(TAG, "=====id===" + c.getInt(0));
                if(currentDevice!=null){
                }
                ret = true;
                break;
            default:
                ret = super.onContextItemSelected(aItem);
                break;
        }

        return ret;
    }

    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarm_item_context_menu, aMenu);
        AdapterView.AdapterContextMenuInfo menuInfo;
        menuInfo = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
        // Reads the long-pressed row so its time can be shown as the context menu header.
        Cursor c = (Cursor) todoListView.getAdapter().getItem(menuInfo.position);
        Calendar myCalendar = Calendar.getInstance();
        // Columns are read by index here, so the query's column order must place hour at index 2
        // and minutes at index 3; bindView reads the same values by name.
        myCalendar.set(Calendar.HOUR_OF_DAY, c.getInt(2));
        myCalendar.set(Calendar.MINUTE, c.getInt(3));
        String time = Util.formatTime(this, myCalendar);
        View v = mFactory.inflate(R.layout.watch_todo_item_menu_header,null);
	      TextView textView = (TextView) v.findViewById(R.id.header_time);
	      if (textView != null) {
	          textView.setText(time);
	      }
        aMenu.setHeaderView(v);
    }

    HealthDayService hds=null;
    MemberBean currentDevice=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar can return null under some themes, hence the check before styling it.
		if(getActionBar()!=null){
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_pink));
		}
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.watch_todolist_item_layout);
        waitStr=this.getString(R.string.wait_for_moment);
		// Both views must be found before the first updateQuery, which reads the calendar's date
		// and sets the list's adapter.
		calendarView = (CalendarView) findViewById(R.id.watch_todolist_calendar_view);
		todoListView = (ListView) findViewById(R.id.watch_todolist_listview);
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {			
			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				// Every date change rebuilds the cursor and adapter for the newly selected day.
				updateQuery();
			}
		});
		updateQuery();
		if (todoListView != null) {
			todoListView.setVerticalScrollBarEnabled(true);
			todoListView.setOnItemClickListener(this);
			todoListView.setOnCreateContextMenuListener(this);
			registerForContextMenu(todoListView);      
		}
	}
	
	private void updateQuery(){
		if(mCursor!=null)mCursor.close();
		String selection = "did=" + mDid + " and (date=" + calendarView.getDate() + " or (daysofweek=1" +" and date<="+ calendarView.getDate() +"))";
		mCursor = HealthControl.getInstance().getDataByURI(selection, HealthSettings.Todo.CONTENT_URI);
		Log.i(TAG, "====="+mCursor.getCount()+" ====="+calendarView.getDate());
		// A new adapter is made for each query; the previous cursor was already closed at the
		// start of this method.
		todoListView.setAdapter(new TaskCursorAdapter(TodoListActivity.this, mCursor));
	}
	ListView todoListView;
	/**
	 * newView inflates a row layout and bindView fills it from the current cursor row; one
	 * Calendar instance is reused for every row.
	 */
	class TaskCursorAdapter extends CursorAdapter{
		String[] todoType;
		Calendar myCalendar;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			// Labels indexed by each row's daysofweek value, so every stored value must be a valid
			// index into this array, e.g. 1 selects the second entry.
			todoType = context.getResources().getStringArray(R.array.entries_todo_type_list_preference);
			myCalendar = Calendar.getInstance();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView mMessageTxt;
			TextView mTimeTxt;
			TextView mTypeTxt;
			mMessageTxt = (TextView) view.findViewById(R.id.todolist_task_message);
			mTimeTxt = (TextView) view.findViewById(R.id.todolist_task_time);
			mTypeTxt = (TextView) view.findViewById(R.id.todolist_task_type);
	        mMessageTxt.setText(cursor.getString(cursor.getColumnIndex("message")));
	        // Only the hour and minute are changed on the shared calendar; the date part keeps the
	        // day the adapter was built, which is fine because only the time is printed.
	        myCalendar.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("hour")));
	        myCalendar.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("minutes")));
	        mTimeTxt.setText(Util.formatTime(context, myCalendar));
	        mTypeTxt.setText(todoType[cursor.getInt(cursor.getColumnIndex("daysofweek"))]);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView attaches the returned row itself.
			View ret = mFactory.inflate(R.layout.todolist_task_layout,parent,false);
			return ret;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "========onResume=======");
		// With no service instance or no bound user the screen cannot work, so it closes;
		// otherwise the server is synced on each resume.
		hds=HealthDayService.getInstance();
		if(hds == null){
			finish();
		}else{
			currentDevice=hds.getCurrentUser();
			if(currentDevice==null){
				Toast.makeText(this,R.string.user_no_binding_summary_preference,Toast.LENGTH_SHORT).show();
				finish();
			}else{
				remindSync(String.valueOf(currentDevice.getDid()));
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Removes a pending delayed show so the dialog cannot pop up after destroy, then dismisses
        // any visible dialog.
        mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
        if(dialog!=null)dialog.dismiss();
        if(mCursor!=null){
        	mCursor.close();
        }
	}
	
    /**
     * Message codes handled by mHandler.
     */
    private final static int SHOW_PROGRESS_DIALOG = 1;
    private final static int DIS_PROGRESS_DIALOG = 2;
    private final static int UPDATE_CALENDAR = 3;

    /**
     * Created while the activity is constructed, so it belongs to that thread's looper; network
     * callbacks post here instead of touching views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // The dialog is created lazily on the first show and reused after that.
                    if(dialog==null){
                    	dialog = new ProgressDialog(TodoListActivity.this);
                    	dialog.setCancelable(true);
                    	dialog.setIndeterminate(false);
                    	dialog.setMessage(waitStr);
                    }   
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
               	 	// Cancelling the delayed show means a reply within 800 ms closes the wait
               	 	// before any dialog appears.
               	 	removeMessages(SHOW_PROGRESS_DIALOG);
                    if(dialog!=null)dialog.dismiss();
                    break;
                case UPDATE_CALENDAR:
               	 	calendarView.invalidateList();
                    break;
                default:
                    break;
            }
        }
    };
    private void remindDel(String imei,final long id){
    	String jsonStr=buildRemindJson(imei,id);
    	if(jsonStr==null) return;
		StringEntity entity =null;
		try {
			 entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		// The 800 ms delay keeps fast round trips from flashing a dialog.
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(TodoListActivity.this,"http://203.0.113.10/apk/v1.3/remindadd.php",entity,"application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				// Decoded with the platform default charset.
				String response=new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+response);
		        // Drops anything before the first '['; e.g. "ok[1]" becomes "[1]", while a reply
		        // with no '[' stays unchanged.
		        int indexStart=response.indexOf("[");
		        if (indexStart >= 0)
		        	response=response.substring(indexStart);
		        HealthDayLog.i(TAG, "==onSuccess==response=="+response+"===indexStart="+indexStart);
	        	if( "[1]".equals(response)){
	        		getContentResolver().delete(ContentUris.withAppendedId(HealthSettings.Todo.CONTENT_URI, id), "", null);
	        		calendarView.invalidateList();
	        	}else if("[-1]".equals(response)){
	        		
	        	}
            }
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				HealthDayLog.i(TAG, "=remindAdd=onFailure====");
        		// Failures close the wait and show a toast; no local data is changed.
        		mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
        		showNetError();
			}
		});
    }

    /**
     * Produces {"imei": imei}; returns null if the JSON put throws.
     */
    public String buildDelAllRemindJson(String imei){
    	JSONObject object = new JSONObject();
    	String jsonStr=null;

		try {
			object.put("imei", imei);
			HealthDayLog.i(TAG, "==="+object.toString());
			jsonStr=object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
    }

    public String buildRemindJson(String imei,long id){
    	HealthDayLog.i(TAG,"run queryTodosMakeJson()");
    	List<DataTodo> listData = new ArrayList<DataTodo>();
		final String selection = "did=" + mDid;
		Cursor cursor = HealthControl.getInstance().getDataByURI(selection, HealthSettings.Todo.CONTENT_URI);
    	if(cursor!=null){
    		HealthDayLog.i(TAG,"run queryHrMakeJson()  cursor count==="+cursor.getCount());
    		// More than 10 rows is refused with a toast and a null return; exactly 10 is allowed.
    		if(cursor.getCount()>10){
    			Toast.makeText(this, "over", Toast.LENGTH_SHORT).show();
    			cursor.close();
    			return null;
    		}
            while (cursor.moveToNext()) {
            }
            cursor.close();
    	}

    	if(listData.size()==0){
    		return buildDelAllRemindJson(imei);
    	}
    	return getTodosJsonData(listData,imei); 
    }

	public String getTodosJsonData(List<DataTodo> list,String imei) {
		String jsonStr=null;
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				DataTodo data = list.get(i);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(data.getDate());
				c.set(Calendar.HOUR_OF_DAY, data.getHour());
				c.set(Calendar.MINUTE, data.getMinutes());
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				CharSequence newTime = Util.formatDateTime(c, "yyyyMMddHHmm");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("remind", data.getDaysofweek());
				jsonObject.put("content", data.getMessage());
				jsonObject.put("settime", newTime);
				jsonArray.put(jsonObject);
			}
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("data", jsonArray);
			jsonRoot.put("imei", imei);
			HealthDayLog.i(TAG,"==="+jsonRoot.toString());
			jsonStr=jsonRoot.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
    /**
     * Request body for the remind-list call: just {"imei": imei}.
     */
    public String buildRemindList(String imei){
    	JSONObject object = new JSONObject();
    	String jsonStr=null;

		try {
			object.put("imei", imei);

			jsonStr=object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
    }

    private void remindSync(String imei){
    	String jsonStr=buildRemindList(imei);
		StringEntity entity =null;
		try {
			 entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		// The same delayed-dialog pattern as remindDel.
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(TodoListActivity.this,"http://203.0.113.10/apk/v1.3/remindlist.php",entity,"application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				String response=new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess===="+response);
		        // Strips any prefix before the JSON array, as in remindDel.
		        int indexStart=response.indexOf("[");
		        if (indexStart >= 0)
		        	response=response.substring(indexStart);
		        HealthDayLog.i(TAG, "==onSuccess==response=="+response+"===indexStart="+indexStart);
	        	// An empty array and any reply containing "imei" both go to updateTodos; "[-1]"
	        	// and every other reply leave local data untouched.
	        	if("[]".equals(response)){
		        	updateTodos(imei,response);
	        	}else if(response.contains("imei")){
		        	updateTodos(imei,response);
		        }else if("[-1]".equals(response)){
	        		
	        	}
            }
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				HealthDayLog.i(TAG, "=remindAdd=onFailure====");
        		mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
        		showNetError();
			}
		});
    }
    
    private void updateTodos(String imei,String response) {
    	try {
    		// imei carries the device did as text, so it parses as an int; a parse failure or a
    		// replaceTodos failure is caught and logged.
    		HealthControl.getInstance().replaceTodos(Integer.parseInt(imei), response);
    	} catch (Exception e) {
    		HealthDayLog.e(TAG, "updateTodos error" + e.toString());
    	}
    	// Sent even after an error, so the calendar refresh always runs through the handler.
    	mHandler.sendEmptyMessage(UPDATE_CALENDAR);
	}
    
	/**
	 * Shared by both network failure callbacks.
	 */
	public void showNetError(){
		Toast.makeText(this, R.string.network_connect_error_txt,Toast.LENGTH_SHORT).show();
	}
}
