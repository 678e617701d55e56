/*
 * Shows the user's account change history in a pull-to-refresh list that is loaded from the server
 * page by page. The data list and the endTime cursor are shared between the refresh listener,
 * getMoreFundDetails and DetailAdapter. Each request sends endTime, the adapter renders the
 * appended rows, and the cursor then moves to the change_time of the last row. Pulling down clears
 * the list and resets the cursor to the current time, and pulling up fetches the next page from
 * the current cursor.
 */
package com.fenvitix.guardenvoy.wxapi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundDetailsActivity extends BaseActivity {
	private static final String TAG = "FundDetailsActivity";
	/**
	 * Rows are kept in the order received. The list grows with each successful page and is emptied
	 * only by a pull-down.
	 */
	private ArrayList<FundDetail> data = new ArrayList<FundDetail>();
	private PullToRefreshListView pull_listview;
	private String accountId;
	private DetailAdapter adapter;
	/**
	 * Paging cursor in milliseconds, as given by Date.getTime, sent as et. It starts at the time
	 * the activity is created.
	 */
	private long endTime = new Date().getTime();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_details);

		View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
		TextView customActionbarTitle = (TextView) customActionbar
				.findViewById(R.id.custom_actionbar_title);
		customActionbarTitle.setText(R.string.assets_details);

		ImageView btnBack = (ImageView) customActionbar
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pull_listview.setVerticalScrollBarEnabled(true);// 是否显示滚动条
		pull_listview.setOnCreateContextMenuListener(this);
		pull_listview.setAdapter(adapter = new DetailAdapter());
		// BOTH enables pulling from the top to reload and from the bottom to load more, so the
		// labels below are set separately for each end.
		pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_listview.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载数据");// 下拉刷新标签
		pull_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");// 正在刷新时显示的标签
		pull_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开获取数据");// 释放刷新标签
		pull_listview.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载数据");
		pull_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pull_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开获取数据");
		pull_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The list is cleared and the adapter notified before the request, so old
						// rows vanish at once. The cursor is reset so the first page is fetched
						// again.
						data.clear();
						adapter.notifyDataSetChanged();
						endTime=new Date().getTime();
						getMoreFundDetails();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getMoreFundDetails();
					}
				});

		accountId = Util.getPrefKeyValue("userid", null);
		// The first page loads right after setup, using the initial endTime.
		getMoreFundDetails();
	}

	/**
	 * Posts the base JSON from HealthDayApplication with a body holding et (the cursor as a
	 * decimal string), c and t. A JSON or encoding error is logged, and no request is made.
	 */
	private void getMoreFundDetails() {
		HealthDayLog.i(TAG, "getFundDetails()");
		JSONObject jsonParams, body;
		String jsonData;
		try {
			jsonParams = HealthDayApplication
					.getMallBaseJson(12345);
			body = new JSONObject();
			body.put("et", "" + endTime);
			body.put("c", "1");
			body.put("t", "0");
			jsonParams.put("body", body);
			jsonData = jsonParams.toString();
			HealthDayLog.i(TAG, "=getMoreFundDetails jsonData=>" + jsonData);
		} catch (JSONException je1) {
			HealthDayLog.e(TAG, je1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/useraccountloglist.php",
				se, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
						// The refresh indicator is completed first in both callbacks, so it stops
						// even when parsing fails.
						pull_listview.onRefreshComplete();
						String res = new String(responseBody);
						HealthDayLog.i(TAG, "getMoreFundDetails==onSuccess====" + res);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							String c = body.getString("c");
							// A count of zero or less adds nothing and leaves endTime unchanged. A
							// non-numeric c throws and is caught below as a parsing error.
							if (Integer.valueOf(c) > 0) {//有
								JSONArray list = body.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject object = list.getJSONObject(i);
									FundDetail item= new FundDetail();
									item.log_id=object.getString("log_id");
									item.user_money=object.getString("user_money");
									item.show_money=object.getString("show_money");
									item.frozen_money=object.getString("frozen_money");
									item.rank_points=object.getString("rank_points");
									item.pay_points=object.getString("pay_points");
									// change_time arrives as a string and is parsed to a long. A
									// non-numeric value stops the rest of the page, and rows added
									// before it remain in data.
									item.change_time=Long.valueOf(object.getString("change_time"));
									item.change_desc=object.getString("change_desc");
									item.change_type=object.getString("change_type");
									item.is_pay=object.getString("is_pay");
									item.status=object.getString("status");
									item.pic=object.getString("pic");
									data.add(item);
								}
								// The next page starts from the last row's time. Example: if a
								// page ends with change_time 5000, the next pull-up sends et
								// "5000".
								endTime=data.get(data.size() - 1).change_time;
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] headers,
							byte[] responseBody, Throwable e) {
						pull_listview.onRefreshComplete();
						HealthDayLog.i(TAG, "==onFailure====" + e.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Reads directly from the activity's data list, so notifyDataSetChanged must follow each
	 * change to that list.
	 */
	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One formatter and one Date are reused for every row rather than created on each getView
		 * call.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.getDefault());
		private Date date = new Date();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled convertView keeps its holder in its tag, so the findViewById lookups run
			// only when a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_fund_detail, null);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FundDetail item = data.get(position);
			ImageUtil.getInstance().loadImage(FundDetailsActivity.this, item.pic, holder.iv_pic);
			holder.tv_desc.setText(item.change_desc);
			// A status text is shown only for withdrawal rows (change_type "1"), whose status "0",
			// "1" or "-1" maps to processing, done or failed. Other rows get an empty text, so a
			// recycled view does not keep an old label.
			if ("1".equals(item.change_type)) {// 提现
				if ("0".equals(item.status)) {
					holder.tv_status.setText("正在处理中");
				} else if ("1".equals(item.status)) {
					holder.tv_status.setText("已提现");
				} else if ("-1".equals(item.status)) {
					holder.tv_status.setText("提现不成功");
				}
			} else {
				holder.tv_status.setText("");
			}
			date.setTime(item.change_time);
			holder.tv_time.setText(sdf.format(date));
			holder.tv_money.setText(item.show_money);
			
			// is_pay "1" colors the amount black, and any other value uses the income color.
			if("1".equals(item.is_pay)){
				holder.tv_money.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.tv_money.setTextColor(getResources().getColor(R.color.income));
			}
			
			
			return convertView;
		}

		class ViewHolder {
			ImageView iv_pic;
			TextView tv_desc;
			TextView tv_status;
			TextView tv_time;
			TextView tv_money;
		}

	}

}
