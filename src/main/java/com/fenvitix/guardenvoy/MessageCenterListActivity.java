/*
 * Shows a paged list of server-side device messages for one member chosen in the action-bar
 * spinner, and opens a map for entries that carry a position. The spinner is backed by the member
 * cursor from HealthControl. Picking a member clears the list, stores its IMEI in selectDeviceId
 * and starts a refresh. The pull-to-refresh listeners call mqttListSyncRequest, which posts a JSON
 * query; its response handler passes a JSON array to successSyncMqttList, which fills mqttMsgList,
 * the same list instance TaskAdapter renders. Responses for a device that is no longer selected
 * are dropped.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.location.MapShowActivity;
import com.fenvitix.guardenvoy.model.MqttMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final static String TAG = "MessageCenterListActivity";

	private LayoutInflater mFactory;
	/**
	 * Pull-down results are inserted at the front and pull-up results appended, so
	 * mqttListSyncRequest uses the first element's save time as the start bound for a pull-down
	 * and the last element's as the end bound for a pull-up.
	 */
	List<MqttMessage> mqttMsgList;
	TaskAdapter mTaskAdapter;
	PullToRefreshListView mPullToRefreshListView;

	private Cursor mCursor;
	Spinner selectSpinner;
	/**
	 * IMEI of the selected member, first taken from the "DEVICEID" extra; while it is null or
	 * empty a refresh completes at once without a request.
	 */
	String selectDeviceId = null;
	/**
	 * Stays null until the spinner reports a selection; onItemClick then sends the map screen only
	 * the message's own extras.
	 */
	MemberBean selectedMember = null;
	/**
	 * Created with the activity, so runnables posted by autoRefresh run on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id + "=pos=" + pos);
		// id is used as the list index because TaskAdapter.getItemId returns the adapter position.
		MqttMessage mqttMessage = mqttMsgList.get((int)id);
		if (mqttMessage.hasPos()) {
			// Index 0 is sent as POS_LOC and index 1 as POS_LAT; nothing opens when the message
			// has no coordinates.
			double[] mLocLat = mqttMessage.getPosLatLoc();
			if (mLocLat != null) {
				Intent intent = new Intent();
				intent.putExtra("POS_LOC", mLocLat[0]);
				intent.putExtra("POS_LAT", mLocLat[1]);
				intent.putExtra("DEVICEID", mqttMessage.getSubtitle());
				intent.putExtra("ADDRESS", mqttMessage.getAddress());
				if (selectedMember != null) {
					intent.putExtra("DEV_DID", selectedMember.getDid());
					intent.putExtra("NAME", selectedMember.getFullname());
					intent.putExtra("USER_PHONE", selectedMember.getPhone());
					intent.putExtra("CALL_ONE", selectedMember.getOne());
					intent.putExtra("HEADPATH", getMemberHeadPath(selectedMember));
				}
				intent.setClass(this, MapShowActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * Returns the absolute path of the member's head image inside the "Watch" folder of external
	 * storage, or null when the member has no head name or the file is absent; for a head name
	 * "a.png" the result is that folder's path plus "/a.png".
	 */
	public String getMemberHeadPath(MemberBean member){
		String head_name = member.getHead();
  		if (head_name != null) {
  			File file_head_img = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", head_name);
  			if (file_head_img.exists()) {
  				return file_head_img.getAbsolutePath();
  			}
  		}
  		return null;
	}
	/**
	 * Shows a plain dialog whose OK button only dismisses it.
	 */
	public void showPmDialog(String title , String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.message_center_list_layout);
		// ---取得Activity接收到的Intent物件---
		Intent pin = getIntent();
		// Used below to preselect the matching member in the spinner.
		selectDeviceId = pin.getStringExtra("DEVICEID");

		// This cursor backs the spinner adapter and is owned by the activity, which closes it in
		// onDestroy.
		mCursor = HealthControl.getInstance().getMembers();

        View selectActionbar = this.initActionbar(R.layout.custom_actionbar_select_layout);
		TextView mtitleView = (TextView) selectActionbar.findViewById(R.id.custom_actionbar_title);
		mtitleView.setText(R.string.info_center);
		ImageView btnBack = (ImageView) selectActionbar.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCenterListActivity.this.finish();
			}
		});
		// 选择设备
		selectSpinner = (Spinner) selectActionbar.findViewById(R.id.select_sp);

		mqttMsgList = new ArrayList();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mTaskAdapter = new TaskAdapter(mqttMsgList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		// BOTH enables pull-down, which asks for entries after the first one held, and pull-up,
		// which asks for entries before the last one held.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		//下拉加载数据和松开后获取数据
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");
		//上拉加载数据和松开后获取数据
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a device id there is nothing to request, but the refresh must still be
				// completed or the loading indicator would stay visible.
				if (selectDeviceId != null && selectDeviceId.length() > 0) {
					mqttListSyncRequest(selectDeviceId, true);
				} else {
					onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (selectDeviceId != null && selectDeviceId.length() > 0) {
					mqttListSyncRequest(selectDeviceId, false);
				} else {
					onRefreshComplete();
				}
			}
		});
		CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this, mCursor);
		selectSpinner.setAdapter(spinnerAdapter);
		// A non-negative position means the device from the intent is in the cursor; doneFlag is
		// set first so bindView does not select the row a second time.
		int selected = Util.memberPosition(mCursor, selectDeviceId);
		if (selected >= 0) {
			spinnerAdapter.doneFlag = true;
			selectSpinner.setSelection(selected);
		}
		selectSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// CursorAdapter.getItem returns the cursor moved to that row, so MemberBean reads
				// the selected member.
				Cursor cs = (Cursor) parent.getAdapter().getItem(position);
				selectedMember = new MemberBean(cs);
				// Emptying the list makes the next request's listCount zero, so it is sent without
				// time bounds.
				mqttMsgList.clear();
				selectDeviceId = selectedMember.getImei();
				// Refreshing through the list widget shows the indicator and lets the refresh
				// listener issue the request.
				autoRefresh();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * After 100 ms switches the list into refreshing state, which runs the refresh listener as a
	 * user pull would.
	 */
	public void autoRefresh(){
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				//模拟自动加载了数据，然后显示刷新
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}
	
	public void onRefreshComplete(){
		mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Builds the query from the current list: an empty list sends {"target":id,"c":1,"e":50}; a
	 * pull-down with entries sends st as the first entry's save time and c 0; a pull-up sends st
	 * 0, et as the last entry's save time and c 1. listCount is captured now and handed to the
	 * response handler, so insertion follows the list size at request time.
	 */
	public synchronized void mqttListSyncRequest(final String deviceId, final boolean down) {
		HealthDayLog.i(TAG, "mqttListSyncRequest()");
		mTaskAdapter.notifyDataSetChanged();
		final int listCount = mqttMsgList.size();
		StringEntity se = null;
		// request
		String jsonData = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("target", deviceId);
			if (listCount > 0) {
				if (down) {
					jsonObject.put("st", mqttMsgList.get(0).getSaveDateTime());
					jsonObject.put("c", 0);
				} else {
					MqttMessage mHeadMessage = mqttMsgList.get(listCount-1);
					jsonObject.put("st", 0);
					jsonObject.put("et", mHeadMessage.getSaveDateTime());
					jsonObject.put("c", 1);
				}
			} else {
				jsonObject.put("c", 1);
			}
			jsonObject.put("e", 50);

			jsonData = jsonObject.toString();

			HealthDayLog.i(TAG, "==mqttListSyncRequest=jsonData=>" + jsonData);
			se = new StringEntity(jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>"+e.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==make StringEntity error==>"+e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==mqttListSyncRequest==post======>");
		HttpUtil.post(this, "http://203.0.113.10/apk/v1.3/mqttlist.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Completed before the device check so the indicator stops even when the
						// response is discarded.
						onRefreshComplete();
						// Drops the result if the user switched to another member while the
						// request was in flight.
						if (!deviceId.equals(selectDeviceId)) {
							return;
						}

						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess===="+response);
							// Anything before the first '[' is cut off; "[]" and "[-1]" count as
							// no data, and a body without "mqttid" is ignored.
							int indexStart = response.indexOf("[");
							if (indexStart != -1) {
								response = response.substring(indexStart);
								if (!"[]".equals(response) && !"[-1]".equals(response) && response.contains("mqttid")) {
									successSyncMqttList(deviceId, response, down, listCount);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						onRefreshComplete();
					}
				}
		);
	}

	/**
	 * Each array element must carry type, mqttid, target, message and savedate as strings; a
	 * missing field throws JSONException, elements already added stay in the list, and the adapter
	 * is still notified.
	 */
	public void successSyncMqttList(final String deviceId, String response, boolean down, int listCount) {
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String type = jsonObject.getString("type");
					String mqttid = jsonObject.getString("mqttid");
					String target = jsonObject.getString("target");
					String message = jsonObject.getString("message");
					String savedate = jsonObject.getString("savedate");
					MqttMessage mm = new MqttMessage(type, mqttid, target, message, savedate);
					if (down) {
						if (listCount > 0) {
							// Each element goes to index 0 in turn, so the array order is reversed
							// at the front: array [A,B] onto list [X] gives [B,A,X]. Pull-up
							// results and a first load keep array order.
							mqttMsgList.add(0, mm);
						} else {
							mqttMsgList.add(mm);
						}
					} else {
						mqttMsgList.add(mm);
					}
				}
				mTaskAdapter.notifyDataSetChanged();
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "===successSyncMqttList error==="+e1.toString());
				mTaskAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			// The member cursor was opened in onCreate and is closed here when the activity ends.
			mCursor.close();
		}
	}

	/**
	 * Holds the activity's own list reference, so changes made by successSyncMqttList appear after
	 * notifyDataSetChanged.
	 */
	class TaskAdapter extends BaseAdapter {
		List<MqttMessage> mqttMsgList;
		/**
		 * Suffix appended to the labels of the setup message types.
		 */
		String setOk;

		public TaskAdapter(List<MqttMessage> mqttMsgList) {
			this.mqttMsgList = mqttMsgList;
			setOk = getString(R.string.set_success);
		}

		@Override
		public int getCount() {
			return mqttMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mqttMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// onItemClick depends on the id being equal to the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is supplied.
				convertView = mFactory.inflate(R.layout.message_listview_item_layout, parent, false);
			}

			MqttMessage mqttMessage = mqttMsgList.get(position);
			TextView mDateTxt = (TextView) convertView.findViewById(R.id.health_data_item_date);
			TextView mDateTimeTxt = (TextView) convertView.findViewById(R.id.health_data_item_date_time);
			TextView view = (TextView) convertView.findViewById(R.id.health_data_item_title);
			TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
			// A 19-character save date is split: its first ten characters go to the date field and
			// characters 11 to 15 to the time field; other lengths go whole into the date field.
			if (mqttMessage.getSavedate().length() == 19) {
				mDateTxt.setText(mqttMessage.getSavedate().substring(0, 10));
				mDateTimeTxt.setText(mqttMessage.getSavedate().substring(11, 16));
			} else {
				mDateTxt.setText(mqttMessage.getSavedate());
			}

			// Known type codes are shown as localized labels; any other type shows the raw message
			// text.
			if ("POS_OUT".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.fence_out_of_bounds);
			} else if ("POS_GET".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.real_time_positioning);
			} else if ("HR_ALARM".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.hr_warnning);
			} else if ("BP_ALARM".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.bp_warnning);
			} else if ("BS_ALARM".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.bg_warnning);
			} else if ("SOS".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.sos_title_dialog);
			} else if ("LOW_BATTERY".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.low_battery_title_dialog);
			} else if ("PM_SPM".equals(mqttMessage.getType())) {
				mDataTxt.setText(R.string.prompt_by_server);
			} else if ("BIND".equals(mqttMessage.getType())) {
				String messStr = mqttMessage.getMessage();
				// String.replace swaps every "OK:" or "CANCLE:" in the message, not just the
				// leading one, for the localized word followed by a space.
				if (messStr.startsWith("OK:")) {
					messStr = messStr.replace("OK:", getString(R.string.binding_success) + " ");
				} else if (messStr.startsWith("CANCLE:")) {
					messStr = messStr.replace("CANCLE:", getString(R.string.binding_cancle) + " ");
				}
				mDataTxt.setText(messStr);
			} else if ("SEDENTARY_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.sedentary_reminder) + setOk);
			} else if ("SPEED_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.speed_dial) + setOk);
			} else if ("SOS_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.emergency_phone) + setOk);
			} else if ("SOS_CONTENT".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.help_sms) + setOk);
			} else if ("SC_TIMING_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.timer_pe_pref_title) + setOk);
			} else if ("SL_TIMING_SETUP".equals(mqttMessage.getType())) {
				// This type uses a complete string and gets no setOk suffix.
				mDataTxt.setText(getString(R.string.sleep_detect_timer_set_ok));
			} else if ("LO_TIMING_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.timer_locate_pref_title) + setOk);
			} else if ("HR_TIMING_SETUP".equals(mqttMessage.getType())) {
				mDataTxt.setText(getString(R.string.timer_hr_pref_title) + setOk);
			} else {
				mDataTxt.setText(mqttMessage.getMessage());
			}

			return convertView;
		}
	}

	/**
	 * Spinner rows showing each member's full name from the member cursor; doneFlag lets the
	 * preselection by IMEI happen at most once.
	 */
	class CursorSpinnerAdapter extends CursorAdapter {
		boolean doneFlag = false;
	
		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
			return ret;
		}
	
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			// While no preselection has happened, binding the row whose IMEI equals selectDeviceId
			// selects it; once doneFlag is set, later bindings never move the spinner.
			if (!doneFlag) {
				if (memberBean.getImei().equals(selectDeviceId)) {
					doneFlag = true;
					selectSpinner.setSelection(cursor.getPosition());
				}
			}
			TextView mTextView = (TextView) view;
			mTextView.setText(memberBean.getFullname());
		}
	}
}
