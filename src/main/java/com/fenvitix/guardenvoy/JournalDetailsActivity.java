/*
 * Shows one journal entry, passed in as the "Journal" extra, and pages its comments from the app
 * server into a pull-to-refresh list. onCreate fills the header views from that Journal and from
 * the shared member map, builds the adapter over journalCommentList, and sends pull-down and
 * pull-up gestures to journalCommentSync. The POST response goes to successSyncJournalCom, which
 * inserts the parsed comments into the same list the adapter reads and then notifies it. Each
 * onResume schedules a refresh, and the Reply menu opens JournalEditActivity for this journal.
 */
package com.fenvitix.guardenvoy;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.model.Journal;
import com.fenvitix.guardenvoy.model.JournalComment;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing a journal header above a paged comment list; it is also registered as the
 * list's item click listener.
 */
public class JournalDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "JournalDetailsActivity";

	/**
	 * Created in onCreate and used by the adapter to inflate comment rows, so it must be set
	 * before the list first draws.
	 */
	private LayoutInflater mFactory;
	Bundle mBundle;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Shared by reference with the adapter. Index 0 is treated as the newest comment and the last
	 * index as the oldest, because those two entries give the paging bounds.
	 */
	List<JournalComment> journalCommentList;
	JournalCommentAdapter mJournalCommentAdapter;
	Journal mJournal;

	/**
	 * Created on the main thread, so the posted refresh runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_details_layout);
		mFactory = LayoutInflater.from(this);
		View mABView = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) mABView
				.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.journal_details);
		ImageView btnBack = (ImageView) mABView
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JournalDetailsActivity.this.finish();
			}

		});
		TextView mABTextMenu = (TextView) mABView
				.findViewById(R.id.custom_actionbar_menu_1);
		mABTextMenu.setText(R.string.reply);
		mABTextMenu.setVisibility(View.VISIBLE);
		mABTextMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JournalDetailsActivity.this,
						JournalEditActivity.class);
				Bundle bundle = new Bundle();
				// Passes a reply id of 0 together with the journal and device ids.
				bundle.putLong("JournalId", mJournal.getJournalid());
				bundle.putInt("DEV_DID", mJournal.getDid());
				bundle.putLong("ReplyDd", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		// Without extras the header is filled from a default Journal.
		mBundle = this.getIntent().getExtras();
		mJournal = new Journal();
		if (mBundle != null) {
			mJournal = (Journal) mBundle.getSerializable("Journal");
			HealthDayLog.i(TAG, "==mJournal=" + mJournal);
		}
		// Format strings filled with the view count and comment count below. The handle_way and
		// alarm_handle_datetime views are reused to show them.
		final String readCountStr = getString(R.string.reading_count);
		final String reCommentStr = getString(R.string.re_comment_count);
		final int comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
		final int comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
		TextView alarmType = (TextView) findViewById(R.id.alarm_type);
		TextView alarm_warningdate = (TextView) findViewById(R.id.alarm_warningdate);
		TextView alarm_comment = (TextView) findViewById(R.id.alarm_comment);
		TextView alarm_handle_datetime = (TextView) findViewById(R.id.alarm_handle_datetime);
		TextView handle_way = (TextView) findViewById(R.id.handle_way);
		ImageView alarm_img = (ImageView) findViewById(R.id.alarm_img);
		TextView alarm_name = (TextView) findViewById(R.id.alarm_name);
		LinearLayout comment_img_ll = (LinearLayout) findViewById(R.id.comment_img_ll);
		alarm_comment.setText(mJournal.getContent());
		handle_way.setText(String.format(readCountStr,
				mJournal.getViewnum()));
		alarm_handle_datetime.setText(String.format(reCommentStr,
				mJournal.getCommentnum()));
		// savedate is in seconds. The long multiplier keeps the millisecond value from
		// overflowing, since 1,600,000,000 s times 1000 is far beyond the int range.
		alarm_warningdate.setText(Util.formatDateTime(
				mJournal.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));
		// Member map keyed by device id. The avatar and name are set only when the author is
		// found, otherwise the layout defaults stay.
		MemberBean mb = EnvoyHomeActivity.bitMemberMap.get(mJournal.getDid());
		if (mb != null) {
			ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,
					mb.getHead(), alarm_img);
			alarm_name.setText(mb.getFullname());
		}
		// Clears any thumbnails before one ImageView is added per URL.
		comment_img_ll.removeAllViews();
		String url = mJournal.getUrl();
		if (url != null && url.length() > 0) {
			// image URLs are separated by '|'
			String[] urlArray = url.split("[|]");
			for (int i = 0; i < urlArray.length; i++) {
				ImageView iv = new ImageView(JournalDetailsActivity.this);
				// Each thumbnail is a square of comment_img_size pixels, with comment_img_margin
				// to its right.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						comPicWH, comPicWH);
				params.rightMargin = comPicMargin;
				comment_img_ll.addView(iv, params);
				ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,
						urlArray[i], iv);
			}
		}
		journalCommentList = new ArrayList<JournalComment>();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.service_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mJournalCommentAdapter = new JournalCommentAdapter(journalCommentList);
		mPullToRefreshListView.setAdapter(mJournalCommentAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		// 设置上拉下拉都监听
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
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
		// OnRefreshListener2 separates the two directions: pull-down calls
		// journalCommentSync(true), pull-up calls journalCommentSync(false).
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						journalCommentSync(true);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						journalCommentSync(false);
					}
				});
	}

	/**
	 * Puts the list into its refreshing state 100 ms later, which fires the refresh listener.
	 * Because it runs from onResume, the comments reload each time the screen returns, for example
	 * after a reply is posted.
	 */
	public void autoRefresh() {
		// 第一下拉刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);

	}

	/**
	 * Stops the loading indicator. It is called on both success and failure.
	 */
	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the paging request from the current list, then posts it asynchronously. listCount is
	 * captured before the request, so the response is merged against the size the request was
	 * built from, not against later changes.
	 */
	public synchronized void journalCommentSync(boolean down) {
		HealthDayLog.i(TAG, "journalCommentSync()");
		final int listCount = journalCommentList.size();
		String jsonData;
		try {
			// Base request envelope from the application; the paging fields go in its "body".
			JSONObject baseJson = HealthDayApplication
					.getBaseJson(83);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("journalid", mJournal.getJournalid());
			// With an empty list both bounds are blank, so the first page is fetched. Pull-down
			// sends the newest savedate as "st" to get newer comments. Pull-up sends the oldest
			// savedate as "et" to get older ones.
			if (listCount > 0) {
				if (down) {// 往下拉 新数据
					jsonObject.put("st", journalCommentList.get(0).getSavedate());
					jsonObject.put("et", "");
					jsonObject.put("c", 0);
				} else {// 往上拉 看旧数据
					JournalComment mJournalComment = journalCommentList
							.get(listCount - 1);
					jsonObject.put("st", "");
					jsonObject.put("et", mJournalComment.getSavedate());
					jsonObject.put("c", 0);
				}
			} else {
				jsonObject.put("st", "");
				jsonObject.put("et", "");
				jsonObject.put("c", 0);
			}
			// Fixed values sent on every request, whatever the direction.
			jsonObject.put("e", 50);
			jsonObject.put("s", 0);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "==journalCommentSync=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog
					.e(TAG, "==make StringEntity error==>" + e.toString());
			return;
		}
		// Sent to the app server as application/json. The handler's callbacks run on the main
		// thread, so they may touch views and the shared list.
		HttpUtil.post(JournalDetailsActivity.this, Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stopped before parsing, so the spinner ends even if the body is empty or
						// malformed.
						onRefreshComplete();
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess===="
									+ response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								// Only status 0 with a non-null "list" changes the data. Other
								// statuses and JSON errors are only logged.
								if (status == 0) {
									JSONObject body = jsonObject
											.getJSONObject("body");
									if (body.has("list")
											&& !body.isNull("list")) {
										JSONArray data = body
												.getJSONArray("list");
										successSyncJournalCom(data, listCount,
												down);
									}
								}
							} catch (JSONException e) {
								HealthDayLog.e(TAG, "========e1==="
										+ e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="
								+ error.toString());
						onRefreshComplete();
					}

				});

	}

	/**
	 * Converts the org.json array back to text and parses it with fastjson into JournalComment
	 * objects, then merges them by direction. Any parse error is logged, and the adapter is
	 * notified in every case, even for a null array.
	 */
	public void successSyncJournalCom(JSONArray jsonArray, int listCount,
			boolean down) {
		if (jsonArray != null) {
			try {
				List<JournalComment> tmpJournalCommentList = JSON
						.parseObject(
								jsonArray.toString(),
								new TypeReference<List<JournalComment>>() {
								});
				for (int i = 0; i < tmpJournalCommentList.size(); i++) {
					HealthDayLog.i(TAG, "successSyncJournal="
							+ tmpJournalCommentList.get(i).toString());
					if (down) {// 往下拉 新数据
						// On an empty list the batch is appended in server order. Otherwise each
						// item is inserted at index 0 in turn, so batch [A,B] onto [X] gives
						// [B,A,X].
						if (listCount > 0)
							journalCommentList.add(0,
									tmpJournalCommentList.get(i));
						else
							journalCommentList
									.add(tmpJournalCommentList.get(i));
					} else {// 往上拉 看旧数据
						// Older comments are appended after the current oldest entry.
						journalCommentList.add(tmpJournalCommentList.get(i));
					}
				}
			} catch (Exception e) {
				HealthDayLog.e(TAG, "===successSyncJournal error==="
						+ e.toString());
			}
		}
		mJournalCommentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Renders each comment row from the activity's list, which it holds by reference, so changes
	 * made in successSyncJournalCom show after notifyDataSetChanged.
	 */
	class JournalCommentAdapter extends BaseAdapter {
		List<JournalComment> journalCommentList;
		String readCountStr;
		String reCommentStr;
		int comPicWH = 30;
		int comPicMargin;

		public JournalCommentAdapter(List<JournalComment> journalCommentList) {
			this.journalCommentList = journalCommentList;
			this.readCountStr = getString(R.string.reading_count);
			this.reCommentStr = getString(R.string.re_comment_count);
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
		}

		@Override
		public int getCount() {
			return journalCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return journalCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id changes whenever newer comments are inserted at the
			// top.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused; new ones are inflated without attaching them to the
			// parent, since the ListView adds them itself.
			if (convertView == null) {
				convertView = mFactory.inflate(
						R.layout.alarm_comment_listview_item, parent, false);
			}

			JournalComment journalComment = journalCommentList.get(position);
			TextView alarmType = (TextView) convertView
					.findViewById(R.id.alarm_type);
			TextView alarm_warningdate = (TextView) convertView
					.findViewById(R.id.alarm_warningdate);
			TextView alarm_comment = (TextView) convertView
					.findViewById(R.id.alarm_comment);
			TextView alarmHandleDatetime = (TextView) convertView
					.findViewById(R.id.alarm_handle_datetime);
			TextView handleWay = (TextView) convertView
					.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView) convertView
					.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView) convertView
					.findViewById(R.id.alarm_name);
			LinearLayout comment_img_ll = (LinearLayout) convertView
					.findViewById(R.id.comment_img_ll);

			alarm_comment.setText(journalComment.getContent());
			alarm_warningdate.setText(Util.formatDateTime(
					journalComment.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));
			// Avatar and name come from the comment itself, not from the member map used for the
			// header.
			ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,
					journalComment.getHead(), alarm_img);
			alarm_name.setText(journalComment.getName());
			// Recycled rows still hold the previous comment's thumbnails. Without clearing, the
			// images would pile up across rows.
			comment_img_ll.removeAllViews();
			String url = journalComment.getUrl();
			if (url != null && url.length() > 0) {
				// Same "|" separator and regex as the header images.
				String[] urlArray = url.split("[|]");
				for (int i = 0; i < urlArray.length; i++) {
					ImageView iv = new ImageView(JournalDetailsActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							comPicWH, comPicWH);
					params.rightMargin = comPicMargin;
					comment_img_ll.addView(iv, params);
					ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,
							urlArray[i], iv);
				}
			}
			return convertView;
		}
	}

}
