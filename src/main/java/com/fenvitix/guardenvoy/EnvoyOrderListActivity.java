/*
 * Shows the envoy's orders in a pull-to-refresh list split into four status tabs, loading them
 * from the app server as JSON. Checking a tab, or resuming, clears the shared envoyOrderList and
 * calls autoRefresh, whose refresh reaches orderListSyncRequest; its reply passes through
 * successSyncOrderList into that list, which TaskAdapter renders. Pulling down sends the first
 * item's savedate, pulling up asks for the year before the last item. The tab-2 count is stored in
 * EnvoyHomeActivity.mOrderNum and shown as a badge, and tapping a row or its view button opens
 * EarlyOrderDetails with the order.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.model.EnvoyOrder;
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

public class EnvoyOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "EnvoyOrderListActivity";
    PullToRefreshListView mPullToRefreshListView;
    TaskAdapter mTaskAdapter;
	/**
	 * The same instance is handed to TaskAdapter in onCreate, so every clear or add here shows
	 * after notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
	 */
	List<EnvoyOrder> envoyOrderList;
	/**
	 * Kept mutually exclusive by their own listeners; orderListSyncRequest reads which one is
	 * checked to pick the status filter.
	 */
	RadioButton mRB_1;
	RadioButton mRB_2;
	RadioButton mRB_3;
	RadioButton mRB_4;
	
	/**
	 * Badges over the tabs; only mTipRB_2 is changed by this class, through
	 * updateOrderUnAcceptTip.
	 */
	TextView mTipRB_1;
	TextView mTipRB_2;
	TextView mTipRB_3;
	TextView mTipRB_4;
	
	private LayoutInflater mFactory;
	
	/**
	 * Created with the activity on the main thread, so runnables posted by autoRefresh touch the
	 * list view on that thread.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Opens the details of the clicked order
	 */
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id + "=pos=" + pos);
		// id comes from TaskAdapter.getItemId, which returns the adapter index, so it indexes
		// envoyOrderList directly even if header rows added by the pull-to-refresh list shift pos.
		EnvoyOrder mEnvoyOrder = envoyOrderList.get((int)id);
		Intent intent = new Intent();
		intent.putExtra("ENVOY_ORDER", mEnvoyOrder);
		intent.setClass(this, EarlyOrderDetails.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.envoy_order_list_layout);
		
		View view = initActionbar(R.layout.custom_actionbar_layout);
        TextView tv1 = (TextView) view.findViewById(R.id.custom_actionbar_title);
        tv1.setText(R.string.order_list);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        // Must exist before the adapter is built below, since TaskAdapter keeps this reference.
        envoyOrderList = new ArrayList<EnvoyOrder>();
        
        mTipRB_1 = (TextView) findViewById(R.id.tip_radiobtn_tab_1);
        mTipRB_2 = (TextView) findViewById(R.id.tip_radiobtn_tab_2);
        mTipRB_3 = (TextView) findViewById(R.id.tip_radiobtn_tab_3);
        mTipRB_4 = (TextView) findViewById(R.id.tip_radiobtn_tab_4);
        
        mRB_1 = (RadioButton) findViewById(R.id.radiobtn_tab_1);
        mRB_1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the other three fires their listeners with isChecked false, which do
				// nothing; clearing first makes the next request see an empty list and load the
				// last year.
				if (isChecked) {
					mRB_2.setChecked(false);
					mRB_3.setChecked(false);
					mRB_4.setChecked(false);
					envoyOrderList.clear();
					// mTaskAdapter is only created further down, which is safe because the first
					// check happens at the end of onCreate.
					mTaskAdapter.notifyDataSetChanged();
					autoRefresh();
				}
			}
		});
        mRB_2 = (RadioButton) findViewById(R.id.radiobtn_tab_2);
        mRB_2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRB_1.setChecked(false);
					mRB_3.setChecked(false);
					mRB_4.setChecked(false);
					envoyOrderList.clear();
					mTaskAdapter.notifyDataSetChanged();
					autoRefresh();
				}
			}
		});
        mRB_3 = (RadioButton) findViewById(R.id.radiobtn_tab_3);
        mRB_3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRB_2.setChecked(false);
					mRB_1.setChecked(false);
					mRB_4.setChecked(false);
					envoyOrderList.clear();
					mTaskAdapter.notifyDataSetChanged();
					autoRefresh();
				}
			}
		});
        mRB_4 = (RadioButton) findViewById(R.id.radiobtn_tab_4);
        mRB_4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRB_2.setChecked(false);
					mRB_3.setChecked(false);
					mRB_1.setChecked(false);
					envoyOrderList.clear();
					mTaskAdapter.notifyDataSetChanged();
					autoRefresh();
				}
			}
		});
        
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.health_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnCreateContextMenuListener(this);
        mTaskAdapter = new TaskAdapter(envoyOrderList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        // Two-way
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) picks the top loading layout and (false, true) the bottom one, so each
        // direction gets its own labels.
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// down=true asks from the first item's savedate; pulling up passes false to page
        		// past the last item.
        		orderListSyncRequest(true);
        	}
        	
        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		orderListSyncRequest(false);
        	}
        	
        });
        
        // 自动加载数据
        mRB_1.setChecked(true);
	}
	
	/**
	 * Waits 100 ms, then shows the refreshing header; the library then calls the refresh listener
	 * set in onCreate, which issues the request.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);
    }
	
	
	public void onRefreshComplete() {
	    mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Builds the body from the checked tab and the current list ends, posts it, and merges a reply
	 * only if the same tab is still checked.
	 */
	public synchronized void orderListSyncRequest(boolean down) {
		HealthDayLog.i(TAG, "orderListSyncRequest()");
		// Size and tab are captured now so the async reply is judged against the state at request
		// time, not at reply time.
		final int listCount = envoyOrderList.size();
		// Falls through to mRB_4 when none of the first three is checked.
		final RadioButton requestTab = mRB_1.isChecked() ? mRB_1 : mRB_2.isChecked() ? mRB_2
				: mRB_3.isChecked() ? mRB_3 : mRB_4;
		String jsonData = null;
		try {
			JSONObject baseObject = HealthDayApplication.getBaseJson(136);
			JSONObject jsonObject = new JSONObject();
			// Tab 1 asks for statuses 1 and 5, tab 2 for 0, tab 3 for 2, 4, 6 and 7, tab 4 for 3,
			// matching the labels getView gives these statuses.
			if (mRB_1.isChecked()) {
				jsonObject.put("status", "1,5");
			} else if (mRB_2.isChecked()) {
				jsonObject.put("status", "0");
			} else if (mRB_3.isChecked()) {
				jsonObject.put("status", "2,4,6,7");
			} else if (mRB_4.isChecked()) {
				jsonObject.put("status", "3");
			} 

			if (listCount > 0) {
				// Savedate is in seconds, as the *1000L below shows; down sends the first item's
				// savedate as st with d set to 1.
				if (down) {
					jsonObject.put("st", envoyOrderList.get(0).getSavedate());//目标开始时间
					jsonObject.put("et", "");//目标结束时间
					jsonObject.put("c", 0);
					jsonObject.put("d", 1);
				} else {
					// Example: a last savedate of 1700000000 gives et 1700000000 and, when the
					// prior year has 365 days, st 1668464000.
					EnvoyOrder envoyOrder = envoyOrderList.get(listCount-1);
					jsonObject.put("et", envoyOrder.getSavedate());//目的结束时间
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(envoyOrder.getSavedate()*1000L);
					cal.add(Calendar.YEAR, -1);
					jsonObject.put("st", cal.getTimeInMillis()/1000L);//目的开始时间
					jsonObject.put("c", 0);
					jsonObject.put("d", 0);
				}
			} else {
				// With no items the window runs from one year before now, in seconds, to an empty
				// et.
				Calendar cal = Calendar.getInstance();
				jsonObject.put("et", "");//目的结束时间
				cal.add(Calendar.YEAR, -1);
				jsonObject.put("st", cal.getTimeInMillis()/1000L);//目的开始时间
				jsonObject.put("et", "");//目的结束时间
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			}
			jsonObject.put("e", 10);//每页实体 
			jsonObject.put("s", 0);//起始页从0开始
			
			baseObject.put("body", jsonObject);
			
			jsonData = baseObject.toString();
			HealthDayLog.i(TAG, "==orderListSyncRequest=jsonData=>" + jsonData);
		} catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
		
		StringEntity se = null;
        try {
            // A failure here returns without calling onRefreshComplete, like the JSONException
            // branch above.
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Called before the tab check so the refreshing header is closed even when the
                // reply is dropped.
                onRefreshComplete();
                // A reply for a tab that is no longer selected is dropped and the current tab is loaded.
                if (!requestTab.isChecked()) {
                    autoRefresh();
                    return;
                }
                // An empty body leaves the list untouched.
                if (responseBody.length > 0) {
                	String response = new String(responseBody);
                	HealthDayLog.i(TAG, "==onSuccess===="+response);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        final int status = jsonObject.getInt("status");
                        // Only status 0 is handled; any other status leaves the list as it was,
                        // with no message.
                        if (status == 0) {
	                        JSONObject body = jsonObject.getJSONObject("body");
	                        // A missing or null list only redraws, keeping what was already shown.
	                        if (body.has("list") && body.isNull("list") == false) {
	                        	JSONArray data = body.getJSONArray("list");
	                        	successSyncOrderList(data, listCount, down);
	                        } else {
	                        	mTaskAdapter.notifyDataSetChanged();
	                        }
                        }
                    } catch (JSONException e1) {
                    	showToast("网络异常！");
                    	HealthDayLog.e(TAG, "========e1==="+e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	HealthDayLog.i(TAG, "==onFailure===="+error.toString());
            	showToast("网络异常！");
            	onRefreshComplete();
            	// As in onSuccess, a tab change during the request starts a fresh load for the
            	// newly checked tab.
            	if (!requestTab.isChecked()) {
            		autoRefresh();
            	}
            }
        });
	}

	/**
	 * Parses the array with fastjson into EnvoyOrder objects and merges them; listCount is the
	 * size captured when the request was sent.
	 */
	public void successSyncOrderList(JSONArray jsonArray, int listCount, boolean down) {
		if (jsonArray != null) {
			try {
				List<EnvoyOrder> tmpEnvoyOrderList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<EnvoyOrder>>() {});
				for (int i=0; i<tmpEnvoyOrderList.size(); i++) {
					HealthDayLog.i(TAG, "successSyncOrderList="
							+ tmpEnvoyOrderList.get(i).toString());
					// Each item is inserted at index 0 in turn, so a reply [A, B] over an existing
					// list gives [B, A, old...]; with an empty list or on pull up items are
					// appended in reply order.
					if (down) {
	    				if (listCount > 0) {
	    					envoyOrderList.add(0, tmpEnvoyOrderList.get(i));
	    				} else {
	    					envoyOrderList.add(tmpEnvoyOrderList.get(i));
	    				}
	        		} else {
	        			envoyOrderList.add(tmpEnvoyOrderList.get(i));
	        		}
				}
				// On tab 2 the whole list size becomes the shared count read by
				// updateOrderUnAcceptTip and EnvoyHomeActivity.
				if (mRB_2.isChecked()) {
					EnvoyHomeActivity.mOrderNum = envoyOrderList.size();
					updateOrderUnAcceptTip();
				}
			} catch (Exception e1) {
				showToast("网络异常！");
				HealthDayLog.e(TAG, "===successSyncTrainList error===" + e1.toString());
			}
		}
		// Runs on every path, including a null array or a caught exception.
		mTaskAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onResume()");
		updateOrderUnAcceptTip();
        envoyOrderList.clear();
        mTaskAdapter.notifyDataSetChanged();
        autoRefresh();
	}
	
	public void updateOrderUnAcceptTip() {
		if (EnvoyHomeActivity.mOrderNum > 0)  {
			mTipRB_2.setVisibility(View.VISIBLE);
			// Concatenating with "" passes a String; setText(int) would treat the count as a
			// resource id.
			mTipRB_2.setText(""+EnvoyHomeActivity.mOrderNum);
		} else {
			mTipRB_2.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Binds one EnvoyOrder per row; the list is the activity's envoyOrderList, not a copy.
	 */
	class TaskAdapter extends BaseAdapter {
		List<EnvoyOrder> envoyOrderList;
		String orderStatus;
		String orderCreateTimeStr;
		String serviceTimeStartStr;
		String orderReminderStr;
		String costRMBStr;
		String orderCost;
		ViewOnClickListener mViewOnClickListener;
		
		/**
		 * Resource strings are read once here instead of on every getView call.
		 */
		public TaskAdapter(List<EnvoyOrder> envoyOrderList) {
			this.envoyOrderList = envoyOrderList;
			orderStatus = getString(R.string.order_status)+": ";
			orderCreateTimeStr = getString(R.string.order_create_time);
			serviceTimeStartStr = getString(R.string.service_time_start_end);
			orderReminderStr = getString(R.string.order_expiration_reminder);
			costRMBStr = getString(R.string.cost_rmb);
			mViewOnClickListener = new ViewOnClickListener();
		}
		
		@Override
		public int getCount() {
			return envoyOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position lets onItemClick use id as the index into envoyOrderList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, so every field below is set on each call to
			// overwrite the previous order's values.
			if (convertView == null) {
                convertView = mFactory.inflate(R.layout.envoy_order_listview_item, parent, false);
            }
			
			EnvoyOrder envoyOrder = envoyOrderList.get(position);
	        
	        TextView order_number = (TextView) convertView.findViewById(R.id.order_number);
	        TextView order_status = (TextView) convertView.findViewById(R.id.order_status);
	        TextView order_title = (TextView) convertView.findViewById(R.id.order_title);
	        TextView order_cost = (TextView) convertView.findViewById(R.id.order_cost);
	        TextView order_datetime = (TextView) convertView.findViewById(R.id.order_datetime);
	        TextView order_servicetime = (TextView) convertView.findViewById(R.id.order_servicetime);
	        ImageView order_img = (ImageView) convertView.findViewById(R.id.order_img);
	        TextView mb_name = (TextView) convertView.findViewById(R.id.mb_name);
	        TextView order_view = (TextView) convertView.findViewById(R.id.order_view);
	        TextView view =		(TextView) convertView.findViewById(R.id.order_reminder);
	
	        order_number.setText(getString(R.string.order_num)+envoyOrder.orderid);
	        ImageUtil.getInstance().loadImage(EnvoyOrderListActivity.this, envoyOrder.getOrderhead(), order_img);
	        mb_name.setText(envoyOrder.getOrdername());
	        order_cost.setText(String.format(costRMBStr, envoyOrder.getPrice()));
	        order_datetime.setText(Util.formatDateTime(envoyOrder.getSavedate()*1000L, "yyyy-MM-dd HH:mm"));
	        // Ordertype 0 shows the basic-service title and dates only; any other type shows its
	        // subject with dates and times.
	        if (envoyOrder.getOrdertype() == 0) {
	        	order_title.setText(R.string.basic_service);
	        	order_servicetime.setText(String.format(serviceTimeStartStr, Util.formatDateTime(envoyOrder.getStartdate()*1000L, "yyyy-MM-dd"),
	        			Util.formatDateTime(envoyOrder.getEnddate()*1000L, "yyyy-MM-dd")));
	        } else {
	        	order_title.setText(envoyOrder.getSubject());
	        	order_servicetime.setText(String.format(serviceTimeStartStr, Util.formatDateTime(envoyOrder.getStartdate()*1000L, "yyyy-MM-dd HH:mm"),
	        			Util.formatDateTime(envoyOrder.getEnddate()*1000L, "yyyy-MM-dd HH:mm")));
	        } 
	        // Status 2 and any code not listed fall to the blank label, which also clears text
	        // left from a recycled row.
	        if (envoyOrder.status == 0) {
        		order_status.setText(getString(R.string.un_take_order));
        	} else if (envoyOrder.status == 1 || envoyOrder.status == 5) {
        		order_status.setText(getString(R.string.taken_order));
        	} else if (envoyOrder.status == 3) {
        		order_status.setText(getString(R.string.completed_order));
        	} else if (envoyOrder.status == 4) {
        		order_status.setText(getString(R.string.order_cancelled));
        	} else if (envoyOrder.status == 6) {
        		order_status.setText(getString(R.string.order_terminated));
        	} else if (envoyOrder.status == 7) {
        		order_status.setText(getString(R.string.order_unpay));
        	} else {
        		order_status.setText("");
        	}
	
	        // One shared listener serves all rows; the tag tells it which order was tapped.
	        order_view.setOnClickListener(mViewOnClickListener);
	        order_view.setTag(envoyOrder);
	        return convertView;
	    }
	}

	/**
	 * Opens EarlyOrderDetails for the order stored in the clicked view's tag by getView.
	 */
	class ViewOnClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View view) {
            // Like onItemClick, this passes the whole order as a Serializable extra.
            EnvoyOrder mEnvoyOrder = (EnvoyOrder)view.getTag();
            HealthDayLog.i(TAG, "==mEnvoyOrder="+mEnvoyOrder);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ENVOY_ORDER", mEnvoyOrder);
            intent.putExtras(bundle);
            intent.setClass(EnvoyOrderListActivity.this, EarlyOrderDetails.class);
            startActivity(intent);
	    }
	}
}
