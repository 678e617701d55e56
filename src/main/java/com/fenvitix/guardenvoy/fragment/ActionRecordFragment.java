/*
 * Shows three tabbed lists in one pull-to-refresh list view: alarm handling records, life journals
 * and derived service orders. Switching tabs swaps in an adapter over that tab's list and
 * schedules a refresh. Each refresh calls the matching sync method for the checked tab, with
 * `down` true for a pull-down and false for a pull-up. The sync method posts a JSON request, and
 * its success callback adds the parsed rows to the shared list and notifies the adapter. The order
 * list also feeds the static `EnvoyHomeActivity.deriveNumber` badge. The finish dialog posts an
 * order completion and then refreshes again.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.EnvoyHomeActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.JournalDetailsActivity;
import com.fenvitix.guardenvoy.JournalEditActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.model.AlarmComment;
import com.fenvitix.guardenvoy.model.DeriveOrder;
import com.fenvitix.guardenvoy.model.Journal;
import com.fenvitix.guardenvoy.model.JournalComment;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "ActionRecordFragment";
	private RadioGroup radioGroup;
    private LayoutInflater mFactory;
	PullToRefreshListView mPullToRefreshListView;
	String accountId;
	TextView addJournalTxt;
	/**
	 * The same list object is handed to each new `AlarmCommentAdapter`. Rows added by
	 * `successSyncAlarmComment` therefore appear after `notifyDataSetChanged`, and rows already
	 * loaded survive tab switches. It is created in `onCreateView`, not here.
	 */
	List<AlarmComment> alarmCommentList;
	List<Journal> journalList;
	JournalAdapter mJournalAdapter;
	AlarmCommentAdapter mAlarmCommentAdapter;
	/**
	 * Created with the fragment, unlike the other two lists. It is cleared only when a pull-down
	 * order request gets a successful HTTP response.
	 */
	List<DeriveOrder> deriveList = new ArrayList<DeriveOrder>();
	DeriveAdapter mDeriveAdapter = new DeriveAdapter();
	/**
	 * Delays `autoRefresh`; its runnable runs on the looper of the thread that created the
	 * fragment.
	 */
	private final Handler mHandler = new Handler();
	TextView tip_radiobtn_tab_3;
	
    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.envoy_service_list_layout, null);
		mFactory = LayoutInflater.from(getActivity());

		radioGroup = (RadioGroup) view.findViewById(R.id.service_rg_tab);
		// The listener uses `mPullToRefreshListView`, `addJournalTxt` and the lists, which are
		// assigned further down. The first check that fires it is the `setChecked` call near the
		// end of this method, after all of them exist.
		radioGroup
		    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radiobtn_tab_1:
						// A fresh adapter wraps the existing list, so rows already fetched show at
						// once. `autoRefresh` then requests a sync for this tab.
						mAlarmCommentAdapter = new AlarmCommentAdapter(alarmCommentList);
						mPullToRefreshListView.setAdapter(mAlarmCommentAdapter);
						addJournalTxt.setVisibility(View.GONE);
						autoRefresh();
						break;
					case R.id.radiobtn_tab_2:
						mJournalAdapter = new JournalAdapter(journalList);
						mPullToRefreshListView.setAdapter(mJournalAdapter);
						// The add-journal button is visible only on the journal tab and hidden on
						// the other two.
						addJournalTxt.setVisibility(View.VISIBLE);
						autoRefresh();
						break;
					case R.id.radiobtn_tab_3:
						mDeriveAdapter = new DeriveAdapter();
						mPullToRefreshListView.setAdapter(mDeriveAdapter);
						addJournalTxt.setVisibility(View.GONE);
						autoRefresh();
						break;
					default:
						break;
					}

				}

			});
		
		alarmCommentList = new ArrayList<AlarmComment>();
		journalList = new ArrayList<Journal>();
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.service_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		// `BOTH` enables the header and the footer. Pull-down runs the tab's sync with `down`
		// true, and pull-up runs it with `down` false.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Proxy `(true,false)` is the header shown when pulling down, and `(false,true)` is the
		// footer shown when pulling up; each gets its own three labels.
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开获取数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开获取数据");

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Dispatches on the checked tab id. An id matching none of the three tabs
						// starts no request.
						int checkId = radioGroup.getCheckedRadioButtonId();
						if (checkId == R.id.radiobtn_tab_1) {
							alarmCommentsSync(true);
						} else if (checkId == R.id.radiobtn_tab_2) {
							journalSync(true);
						} else if (checkId == R.id.radiobtn_tab_3) {
							deriveSync(true);
						}
					}

					// 上拉加载更多
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						int checkId = radioGroup.getCheckedRadioButtonId();
						if (checkId == R.id.radiobtn_tab_1) {
							alarmCommentsSync(false);
						} else if (checkId == R.id.radiobtn_tab_2) {
							journalSync(false);
						} else if (checkId == R.id.radiobtn_tab_3) {
							deriveSync(false);
						}
					}

				});
		
		addJournalTxt = (TextView) view.findViewById(R.id.add_txt);
		addJournalTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), JournalEditActivity.class);
				startActivity(intent);
			}
		});
		// Checking the first tab fires the listener above, which installs the alarm adapter and
		// schedules the first refresh.
		RadioButton radioButton = (RadioButton) radioGroup
				.findViewById(R.id.radiobtn_tab_1);
		radioButton.setChecked(true);
		
		tip_radiobtn_tab_3 = (TextView) view.findViewById(R.id.tip_radiobtn_tab_3);
		// Must run after `tip_radiobtn_tab_3` is found, because `setDeriveNumber` writes to it
		// directly.
		setDeriveNumber();
		
		// Read after the first tab is checked, but that refresh is posted with a 300 ms delay.
		// Only `deriveSync` and `finishService` send `accountId`.
		accountId = Util.getPrefKeyValue("userid", null);
		return view;
	}
    
    /**
     * Shows the shared order count as a badge. A count of 3 shows "3"; zero or a negative count
     * hides the badge.
     */
    public void setDeriveNumber(){
		if (EnvoyHomeActivity.deriveNumber > 0) {
			tip_radiobtn_tab_3.setVisibility(View.VISIBLE);
			tip_radiobtn_tab_3.setText(String.valueOf(EnvoyHomeActivity.deriveNumber));
		} else {
			tip_radiobtn_tab_3.setVisibility(View.GONE);
		}
	}

    /**
     * The refresh runs on `mHandler` 300 ms later, not at once. `setRefreshing(true)` puts the
     * list into its refreshing state, which the library reports to the refresh listener set in
     * `onCreateView`; that listener syncs the checked tab.
     */
    public void autoRefresh() {
		//PullToRefreshListView 自动刷新
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 300);
	}	
	
    /**
     * Ends the loading indicator. Every success and failure callback of the three sync methods
     * calls this.
     */
    public void onRefreshComplete(){
    	mPullToRefreshListView.onRefreshComplete();
    }
	
    //同步预警处理记录
	public synchronized void alarmCommentsSync(final boolean down) {
		HealthDayLog.i(TAG, "alarmCommentsSync()");
		// Captured before the request and passed to the success handler. Whether pulled-down rows
		// are inserted at the front or appended depends on this count at request time, not at
		// response time.
		final int listCount = alarmCommentList.size();
		StringEntity se;
		String jsonData;
		try {
			// `getBaseJson(85)` supplies the outer object; this method adds only the "body"
			// member.
			JSONObject jsonObject = HealthDayApplication.getBaseJson(85);
			JSONObject jsonObjectBody = new JSONObject();
			// There are three request shapes: pull-down with rows, pull-up with rows, and an empty
			// list, which sends the same body whichever direction was pulled.
			if (listCount > 0) {
				if(down){
					// The first row's `savedate` goes into "st" with "d" set to 1; "et" is left
					// empty.
					jsonObjectBody.put("st", alarmCommentList.get(0).getSavedate());
					jsonObjectBody.put("et", "");
					jsonObjectBody.put("c", 0);
				    jsonObjectBody.put("d", 1);
				}else{
					// "et" takes the last row's `savedate`, and "st" is one calendar year before
					// it, both in seconds. For example, a `savedate` of 1,000,000,000 becomes
					// 1,000,000,000,000 ms; going back a 365-day year gives about 968,464,000 for
					// "st".
					AlarmComment mAlarmComment = alarmCommentList.get(listCount -1);
					jsonObjectBody.put("et", mAlarmComment.getSavedate());
					Calendar cal = Calendar.getInstance(); 
					cal.setTimeInMillis(mAlarmComment.getSavedate()*1000L);
					cal.add(Calendar.YEAR, -1);
					jsonObjectBody.put("st", (cal.getTimeInMillis()/1000));
					jsonObjectBody.put("c", 0);
					jsonObjectBody.put("d", 0);
				}
			}else{
				// With no rows loaded, "st" is one year before now, in seconds, and "et" is empty.
				Calendar cal = Calendar.getInstance(); 
				jsonObjectBody.put("et", "");
				cal.add(Calendar.YEAR, -1);
				jsonObjectBody.put("st", (cal.getTimeInMillis()/1000));
				jsonObjectBody.put("et", "");
				jsonObjectBody.put("c", 0);
				jsonObjectBody.put("d", 0);
			}
			// "e" = 10 and "s" = 0 are sent in all three cases.
			jsonObjectBody.put("e", 10);
			jsonObjectBody.put("s", 0);
			
			// Any `JSONException` while building the body logs and returns before posting, so no
			// callback runs and `onRefreshComplete` is not called.
			jsonObject.put("body", jsonObjectBody);
			
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==alarmCommentsSync=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		HealthDayLog.i(TAG, "==alarmCommentsSync==post======>");
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The indicator is ended before parsing, so a bad response still stops it.
						onRefreshComplete();
						// Rows are applied only when the body is non-empty, "status" is 0 and
						// "body" holds a non-null "list". Any other response leaves the list and
						// the adapter untouched.
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject jsonObjectBody = jsonObject
											.getJSONObject("body");
									if (jsonObjectBody.has("list")
											&& !jsonObjectBody.isNull("list")) {
										JSONArray data = jsonObjectBody
												.getJSONArray("list");

										successSyncAlarmComment(data,listCount,down);
									}
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}

				});
	}
	
	/**
	 * Parses the array with fastjson into `AlarmComment` rows. With `down` and existing rows, each
	 * row is inserted at index 0 in turn: [A,B] plus received [X,Y] gives [Y,X,A,B]. With `down`
	 * on an empty list, or on pull-up, rows are appended in received order. Rows added before an
	 * exception stay in the list.
	 */
	public void successSyncAlarmComment(JSONArray jsonArray,int listCount,boolean down){
		if(jsonArray!=null){
			try{
				List<AlarmComment> tmpAlarmCommentList = JSON.parseObject(jsonArray.toString(),new TypeReference<List<AlarmComment>>(){});
				
				for (int i = 0; i < tmpAlarmCommentList.size(); i++) {
					HealthDayLog.i(TAG, "successSyncAlarmComment="+tmpAlarmCommentList.get(i).toString());
					if(down){
						if(listCount > 0){
							alarmCommentList.add(0, tmpAlarmCommentList.get(i));
						}else{
							alarmCommentList.add(tmpAlarmCommentList.get(i));
						}
					}else{
						alarmCommentList.add(tmpAlarmCommentList.get(i));
					}
				}
			}catch(Exception e1){
				HealthDayLog.e(TAG, "===successSyncTrainList error==="+e1.toString());
			}
		}
		// Runs even when the array is null. It needs `mAlarmCommentAdapter` to have been created
		// by a tab-1 switch. The adapter shares the fragment's list, so notifying it is harmless
		// even if another tab's adapter is now shown.
		mAlarmCommentAdapter.notifyDataSetChanged();
	}
	
    //同步生活日志信息
	public synchronized void journalSync(final boolean down) {
		HealthDayLog.i(TAG, "journalSync()");
		final int listCount = journalList.size();
		StringEntity se;
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(80);
			JSONObject jsonObjectBody = new JSONObject();
			if (listCount > 0) {
				if(down){
					jsonObjectBody.put("st", journalList.get(0).getSavedate());
					jsonObjectBody.put("et", "");
					jsonObjectBody.put("c", 0);
					jsonObjectBody.put("d", 1);
				}else{
					// As in the alarm sync, "et" is the last journal's `savedate` and "st" is one
					// year earlier, both in seconds.
					Journal mJournal = journalList.get(listCount -1);
					jsonObjectBody.put("et", mJournal.getSavedate());
					Calendar cal = Calendar.getInstance(); 
					cal.setTimeInMillis(mJournal.getSavedate()*1000L);
					cal.add(Calendar.YEAR, -1);
					jsonObjectBody.put("st", (cal.getTimeInMillis()/1000));
					jsonObjectBody.put("c", 0);
					jsonObjectBody.put("d", 0);
				}
			}else{
				Calendar cal = Calendar.getInstance(); 
				jsonObjectBody.put("et", "");
				cal.add(Calendar.YEAR, -1);
				jsonObjectBody.put("st", (cal.getTimeInMillis()/1000));
				jsonObjectBody.put("et", "");
				jsonObjectBody.put("c", 0);
				jsonObjectBody.put("d", 0);
			}
			jsonObjectBody.put("e", 10);
			jsonObjectBody.put("s", 0);
			
			jsonObject.put("body", jsonObjectBody);
			
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==journalSync=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						onRefreshComplete();
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject jsonObjectBody = jsonObject
											.getJSONObject("body");
									if (jsonObjectBody.has("list")
											&& !jsonObjectBody.isNull("list")) {
										JSONArray data = jsonObjectBody
												.getJSONArray("list");

										successSyncJournal(data,listCount,down);
									}
								}
							} catch (Exception e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}

				});
	}
	
	/**
	 * Applies the same order rules as `successSyncAlarmComment`. Pulled-down rows on a non-empty
	 * list are inserted one by one at index 0; all other rows are appended.
	 */
	public void successSyncJournal(JSONArray jsonArray,int listCount,boolean down){
		if(jsonArray!=null){
			try{
				List<Journal> tmpJournalList = JSON.parseObject(jsonArray.toString(),new TypeReference<List<Journal>>(){});
				
				for (int i = 0; i < tmpJournalList.size(); i++) {
					HealthDayLog.i(TAG, "successSyncJournal="+tmpJournalList.get(i).toString());
					if(down){
						if(listCount > 0){
							journalList.add(0, tmpJournalList.get(i));
						}else{
							journalList.add(tmpJournalList.get(i));
						}
					}else{
						journalList.add(tmpJournalList.get(i));
					}
				}
			}catch(Exception e1){
				HealthDayLog.e(TAG, "===successSyncJournal error==="+e1.toString());
			}
		}
		mJournalAdapter.notifyDataSetChanged();
	}
	
    //同步派得服务订单列表
	public synchronized void deriveSync(final boolean down) {
		HealthDayLog.i(TAG, "deriveSync()");
		final int listCount = deriveList.size();
		StringEntity se;
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", accountId);
			jsonObject.put("status", "0");
			jsonObject.put("st", 0);
			// On pull-down, no "et" is sent. The list is cleared in `onSuccess`, so a failed
			// request keeps the rows already shown.
			if (down) {
				// 下拉刷新时在请求成功后再清空列表
			} else {
				if (deriveList.size() > 0) {
					// "et" is in milliseconds, unlike the second-based fields of the other two
					// syncs. The last order's "startdate" is parsed with the given pattern and
					// 1000 is subtracted; if it parses to 1,500,000,000,000 ms, "et" is
					// 1,499,999,999,000. With no rows loaded, a pull-up sends no "et".
					jsonObject.put("et", Util.StrToDate(deriveList.get(deriveList.size() - 1).startdate, "yyyy-MM-dd HH:mm:ss").getTime() - 1000);
				}
			}
			jsonObject.put("c", 1);
			jsonObject.put("e", 20);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==journalSync=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		HttpUtil.post(getActivity(),"http://203.0.113.10/apk/e1.4/evderivedservicestatuslist.php",se,"application/json",new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						onRefreshComplete();
						// The clear happens on any successful HTTP response to a pull-down, before
						// the body is checked. A response that is empty or whose status is not "1"
						// therefore leaves the list empty.
						if (down) {
							deriveList.clear();
						}
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								String status = jsonObject.getString("status");
								// Here "status" is compared as the string "1". A missing "data"
								// array throws `JSONException`, which is caught and logged.
								if ("1".equals(status)) {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									successSyncDerive(jsonArray, listCount, down);
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}

						// Runs however parsing went. The shared count becomes the full list size,
						// so after a pull-down that returns 4 orders the badge shows "4", and a
						// later pull-up adds its rows to that count.
						mDeriveAdapter.notifyDataSetChanged();
						EnvoyHomeActivity.deriveNumber = deriveList.size();
						setDeriveNumber();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						onRefreshComplete();
					}

				});
	}
	
	/**
	 * Copies each object field by field into a new `DeriveOrder`. `getString` throws when a key is
	 * absent, which ends the loop; orders already added stay in `deriveList`. The caller notifies
	 * the adapter, so this method does not.
	 */
	public void successSyncDerive(JSONArray jsonArray, int listCount,
			boolean down) {
		radioGroup.getCheckedRadioButtonId();

		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DeriveOrder deriveOrder = new DeriveOrder();
					deriveOrder.order_sn = jsonObject.getString("order_sn");
					deriveOrder.username = jsonObject.getString("username");
					deriveOrder.imei = jsonObject.getString("imei");
					deriveOrder.account = jsonObject.getString("account");
					deriveOrder.startdate = jsonObject.getString("startdate");
					deriveOrder.enddate = jsonObject.getString("enddate");
					deriveOrder.status = jsonObject.getString("status");
					deriveOrder.savedate = jsonObject.getString("savedate");

					deriveOrder.ds_name = jsonObject.getString("ds_name");

					deriveOrder.age = jsonObject.getString("age");
					deriveOrder.height = jsonObject.getString("height");
					deriveOrder.step = jsonObject.getString("step");
					deriveOrder.weight = jsonObject.getString("weight");
					deriveOrder.sex = jsonObject.getString("sex");

					deriveOrder.fullname = jsonObject.getString("fullname");
					deriveOrder.idnumber = jsonObject.getString("idnumber");
					deriveOrder.phone = jsonObject.getString("phone");
					deriveOrder.birthdate = jsonObject.getString("birthdate");
					deriveOrder.bloodgroup = jsonObject.getString("bloodgroup");
					deriveOrder.profession = jsonObject.getString("profession");
					deriveOrder.address = jsonObject.getString("address");
					deriveOrder.head = jsonObject.getString("head");

					deriveOrder.one = jsonObject.getString("one");
					deriveOrder.two = jsonObject.getString("two");
					deriveList.add(deriveOrder);
				}
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "===successSyncTrainList error==="
						+ e1.toString());
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, the checked tab syncs again after the 300 ms delay.
		autoRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int checkId = radioGroup.getCheckedRadioButtonId();
		if (checkId == R.id.radiobtn_tab_2) {
			// Uses `id` as an index into `journalList`; `JournalAdapter.getItemId` returns the row
			// position.
			Journal journal = journalList.get((int) id);
			Intent intent = new Intent();
			intent.setClass(getActivity(),JournalDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Journal",journal);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * OK passes the order's `order_sn` to `finishService`. Cancel has an empty handler, so the
	 * dialog just closes.
	 */
	private void showFinishDialog(final DeriveOrder deriveOrder) {
		new AlertDialog.Builder(getActivity())
				.setTitle("确认服务已完成")
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finishService(deriveOrder.order_sn);
							}
						})
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
	
	/**
	 * Sends "account" and "order_sn" as a flat JSON object. A "status" of "1" shows a success
	 * toast and calls `autoRefresh`, which syncs whichever tab is checked at that moment. Any
	 * other status, an unparsable body or a network failure shows a failure toast; an empty body
	 * shows nothing.
	 */
	private void finishService(String order_sn){
		HealthDayLog.i(TAG, "finishService()");
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", accountId);
			jsonObject.put("order_sn", order_sn);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==finishService=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		HttpUtil.post(getActivity(),"http://203.0.113.10/apk/e1.4/evderivedserviceok.php",se,"application/json",new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==finishService==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									showToast("确认订单完成");
									autoRefresh();
								} else {
									showToast("确认失败");
								}
							} catch (JSONException e1) {
								showToast("确认失败");
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
						showToast("确认失败, 网络异常");
					}

				});

	}
	
	/**
	 * Reads `deriveList` directly rather than holding its own list. A new instance is created on
	 * each switch to the third tab, and `deriveSync` notifies the field's current instance.
	 */
	private class DeriveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deriveList.size();
		}

		@Override
		public Object getItem(int position) {
			return deriveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in the tag. Recycled rows
			// reuse the `ViewHolder` instead of calling `findViewById` again.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),R.layout.item_derive_order, null);
				holder = new ViewHolder();
				holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
				holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
				holder.order_img = (ImageView) convertView.findViewById(R.id.order_img);
				holder.mb_name = (TextView) convertView.findViewById(R.id.mb_name);
				holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
				holder.order_datetime = (TextView) convertView.findViewById(R.id.order_datetime);
				holder.order_servicetime = (TextView) convertView.findViewById(R.id.order_servicetime);
				holder.order_cost = (TextView) convertView.findViewById(R.id.order_cost);
				holder.order_view = convertView.findViewById(R.id.order_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Declared final so the click listener below captures it. The listener is replaced on
			// every bind, so a recycled row always opens the dialog for the order it currently
			// shows.
			final DeriveOrder deriveOrder = deriveList.get(position);
			holder.order_number.setText(deriveOrder.order_sn);
			ImageUtil.getInstance().loadImage(getActivity(),deriveOrder.head,holder.order_img);
			holder.mb_name.setText(deriveOrder.fullname);
			holder.order_title.setText(deriveOrder.ds_name);
			holder.order_datetime.setText(deriveOrder.savedate);
			// The resource string is used as a format with the order's start date and end date, in
			// that order.
			holder.order_servicetime.setText(String.format(getString(R.string.service_time_start_end),deriveOrder.startdate, deriveOrder.enddate));
			holder.order_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFinishDialog(deriveOrder);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView order_number;
			TextView order_status;
			ImageView order_img;
			TextView mb_name;
			TextView order_title;
			TextView order_datetime;
			TextView order_servicetime;
			TextView order_cost;
			View order_view;
		}
	}
	
	/**
	 * `JournalAdapter`'s own `journalList` field hides the fragment's field. Since it is
	 * constructed with the fragment's list, both names refer to the same list object.
	 */
	class JournalAdapter extends BaseAdapter {
		List<Journal> journalList; 
		String readCountStr,reCommentStr;
		/**
		 * The default of 30 is always replaced in the constructor by the dimension resource.
		 */
		int comPicWH = 30;
		int comPicMargin;
		/**
		 * `getString` and `getResources` need the fragment attached to its activity; the tab
		 * listener creates this adapter while it is attached.
		 */
		public JournalAdapter(List<Journal> journalList){
			this.journalList = journalList;
			readCountStr = getString(R.string.reading_count);
			reCommentStr = getString(R.string.re_comment_count);
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
		}
		@Override
		public int getCount() {
			return journalList.size();
		}

		@Override
		public Object getItem(int position) {
			return journalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Reuses the alarm row layout, so the `alarm_*` and `handle_way` views show journal
			// data: content, view count, comment count and save date. `alarm_type` is never set
			// here.
			if(convertView==null){
				convertView=mFactory.inflate(
						R.layout.alarm_comment_listview_item, parent, false);
			}
			Journal journal = journalList.get(position);
			
			TextView alarm_type = (TextView)convertView.findViewById(R.id.alarm_type);
			
			TextView alarm_warningdate = (TextView)convertView.findViewById(R.id.alarm_warningdate);
			TextView alarm_comment = (TextView)convertView.findViewById(R.id.alarm_comment);
			TextView alarm_handle_datetime = (TextView)convertView.findViewById(R.id.alarm_handle_datetime);
			TextView handle_way = (TextView)convertView.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView) convertView.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView)convertView.findViewById(R.id.alarm_name);
			LinearLayout comment_img_ll = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);
			LinearLayout journal_comment_ll = (LinearLayout) convertView.findViewById(R.id.journal_comment_ll);
			
			alarm_comment.setText(journal.getContent());
			
			handle_way.setText(String.format(readCountStr, journal.getViewnum()));
			alarm_handle_datetime.setText(String.format(reCommentStr, journal.getCommentnum()));
			
			// `savedate` is in seconds and is multiplied by 1000 for the millisecond formatter.
			alarm_warningdate.setText(Util.formatDateTime(journal.getSavedate()*1000L,"yyyy-MM-dd HH:mm"));
			// Looks the member up by `did` in the static `bitMemberMap`. When no member is found,
			// the image and name are cleared so a recycled row does not keep the previous member's
			// picture.
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(journal.getDid());
			if(mb!=null){
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(), alarm_img);
				alarm_name.setText(mb.getFullname());
			}else{
				alarm_img.setImageDrawable(null);
				alarm_name.setText("");
			}
			
			// A recycled row still holds the thumbnails and comments of the row it showed before,
			// so both containers are emptied before new children are added.
			comment_img_ll.removeAllViews();
			String url = journal.getUrl();
			if(url!=null&&url.length()>0){
				// The regex `[|]` matches a literal pipe. "a.jpg|b.jpg" yields two square
				// `comPicWH` thumbnails, each with a right margin of `comPicMargin`.
				String[] urlArray = url.split("[|]");
				ImageView iv = null;
				for(int i=0;i<urlArray.length;i++){
					iv = new ImageView(getActivity());
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(comPicWH, comPicWH);
					params.rightMargin = comPicMargin;
					comment_img_ll.addView(iv,params);
					ImageUtil.getInstance().loadImage(getActivity(), urlArray[i], iv);
				}
			}
			
			// Each comment becomes one single-line `TextView` reading "name: content" on a light
			// grey background (0xffecebec).
			journal_comment_ll.removeAllViews();
			List<JournalComment> journalCommentList = journal.getList();
			TextView tvjc = null;
			if(journalCommentList!=null){
				for(int i=0;i<journalCommentList.size();i++){
					tvjc = new TextView(getActivity());
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvjc.setMaxLines(1);
					tvjc.setBackgroundColor(0xffecebec);
					JournalComment jc = journalCommentList.get(i);
					tvjc.setText(jc.getName()+": "+jc.getContent());
					journal_comment_ll.addView(tvjc,params);
				}
			}
			
			// The row's click listener reads the journal at click time from the captured position
			// and passes it serialized under the key "Journal".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Journal journal = journalList.get(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(),JournalDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Journal",journal);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	class AlarmCommentAdapter extends BaseAdapter {
		List<AlarmComment> alarmCommentList;
		String[] handleMethodArray;
		/**
		 * The default of 30 is replaced in the constructor by the dimension resource, the same
		 * value `JournalAdapter` uses.
		 */
		int comPicWH = 30;
		public AlarmCommentAdapter(List<AlarmComment> alarmCommentList){
			this.alarmCommentList = alarmCommentList;
			handleMethodArray = getResources().getStringArray(R.array.handle_method_array);
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
		}
		@Override
		public int getCount() {
			return alarmCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView=mFactory.inflate(
						R.layout.alarm_comment_listview_item, parent, false);
			}
			AlarmComment alarmComment = alarmCommentList.get(position);
			
			TextView alarm_type = (TextView)convertView.findViewById(R.id.alarm_type);
			TextView alarm_warningdate = (TextView)convertView.findViewById(R.id.alarm_warningdate);
			TextView alarm_comment = (TextView)convertView.findViewById(R.id.alarm_comment);
			TextView alarm_handle_datetime = (TextView)convertView.findViewById(R.id.alarm_handle_datetime);
			TextView handle_way = (TextView)convertView.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView) convertView.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView)convertView.findViewById(R.id.alarm_name);
			LinearLayout comment_img_ll = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);
			// Only type codes 1 to 5 set a title. For any other type, `alarm_type` keeps whatever
			// text the recycled view held before.
			if(alarmComment.getType() == 3){
				alarm_type.setText(R.string.hr_warnning);
			}else if(alarmComment.getType() == 4){
				alarm_type.setText(R.string.bp_warnning);
			}else if(alarmComment.getType() == 5){
				alarm_type.setText(R.string.bg_warnning);
			}else if(alarmComment.getType() == 1){
				alarm_type.setText(R.string.sos_title_dialog);
			}else if(alarmComment.getType() == 2){
				alarm_type.setText(R.string.fence_out_of_bounds);
			}
			
			alarm_comment.setText(alarmComment.getContent());
			// `getWay()` indexes `handle_method_array` directly; a value outside the array's
			// bounds throws `ArrayIndexOutOfBoundsException`.
			handle_way.setText(handleMethodArray[alarmComment.getWay()]);
			
			// The warning time and the intervention time are both in seconds and converted to
			// milliseconds before formatting.
			alarm_warningdate.setText(Util.formatDateTime(alarmComment.getWarningdate()*1000L,"yyyy-MM-dd HH:mm"));
			alarm_handle_datetime.setText(Util.formatDateTime(alarmComment.getIntervenedate()*1000L,"yyyy-MM-dd HH:mm"));
			MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(alarmComment.getDid());
			if(mb!=null){
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(), alarm_img);
				alarm_name.setText(mb.getFullname());
			}else{
				alarm_img.setImageDrawable(null);
				alarm_name.setText("");
			}
			
			comment_img_ll.removeAllViews();
			// The URL is used whole, not split on pipes, and gives at most one thumbnail with no
			// margin.
			if(alarmComment.getUrl()!=null&&alarmComment.getUrl().length()>0){
				ImageView iv = new ImageView(getActivity());
				LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(comPicWH, comPicWH);
				comment_img_ll.addView(iv,params);
				ImageUtil.getInstance().loadImage(getActivity(), alarmComment.getUrl(), iv);
			}
			
			return convertView;
		}
	}

}
