/*
 * Shows the alarm records of one device and one alert type as a list that pages through the app
 * server's JSON API. onCreate takes the device id, alert type, name and two phone numbers from the
 * launching intent, builds the action bar (a call picker and a link to health data), and wires
 * pull-down and pull-up on the list to alarmListSyncRequest. onResume empties the shared
 * alarmDataList and starts a refresh after a short delay. Each server reply goes through
 * successSyncAlarmList, which adds records to the same list instance the TaskAdapter reads.
 * Tapping the status label of an unhandled record opens the comment screen for that record.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.os.Environment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.model.AlarmData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDataListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG="AlarmDataListActivity";
	private LayoutInflater mFactory;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list shared with TaskAdapter by reference; it is mutated here and the adapter is
	 * told through notifyDataSetChanged.
	 */
	List<AlarmData> alarmDataList;
	TaskAdapter  mTaskAdapter;
	/**
	 * Member cursor opened in onCreate and closed in onDestroy.
	 */
	private Cursor mCursor;
	
	/**
	 * Device id from the intent; zero means none was given, and the refresh listeners then send no
	 * request.
	 */
	int mDid=0;
	/**
	 * Alert type from the intent: 1 SOS, 2 fence, 3 heart rate, 4 blood pressure, 5 blood glucose,
	 * judging by the labels chosen in onCreate.
	 */
	int mAlertType=0;
	String mName=null;
	String mUserPhone=null;
	String mOne=null;
	
	TextView mTypeTV;
	private final Handler mHandler = new Handler();
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG,"onItemClick, id is "+id+"=pos="+pos);
		AlarmData data = alarmDataList.get((int) id);
	}
	/**
	 * 获取所选成员头像图片路径
	 */
	public String getMemberHeadPath(MemberBean member) {
		String headName = member.getHead();
		if (headName != null) {
			File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);
			if (fileHeadImg.exists()) {
				String headPath = fileHeadImg.getAbsolutePath();
				return headPath;
			}
		}
		return null;
	}
	public void showPmDialog(String title,String msg){			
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
		setContentView(R.layout.alarm_data_list_layout);
		Intent intent=getIntent();
		// Missing extras default to 0 for ints and null for strings, so a bare intent leaves mDid
		// at 0 and disables loading.
		mDid=intent.getIntExtra("DEV_DID", 0);
		mAlertType=intent.getIntExtra("TYPE",0);
		mName=intent.getStringExtra("NAME");
		mUserPhone=intent.getStringExtra("USER_PHONE");
		mOne=intent.getStringExtra("CALL_ONE");
		// Kept only so onDestroy can close it.
		mCursor = HealthControl.getInstance().getMembers();
		
		View view=initActionbar(R.layout.custom_actionbar_alarmdata_layout);
		TextView customTitle=(TextView)view.findViewById(R.id.custom_actionbar_title);
		customTitle.setText(mName);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		//拨打电话
		TextView menu_1=(TextView)view.findViewById(R.id.custom_actionbar_menu_1);
		menu_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallSelectDialog(AlarmDataListActivity.this, mName, mUserPhone, mOne);
			}
		});
		final View divider=view.findViewById(R.id.divider);
		//查看数据
		TextView menu_2=(TextView)view.findViewById(R.id.custom_actionbar_menu_2);
		menu_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDetails();
				
			}
		});
		
		alarmDataList=new ArrayList<AlarmData>();
		mTypeTV=(TextView)findViewById(R.id.type);
		if(3==mAlertType){
			mTypeTV.setText(R.string.hr_warnning);
		}
		else if(4==mAlertType){
			mTypeTV.setText(R.string.bp_warnning);
		}
		else if(5==mAlertType){
			mTypeTV.setText(R.string.bg_warnning);
		}
		else if(2==mAlertType){
			// SOS and fence alerts have no matching health data screen, so the details menu and
			// its divider are hidden.
			divider.setVisibility(View.GONE);
			menu_2.setVisibility(View.GONE);
			mTypeTV.setText(R.string.fence_out_of_bounds);
		}else if(1==mAlertType){
			divider.setVisibility(View.GONE);
			menu_2.setVisibility(View.GONE);
			mTypeTV.setText(R.string.sos_title_dialog);
		}
		
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mTaskAdapter=new TaskAdapter(alarmDataList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		// BOTH lets the list be pulled down for newer records and up for older ones; the two label
		// sets below belong to the header and the footer.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mDid>0){
					alarmListSyncRequest(mAlertType,mDid,true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mDid>0){
					alarmListSyncRequest(mAlertType,mDid,false);
				}
			}
		});
		
	}
	
	/**
	 * Opens HealthDataActivity on the tab for this alert type: heart rate (3) maps to index 0,
	 * blood pressure (4) to 2, blood glucose (5) to 3; any other type returns without navigating.
	 */
	public void gotoDetails(){
		Intent intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("DEV_DID", mDid);
		if(3==mAlertType){
			intent.putExtra("INDEX_TYPE", 0);
		}
		else if(4==mAlertType){
			intent.putExtra("INDEX_TYPE", 2);
		}
		else if(5==mAlertType){
			intent.putExtra("INDEX_TYPE", 3);
		}
		else{
			return;
		}
		 
		intent.setClass(this, HealthDataActivity.class);
		startActivity(intent);
	}
	/**
	 * Offers two choices: item 0 dials memberPhone and item 1 dials onePhone. ACTION_CALL dials
	 * straight away and needs the CALL_PHONE permission.
	 */
	public void showCallSelectDialog(Context mContext,final String memberName,final String memberPhone,final String onePhone){
		CharSequence[] syncMethod=new CharSequence[]{mContext.getString(R.string.old_man)+" "+memberName,mContext.getString(R.string.first_guardian)};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.call);
		
		builder.setItems(syncMethod, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				String phoneNumber="";
				if(which==0){
					phoneNumber=memberPhone;
				}
				else if(which==1){
					phoneNumber=onePhone;
				}
				
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	public void autoRefresh(){
		// The 100 ms delay lets the list finish laying out before it is put into its refreshing
		// state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}
	
	//结束刷新
	public void onRefreshComplete(){
	     mPullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Builds a command-139 request for up to 50 records. With an empty list it asks for the last
	 * year with no end time. On a pull-down it sends st equal to the first record's server time in
	 * seconds with d=1. On a pull-up it sends et equal to the last record's time and st one year
	 * earlier. For example, a last record at 1,700,000,000,000 ms gives et 1,700,000,000. The
	 * reply is handed to successSyncAlarmList.
	 */
	public synchronized void alarmListSyncRequest(final int type,final int did,final boolean down){
		HealthDayLog.i(TAG,"alarmListSyncRequest()");
		mTaskAdapter.notifyDataSetChanged();
		// The list size is taken before the request and passed on, so the insert mode later
		// depends on the list as it was when the request was sent.
		final int listCount=alarmDataList.size();
		String jsonData="";
		try{
			JSONObject jsonObject=HealthDayApplication.getBaseJson(139);
			JSONObject body=new JSONObject();
			body.put("type", type);
			body.put("did", did);
			if(listCount>0){
				if(down){
					// Server times are kept in milliseconds in AlarmData and sent in seconds,
					// hence /1000.
					body.put("st",alarmDataList.get(0).getServertime()/1000);
					body.put("et", "");
					body.put("c", 0);
					body.put("d", 1);
				}
				else{
					AlarmData mAlarmData=alarmDataList.get(listCount-1);
					body.put("et",mAlarmData.getServertime()/1000);
					Calendar cal=Calendar.getInstance();
					cal.setTimeInMillis(mAlarmData.getServertime());
					cal.add(Calendar.YEAR, -1);//获取时间点为一年前
					body.put("st", cal.getTimeInMillis()/1000);
					body.put("c", 0);
					body.put("d", 0);
				}
			}
			else{
				Calendar cal=Calendar.getInstance();
				body.put("et", "");
				cal.add(Calendar.YEAR, -1);//获取时间点为一年前
				body.put("st", cal.getTimeInMillis()/1000);
				body.put("et", "");
				body.put("c", 0);
				body.put("d", 0);
			}
			
			body.put("e", 50);//每次返回的记录条数
			body.put("s", 0);
			jsonObject.put("body", body);
			jsonData=jsonObject.toString();
			
			HealthDayLog.i(TAG,"==alarmListSyncRequest=jsonData=>"+jsonData);
		}
		catch(JSONException e){
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		
		StringEntity se;
		try{
			se=new StringEntity(jsonData, "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				// The refresh indicator is ended before parsing, so a parse error or a non-zero
				// status still stops the spinner.
				onRefreshComplete();
				HealthDayLog.i(TAG,"==onSuccess===="+new String(responseBody));
				
				try{
					JSONObject jsonObject=new JSONObject(new String(responseBody));
					int status=jsonObject.getInt("status");
					// Only status 0 carries a body; any other status is shown raw as a toast.
					if(status==0){
						JSONObject body=jsonObject.getJSONObject("body");
						int did=body.getInt("did");
						if(body.has("list") && !body.isNull("list")){
							JSONArray list=body.getJSONArray("list");
							successSyncAlarmList(type,did,list,down,listCount);
						}
					}
					else{
						showToast(""+status);
					}
				}
				catch(JSONException e1){
					HealthDayLog.e(TAG,"========e1==="+e1.toString());
					showToast(e1.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				onRefreshComplete();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	/**
	 * Converts each JSON record to AlarmData, multiplying alerttime and servertime by 1000 to get
	 * milliseconds. On a pull-down over a non-empty list, each record is inserted at index 0, so a
	 * reply [A, B] ends up as B, A, then the old rows. In every other case records are appended in
	 * reply order. If a record fails to parse, the records already added stay, but the adapter is
	 * not notified.
	 */
	public void successSyncAlarmList(int type,int did,JSONArray jsonArray,boolean down,int listCount){
		if(jsonArray!=null){
			try{
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					AlarmData mAd=new AlarmData();
					mAd.setAlertid(jsonObject.getLong("alertid"));			
					mAd.setAlerttime(jsonObject.getLong("alerttime")*1000);	
					mAd.setAlerttype(jsonObject.getInt("alerttype"));			
					mAd.setAlertuin(jsonObject.getString("alertuin"));		
					mAd.setContent(jsonObject.getString("content"));			
					mAd.setContenttype(jsonObject.getInt("contenttype"));		
					mAd.setStaus(jsonObject.getInt("staus"));			
					mAd.setTitle(jsonObject.getString("title"));			
					mAd.setServertime(jsonObject.getLong("servertime")*1000);
					mAd.setDid(did);
					if(down){
						if(listCount>0){
							alarmDataList.add(0,mAd);
						}
						else{
							alarmDataList.add(mAd);
						}
					}
					else{
						alarmDataList.add(mAd);
					}
				}
				mTaskAdapter.notifyDataSetChanged();
			}
			catch(JSONException e1){
				HealthDayLog.e(TAG,"===successSyncAlarmList error==="+e1.toString());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		autoRefresh();
		// Runs before the delayed refresh fires, so the next load sees an empty list and requests
		// the full last year again.
		alarmDataList.clear();
		mTaskAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mCursor!=null){
			mCursor.close();
		}
	}
	
	/**
	 * Renders each AlarmData as date, time, content and a status label; it holds the activity's
	 * list, not a copy.
	 */
	class TaskAdapter extends BaseAdapter {
		List<AlarmData> alarmDataList;
		String setOk;
		MyOnClickListener onClickListener;
		
		public TaskAdapter(List<AlarmData> alarmDataList) {
			this.alarmDataList = alarmDataList;
			setOk = getString(R.string.set_success);
			onClickListener = new MyOnClickListener();
		}

		@Override
		public int getCount() {
			return alarmDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so onItemClick indexes the list with the id it receives.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given; every field is set again below, so no
			// stale data remains.
			if (convertView == null) {  
				convertView = mFactory.inflate(R.layout.alarm_data_item_layout, parent, false);  
			}
			AlarmData alarmData=alarmDataList.get(position);
			TextView mDateTxt=(TextView)convertView.findViewById(R.id.health_data_item_date);
			TextView mDateTimeTxt=(TextView)convertView.findViewById(R.id.health_data_item_date_time);
			TextView mDataTitleTxt=(TextView)convertView.findViewById(R.id.health_data_item_title);
			TextView mDataTxt=(TextView)convertView.findViewById(R.id.health_data_item_data);
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(alarmData.getAlerttime());
			mDateTimeTxt.setText(Util.formatDateTime(cal, "HH:mm"));
			mDateTxt.setText(Util.format24HourTime(cal, "yyyy-MM-dd"));
			mDataTxt.setText(alarmData.getContent());
			//状态4为已处理
			if(4!=alarmData.getStaus()){
				mDataTitleTxt.setText(R.string.wait_for_handle);
				mDataTitleTxt.setBackgroundResource(R.drawable.hcustom_corner_round_red);
			}
			else{
				mDataTitleTxt.setText(R.string.already_handle);
				mDataTitleTxt.setBackgroundResource(R.drawable.hcustom_corner_round_green);
			}
			// The record rides on the label's tag so that one shared listener can serve every row.
			mDataTitleTxt.setTag(alarmData);
			mDataTitleTxt.setOnClickListener(onClickListener);
			return convertView;
		}

		/**
		 * Single listener for all status labels; it reads the record from the tag and, for records
		 * not in status 4, opens AlarmCommentActivity with the alert id, device, type and alert
		 * time.
		 */
		class MyOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				AlarmData alarmData = (AlarmData) view.getTag();
				if(4!=alarmData.getStaus()){
					Intent intent = new Intent();
					intent.putExtra("ALERTID", alarmData.getAlertid());
					intent.putExtra("DEV_DID", alarmData.getDid());
					intent.putExtra("TYPE", alarmData.getAlerttype());
					intent.putExtra("WARNNINGDATETIME",alarmData.getAlerttime());
					intent.setClass(AlarmDataListActivity.this, AlarmCommentActivity.class);
					startActivity(intent);
				}
			}
		}
	}
}
