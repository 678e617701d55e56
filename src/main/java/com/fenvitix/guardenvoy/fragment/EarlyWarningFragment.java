/*
 * Shows the stored health warnings in a pull-to-refresh list and keeps that list in step with the
 * app server and the device's location. onCreateView opens a cursor on the local warning store and
 * binds it to TaskCursorAdapter, registers a receiver for message and location broadcasts, and
 * starts the location service. A sync starts from a pull, from autoRefresh on every resume, or
 * from a MSG_SYNC_WARN message that loginSyncMore and alarm broadcasts schedule; warningSync then
 * posts a request and passes any returned list to handleSync. Rows read names from the shared
 * member map and SOS distances from mCurLatLng. Click listeners read the tags that bindView sets
 * and open detail screens.
 */
package com.fenvitix.guardenvoy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.custom.view.FlickerTextView;
import com.fenvitix.custom.view.ScrollNoticeView;
import com.fenvitix.guardenvoy.AlarmDataListActivity;
import com.fenvitix.guardenvoy.EnvoyHomeActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.InputWearerInfoActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.bean.WarnBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.location.PosMapActivity;
import com.fenvitix.guardenvoy.location.SosMapActivity;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.guardenvoy.service.LocationService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarlyWarningFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	private static final String TAG = "EarlyWarningFragment";
	
	
	/**
	 * Last fix from a LOCATE_RESULT_OK broadcast, null until one with nonzero coordinates arrives;
	 * while null, SOS cells show address text instead of a distance.
	 */
	LatLng mCurLatLng = null;
	
	LocationClient mLocClient;
	
	/**
	 * Message code that mHandler turns into a warningSync call; senders remove pending copies
	 * first so bursts collapse into one sync.
	 */
	public static final int MSG_SYNC_WARN = 4;
	
	TaskCursorAdapter mTaskCursorAdapter;
	
	/**
	 * Opened in onCreateView and closed in onDestroy; the adapter reads rows from it.
	 */
	private Cursor mCursor;

	ScrollNoticeView mScrollNoticeView;
	PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Registered on the host activity, so it outlives the view and must be unregistered in
	 * onDestroy.
	 */
	MyReceiver myReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.early_warning_center_layout, null);
		
		mScrollNoticeView = (ScrollNoticeView)view.findViewById(R.id.scroll_notice);
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		
		
		// Ascending savedate puts the oldest warnings at the top of the list.
		mCursor = HealthControl.getInstance().getWarnings("savedate ASC");
		mTaskCursorAdapter = new TaskCursorAdapter(getActivity(), mCursor);
		mPullToRefreshListView.setAdapter(mTaskCursorAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		// The long-click listener goes on the inner ListView from getRefreshableView, while the
		// item-click listener goes through the pull-to-refresh wrapper.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both a manual pull and setRefreshing(true) from autoRefresh end here, so every
				// refresh path runs warningSync.
				HealthDayLog.i(TAG, "onRefresh====");

				warningSync();
			}
		});
		
		
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Two actions share one receiver: incoming pushed messages and location results;
		// MyReceiver branches on the action.
		filter.addAction("com.fenvitix.se.MSGRECVD");
		filter.addAction("LOCATE_RESULT_OK");
		getActivity().registerReceiver(myReceiver, filter);
		
		getActivity().startService(new Intent(getActivity(), LocationService.class));
		// The null check skips the request when no service instance is available yet; each
		// warningSync asks for a location again.
		LocationService ls = LocationService.getInstance();
		if (ls != null) ls.requestLocation();
		return view;
	}
	
	public static double getDistance(LatLng start, LatLng end) {
		// The result is treated as metres by bindView, which switches to kilometres at 1000.
		return DistanceUtil.getDistance(start, end);
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the fragment and
	 * warningSync can touch views. The isAdded check drops delayed messages that arrive after the
	 * fragment is detached, when getActivity would not give a usable context.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SYNC_WARN:
					if (isAdded()) {
						warningSync();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		mScrollNoticeView.startScroll();
		// Runs on every resume, so returning to this screen always triggers a server sync.
		autoRefresh();
	}
	
	public void loginSyncMore() {
		// Removing first and then sending with a 1000 ms delay means several calls within a second
		// produce a single sync.
		mHandler.removeMessages(MSG_SYNC_WARN);
		mHandler.sendEmptyMessageDelayed(MSG_SYNC_WARN, 1000);
	}

	@Override
	public void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();

		// Paired with startScroll in onResume so the notice only scrolls while the fragment is
		// visible.
		mScrollNoticeView.stopScroll();
	}

	@Override
	public void onStop() {
		HealthDayLog.d(TAG, "-->onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(myReceiver);
		
		if (mCursor != null) {
			mCursor.close();
		}
	}

	public void autoRefresh() {
		// The 300 ms delay gives the list time to lay out; setRefreshing(true) shows the indicator
		// and calls the refresh listener, which starts warningSync.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				HealthDayLog.i(TAG, "autoRefresh=====run");
				
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 300);
	}

	public void onRefreshComplete() {
		// Called from both HTTP callbacks so the indicator stops whether the request succeeds or
		// fails.
		mPullToRefreshListView.onRefreshComplete();
	}
	
	private void warningSync() {
		
		String jsonData;
		
		try {
			// The application builds the request envelope from code 140, and the body stays empty;
			// a JSON error returns before any network work.
			JSONObject jsonObject = HealthDayApplication.getBaseJson(140);
			jsonObject.put("body", "");
			jsonData = jsonObject.toString();
			
			HealthDayLog.i(TAG, "warningSync====jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "warningSync=" + e.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			// If UTF-8 is not supported, the method returns here, so no location request or post
			// is made.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "warningSync=" + e.toString());
			return;
		}
		
		//开始定位
		LocationService ls = LocationService.getInstance();
		// A fresh location is requested on each sync so that SOS distances can update once the
		// result broadcast arrives.
		if (ls != null) ls.requestLocation();
		
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The refresh indicator is stopped before parsing, so a parse error still
						// leaves the list usable.
						onRefreshComplete();
						
						HealthDayLog.i(TAG, "=warningSync=onSuccess====" + new String(responseBody));

						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							int status = jsonObject.getInt("status");
							// Only status 0 is read as success; any other status is shown as a
							// bare number. A missing or null list does nothing.
							if(status == 0){
								JSONObject body = jsonObject.getJSONObject("body");
								
								if(body.has("list") && !body.isNull("list")){
									JSONArray data = body.getJSONArray("list");
									handleSync(data);
								}
							}else{
								showToast(status + "");
							}
						} catch (JSONException e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(e1.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=warningSync=onFailure====");
						
						onRefreshComplete();
						
						showToast(R.string.network_connect_error_txt);
						
					}

				});
	}
	
	/**
	 * The array must not be null, since the first test reads its length before any null check. If
	 * the member map is empty and warnings arrived, only a member reload is requested and nothing
	 * is stored on this call. For example, with an empty map and 3 entries, nothing is written.
	 * Otherwise each entry is stored through addWarningTwo.
	 */
	public void handleSync(JSONArray jsonArray) {
		if (EnvoyHomeActivity.bitMemberMap.size() == 0 && jsonArray.length() > 0) {
			HealthDayService hds = HealthDayService.getInstance();
			if (hds != null) {
				hds.updateMembers();
			}
		}else if(jsonArray != null && jsonArray.length() > 0){
			// fastjson maps each array entry onto a WarnBean; the length check above ensures
			// get(0) exists for the log line.
			List<WarnBean> warnBeansList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<WarnBean>>(){});
			HealthDayLog.i(TAG, warnBeansList.get(0).toString());
			
			for(int i = 0; i < warnBeansList.size(); i++){
				HealthControl.getInstance().addWarningTwo(warnBeansList.get(i));
			}
		}
	}
	
	/**
	 * One instance of each click listener is shared by all rows; per-row data travels in the view
	 * tags that bindView sets.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		private LayoutInflater mFactory;
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
			
			nameClick = new NameOnClickListener();
			hrClick = new HrOnClickListener();
			bpClick = new BpOnClickListener();
			bgClick = new BgOnClickListener();
			sosClick = new SosOnClickListener();
			posClick = new PosOnClickListener();
		}
		
		NameOnClickListener nameClick;
		
		HrOnClickListener hrClick;
		
		BpOnClickListener bpClick;
		
		BgOnClickListener bgClick;
		
		SosOnClickListener sosClick;
		
		PosOnClickListener posClick;

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout warnLL = (LinearLayout)view.findViewById(R.id.warn_ll);
			
			TextView warnNameTxt = (TextView)view.findViewById(R.id.warn_name);
			warnNameTxt.setOnClickListener(nameClick);
			
			FlickerTextView warnHrTxt = (FlickerTextView)view.findViewById(R.id.warn_hr);
			warnHrTxt.setOnClickListener(hrClick);
			
			FlickerTextView warnBpTxt = (FlickerTextView)view.findViewById(R.id.warn_bp);
			warnBpTxt.setOnClickListener(bpClick);
			
			FlickerTextView warnBsTxt = (FlickerTextView)view.findViewById(R.id.warn_bs);
			warnBsTxt.setOnClickListener(bgClick);
			
			FlickerTextView warnSosTxt = (FlickerTextView)view.findViewById(R.id.warn_sos);
			warnSosTxt.setOnClickListener(sosClick);
			
			FlickerTextView warnGeoFenceTxt = (FlickerTextView)view.findViewById(R.id.warn_geofence);
			warnGeoFenceTxt.setOnClickListener(posClick);
			
			// Odd cursor positions get the darker grey, so rows alternate in shade.
			if (cursor.getPosition() % 2 == 1) {
				warnLL.setBackgroundColor(0xffdcdcdc);
			} else {
				warnLL.setBackgroundColor(0xfffcfcfc);
			}
			
			// The bean is built from the cursor's current row. Its did keys the member map, and
			// rows for unknown members show "--".
			WarnBean warnBean = new WarnBean(cursor);
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(warnBean.getDid());

			String warnName = "--";
			if(mb != null) {
				warnName = mb.getFullname();
			}
			warnNameTxt.setText(warnName);
			// The name, heart rate, pressure and sugar cells are tagged with the did; their
			// listeners turn it back into an int with toString and Integer.parseInt.
			warnNameTxt.setTag(warnBean.getDid());

			warnHrTxt.setTag(warnBean.getDid());
			// A heart rate of 0 counts as no reading. A real value flickers only when hrstatus is
			// 1, and stopFlicker resets views recycled from flickering rows.
			if (warnBean.getHeartrate() == 0) {
				warnHrTxt.setText(R.string.nothing);
				warnHrTxt.stopFlicker();
			} else {
				warnHrTxt.setText(String.format("%d", warnBean.getHeartrate()));
				
				if (warnBean.getHrstatus() == 1) {
					warnHrTxt.startFlicker();
				} else {
					warnHrTxt.stopFlicker();
				}
			}

			warnBpTxt.setTag(warnBean.getDid());
			// If either pressure is 0, the reading counts as absent; otherwise it shows as
			// systolic/diastolic, e.g. "135/88".
			if (warnBean.getSystolic() == 0 || warnBean.getDiastolic() == 0) {
				warnBpTxt.setText(R.string.nothing);
				warnBpTxt.stopFlicker();
			} else {
				warnBpTxt.setText(String.format("%d/%d", warnBean.getSystolic(), warnBean.getDiastolic()));
				if (warnBean.getBpstatus() == 1) {
					warnBpTxt.startFlicker();
				} else {
					warnBpTxt.stopFlicker();
				}
			}

			warnBsTxt.setTag(warnBean.getDid());
			// Zero or negative counts as no reading; values show to one decimal, e.g. 7.04 becomes
			// "7.0".
			if (warnBean.getBloodsugar() <= 0.0) {
				warnBsTxt.setText(R.string.nothing);
				warnBsTxt.stopFlicker();
			} else {
				warnBsTxt.setText(String.format("%.1f", warnBean.getBloodsugar()));
				
				if (warnBean.getBsstatus() == 1) {
					warnBsTxt.startFlicker();
				} else {
					warnBsTxt.stopFlicker();
				}
			}
			
			// getSosaddress must not return null here. The length picks among three displays: two
			// or more characters, exactly one, or empty.
			int addresslen = warnBean.getSosaddress().length();
			
				if (addresslen >= 2) {
					//计算SOS位置与本地位置的距离
					
					if (mCurLatLng != null) {
						Log.i("locate", "===wblat==" + warnBean.getSoslat() + "==wblng=" + warnBean.getSoslng() +
								"=curlng==" + mCurLatLng.longitude);
					} else {
						Log.i("locate", "===wblat==" + warnBean.getSoslat() + "==wblng=" + warnBean.getSoslng());
					}
					
					// A coordinate of -999.0 counts as absent. A distance is shown only when both
					// SOS coordinates are present and a local fix exists; the SOS point is
					// converted from GPS to Baidu coordinates before being compared with
					// mCurLatLng.
					if (warnBean.getSoslat() != -999.0 && warnBean.getSoslng() != -999.0
							&& mCurLatLng != null) {
						LatLng sosLatLng = new LatLng(warnBean.getSoslat(), warnBean.getSoslng());
						sosLatLng = SosMapActivity.convertGpsToBaidu(sosLatLng);
						
						double distance = EarlyWarningFragment.getDistance(sosLatLng, mCurLatLng);
						
						// DecimalFormat("##") prints no decimals and rounds half-even. For
						// example, 1800 m becomes 1.8 and shows "2" with the kilometre suffix,
						// while 640.4 m shows "640" with the metre suffix.
						if(distance >= 1000) {
							distance = distance / 1000;
							String disStr = new DecimalFormat("##").format(distance);
							
							warnSosTxt.setText(String.format("%1$s千米", disStr));
						} else {
							String disStr = new DecimalFormat("##").format(distance);
							warnSosTxt.setText(String.format("%1$s米", disStr));
						}
					} else {
						// Without a distance, the cell shows only the first two characters of the
						// address.
						warnSosTxt.setText(warnBean.getSosaddress().substring(0, 2));
					}
					
					if (warnBean.getSosstatus() == 1) {
						warnSosTxt.startFlicker();
					} else {
						warnSosTxt.stopFlicker();
					}
				} else if (addresslen < 2 && addresslen > 0) {
					//计算SOS位置与本地位置的距离
					if (warnBean.getSoslat() != -999.0 && warnBean.getSoslng() != -999.0
						&& mCurLatLng != null) {
						LatLng sosLatLng = new LatLng(warnBean.getSoslat(), warnBean.getSoslng());
						sosLatLng = SosMapActivity.convertGpsToBaidu(sosLatLng);
						
						double distance = EarlyWarningFragment.getDistance(sosLatLng, mCurLatLng);
						
						if(distance >= 1000) {
							distance = distance / 1000;
							String disStr = new DecimalFormat("##").format(distance);
							
							warnSosTxt.setText(String.format("%1$s千米", disStr));
						} else {
							String disStr = new DecimalFormat("##").format(distance);
							warnSosTxt.setText(String.format("%1$s米", disStr));
						}
					} else {
						warnSosTxt.setText(warnBean.getSosaddress());
					}
					
					if (warnBean.getSosstatus() == 1) {
						warnSosTxt.startFlicker();
					} else {
						warnSosTxt.stopFlicker();
					}
				} else {
					// An empty address means no SOS for this row.
					warnSosTxt.setText(R.string.nothing);
					warnSosTxt.stopFlicker();
				}
			// The whole bean is the tag here, because SosOnClickListener needs coordinates and the
			// address, not just the did.
			warnSosTxt.setTag(warnBean);

			String efAddress = warnBean.getEfaddress();
			// Any non-empty fence address shows the out-of-fence label; the address text itself is
			// not shown in the cell.
			if (efAddress != null && efAddress.length() > 0) {
				warnGeoFenceTxt.setText(R.string.out_of_fence);
				
				if (warnBean.getEfstatus() == 1) {
					warnGeoFenceTxt.startFlicker();
				} else {
					warnGeoFenceTxt.stopFlicker();
				}
			} else {
				warnGeoFenceTxt.setText(R.string.nothing);
				warnGeoFenceTxt.stopFlicker();
			}
			
			// Tagged with the whole bean for PosOnClickListener, which reads the fence coordinates
			// and address.
			warnGeoFenceTxt.setTag(warnBean);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The parent is given for layout parameters, and false leaves the list to attach the
			// row.
			View ret = mFactory.inflate(R.layout.early_warning_center_item, parent, false);
			
			return ret;
		}
	}
	
	class NameOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag was set from getDid in bindView, so parsing its string gives back the device
			// id.
			int did = Integer.parseInt(v.getTag().toString());
			
			HealthDayLog.i("NameOnClickListener", "===did==" + did);

			Intent intent = new Intent();
			intent.setClass(getActivity(), InputWearerInfoActivity.class);
			
			Bundle bundle = new Bundle();
			intent.putExtra("DEV_DID", did);
			// The wearer screen is opened with the device id and the JUMPPAGE value "MM", even
			// when the member is unknown.
			intent.putExtra("JUMPPAGE", "MM");
			intent.putExtras(bundle);
			EarlyWarningFragment.this.startActivity(intent);
		}
	}

	class HrOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int did = Integer.parseInt(view.getTag().toString());
			
			HealthDayLog.i("HrOnClickListener", "===did==" + did);
			
			// For an unknown member the click does nothing. Otherwise the alarm list opens with
			// TYPE 3 and the member's name, phone and getOne value.
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(did);
			if (mb != null) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", did);
				intent.putExtra("TYPE", 3);
				intent.putExtra("NAME", mb.getFullname());
				intent.putExtra("USER_PHONE", mb.getPhone());
				intent.putExtra("CALL_ONE", mb.getOne());
				intent.setClass(getActivity(), AlarmDataListActivity.class);
				
				EarlyWarningFragment.this.startActivity(intent);
			}
		}
	}
	
	class BpOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int did = Integer.parseInt(v.getTag().toString());
			
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(did);
			if (mb != null) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", did);
				// Same flow as the heart-rate listener, but TYPE 4 selects the pressure alarms.
				intent.putExtra("TYPE", 4);
				
				intent.putExtra("NAME", mb.getFullname());
				intent.putExtra("USER_PHONE", mb.getPhone());
				intent.putExtra("CALL_ONE", mb.getOne());
				intent.setClass(getActivity(), AlarmDataListActivity.class);
				
				EarlyWarningFragment.this.startActivity(intent);
			}
		}
	}
	
	class BgOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int did = Integer.parseInt(view.getTag().toString());
			
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(did);
			if (mb != null) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", did);
				// Same flow again, with TYPE 5 for blood sugar.
				intent.putExtra("TYPE", 5);
				intent.putExtra("NAME", mb.getFullname());
				intent.putExtra("USER_PHONE", mb.getPhone());
				intent.putExtra("CALL_ONE", mb.getOne());
				intent.setClass(getActivity(), AlarmDataListActivity.class);
				
				EarlyWarningFragment.this.startActivity(intent);
			}
		}
	}
	
	class SosOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WarnBean warnBean = (WarnBean)v.getTag();
			if (warnBean != null) {
				// Unlike the did-tagged cells, the map screen opens even for an unknown member;
				// only the name, phone and head extras are left out.
				MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(warnBean.getDid());
				
				Intent intent = new Intent();
				// Longitude goes under POS_LOC and latitude under POS_LAT; TYPE 1 marks an SOS
				// location.
				intent.putExtra("POS_LOC", warnBean.getSoslng());
				intent.putExtra("POS_LAT", warnBean.getSoslat());
				intent.putExtra("DEV_DID", warnBean.getDid());
				intent.putExtra("ADDRESS", warnBean.getSosaddress());
				intent.putExtra("TYPE", 1);

				if (mb != null) {
					intent.putExtra("NAME", mb.getFullname());
					intent.putExtra("USER_PHONE", mb.getPhone());
					intent.putExtra("CALL_ONE", mb.getOne());
					intent.putExtra("HEADPATH", getMemberHeadPath(mb));
				}
				
				intent.setClass(getActivity(), SosMapActivity.class);
				EarlyWarningFragment.this.startActivity(intent);
			}
		}
	}
	
	class PosOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WarnBean warnBean = (WarnBean)v.getTag();
			if (warnBean != null) {
				MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(warnBean.getDid());
				
				Intent intent = new Intent();
				// Same layout of extras as the SOS listener, filled from the fence fields with
				// TYPE 2, and opening PosMapActivity instead.
				intent.putExtra("POS_LOC", warnBean.getEflng());
				intent.putExtra("POS_LAT", warnBean.getEflat());
				intent.putExtra("DEV_DID", warnBean.getDid());
				intent.putExtra("ADDRESS", warnBean.getEfaddress());
				intent.putExtra("TYPE", 2);
				if (mb != null) {
					intent.putExtra("NAME", mb.getFullname());
					intent.putExtra("USER_PHONE", mb.getPhone());
					intent.putExtra("CALL_ONE", mb.getOne());
					intent.putExtra("HEADPATH", getMemberHeadPath(mb));
				}
				
				intent.setClass(getActivity(), PosMapActivity.class);
				EarlyWarningFragment.this.startActivity(intent);
			}
		}
	}

	/**
	 * Row-level clicks do nothing; each cell inside the row handles its own click.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Returning false leaves the long press unconsumed, so the list's default handling goes
		// on.
		return false;
	}
	
	private class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			
			if("com.fenvitix.se.MSGRECVD".equals(intent.getAction())){
				String mqttTopic = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC");
				String mqttId = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID");
				String mqttType = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE");
				String mqttMsg = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY");
				
				HealthDayLog.i(TAG, "MyReceiver=mqttTopic=" + mqttTopic + ", mqttId=" + mqttId + ", mqttType=" + mqttType + ", mqttMsg=" + mqttMsg);

				// Only the heart-rate, pressure, sugar and SOS alarm types schedule a sync; other
				// message types are only logged.
				if(mqttType != null 
						&& ("HR_ALARM".equals(mqttType)
								|| "BP_ALARM".equals(mqttType)
								|| "BS_ALARM".equals(mqttType)
								|| "SOS".equals(mqttType))){
					
					mHandler.removeMessages(MSG_SYNC_WARN);
					// The same one-second collapse as loginSyncMore, so a burst of alarms leads to
					// one server request.
					mHandler.sendEmptyMessageDelayed(MSG_SYNC_WARN, 1000);
				}
			}else if("LOCATE_RESULT_OK".equals(intent.getAction())){
				HealthDayLog.i(TAG, "LOCATE_RESULT_OK=");
				
				// Missing extras default to 0, and a fix is accepted only when both values are
				// nonzero.
				Double lat = intent.getDoubleExtra("LAT", 0);
				Double lng = intent.getDoubleExtra("LNG", 0);
				
				if(lat != 0 && lng != 0){
					mCurLatLng = new LatLng(lat, lng);
					
					// Rebinding the rows lets SOS cells switch from address text to a distance
					// from the new fix.
					mTaskCursorAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * The result is an absolute path only when the member has a head name and the file exists
     * under <external storage>/Watch. Otherwise it is null.
     */
    public String getMemberHeadPath(MemberBean mb) {
        String headName = mb.getHeadName();
		if(headName != null) {
			// 判断头像图片是否存在
			File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);

			if (fileHeadImg.exists()) {
				return fileHeadImg.getAbsolutePath();
			}
		}
			return null;
    }	
	
}
