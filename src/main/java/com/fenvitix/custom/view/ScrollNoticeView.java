/*
 * Shows a vertical ticker of notices fetched from the server, with at most four visible in a
 * ListView and the rest cycled in one at a time. handleSync fills mAllNoticeList from the reply,
 * and bindNotices copies the first four into mNoticeList, the same list object the adapter reads,
 * then posts MSG_SCROLL_START. Each handled message appends the notice at index mCount, scrolls to
 * it, drops the head and posts itself again after 2 s, wrapping mCount back to 0. Pending messages
 * are removed before each rebuild so only one chain of messages drives the lists at a time.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HealthInfomationActivity;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollNoticeView extends LinearLayout {
    private static final String TAG = "ScrollNoticeView";
	
	private Context mContext;
	
	ListView mListView;
	/**
	 * mNoticeList is the visible window that the adapter shares by reference; mAllNoticeList holds
	 * every parsed notice.
	 */
	List<Notice> mNoticeList = new ArrayList<Notice>();
	List<Notice> mAllNoticeList = new ArrayList<ScrollNoticeView.Notice>();
	
	TaskAdapter mTaskAdapter;
	
	private static final int MSG_SCROLL_START = 1;
	/**
	 * The size of the visible window and the threshold above which scrolling happens.
	 */
	private static final int NOTICES_COUNT = 4;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds this view, the same thread that touches the adapter.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case  MSG_SCROLL_START:
					HealthDayLog.e(TAG, "=====MSG_SCROLL_START======");
					// With four or fewer notices the message does nothing and is not posted again,
					// so the list stays still until the next bind.
					if(mAllNoticeList.size() > NOTICES_COUNT) {
						// Example with six notices: the window [0,1,2,3] with mCount 4 becomes
						// [1,2,3,4], then [2,3,4,5]; at mCount 6 it resets to 0 and posts at once,
						// giving [3,4,5,0].
						if (mCount<mAllNoticeList.size()) {
							mNoticeList.add(mAllNoticeList.get(mCount));
							mCount++;
	
							mTaskAdapter.notifyDataSetChanged();
							// The list selects the new last row before the head is dropped, so it
							// scrolls to show the added notice.
							mListView.setSelection(mNoticeList.size()-1);
	
							mNoticeList.remove(0);
							mTaskAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessageDelayed(MSG_SCROLL_START, 2000);
						}else {
							mCount = 0;
							mHandler.sendEmptyMessageDelayed(MSG_SCROLL_START, 0);
						}
					}
					break;
			}
		}
	};
	public ScrollNoticeView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScrollNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		bindLinearLayout();
		noticeSync();
	}
	
	/**
	 * Schedules one scroll step after 2 s; the loop then keeps itself going while there are more
	 * than four notices.
	 */
	public void startScroll() {
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL_START, 2000);
	}
	
	/**
	 * Removing the pending message ends the chain, because each step only reschedules from inside
	 * the handler.
	 */
	public void stopScroll() {
		mHandler.removeMessages(MSG_SCROLL_START);
		// 停掉滚动后就删掉所有任务
		mHandler.removeMessages(MSG_SCROLL_START);
	}
	
	public void refresh() {
		
	}
	
	private void bindLinearLayout(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.scrollnotice_layout, null);
		
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mListView = (ListView) view.findViewById(R.id.listview);
        mTaskAdapter = new TaskAdapter(mNoticeList);
        mListView.setAdapter(mTaskAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

	        	// The tag set in getView holds the row's Notice, so the click reads the URL
	        	// straight from the row view.
	        	Notice info = (Notice) view.getTag();
				if(info!=null) {
				    if (info!= null && info.url.startsWith("http")) {
				        Intent intent = new Intent();
				        intent.putExtra("URL", info.url);
				        intent.setClass(mContext, HealthInfomationActivity.class);
				        mContext.startActivity(intent);
				    }
				}
			
			}
		});
        addView(view, params);
	}
	
	
	/**
	 * Fills the window with up to the first four notices and sets mCount to the window size, so
	 * the first step appends the notice right after the window. With two notices, mCount is 2 and
	 * the posted message changes nothing.
	 */
	protected void bindNotices() {
        // Clears any pending step so a rebind never leaves two message chains running.
        mHandler.removeMessages(MSG_SCROLL_START);
        
        mNoticeList.clear();
        for(int i=0;i<mAllNoticeList.size();i++) {
        	if(i>=NOTICES_COUNT) {
        		break;
        	}
        	mNoticeList.add(mAllNoticeList.get(i));
        }
		
		mTaskAdapter.notifyDataSetChanged();
		
		mCount = mNoticeList.size();
		
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL_START, 2000);
	}
	
	/**
	 * Sends the same {"type":"ev_top"} request and status check as the banner view, but the reply
	 * feeds the scrolling list.
	 */
	private void noticeSync(){
		JSONObject jsonObject;
		String jsonData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", "ev_top");
		    jsonData = jsonObject.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "noticeSync="+e1.toString());
			return;
		}
		
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "noticeSync="+e.toString());
			return;
		}
		
		HttpUtil.post(mContext,"http://203.0.113.10/apk/e1.1/notice.php", se,"application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				HealthDayLog.i(TAG, "=noticeSync=onSuccess===="+new String(responseBody));
			    try {
					JSONObject jObject = new JSONObject(new String(responseBody));
					String status = jObject.getString("status");
					if("1".equals(status)){
						JSONArray array = jObject.getJSONArray("data");
					    handleSync(array);
					}
				} catch (JSONException e1) {
					HealthDayLog.e(TAG, "========e1==="+e1.toString());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=noticeSync=onFailure====");
			}
		});
	}
	
	public void handleSync(JSONArray jArray){
	    // Pending steps are removed before mAllNoticeList is cleared, so the handler cannot read
	    // the list while it is being rebuilt.
	    mHandler.removeMessages(MSG_SCROLL_START);
	    
		mAllNoticeList.clear();
		// A null array leaves mAllNoticeList empty without calling bindNotices, so the visible
		// window keeps its old rows. A JSONException likewise stops the loop before bindNotices.
		if(jArray != null){
			try {
				for(int i=0;i<jArray.length();i++){
					JSONObject jObject = jArray.getJSONObject(i);
					String id = jObject.getString("id");
					String type = jObject.getString("type");
					
					String stringCategory = jObject.getString("category");
					String content = jObject.getString("content");
					String url = jObject.getString("url");
					int category;
					try { 
						category = Integer.parseInt(stringCategory);
					} catch (NumberFormatException e) {
						HealthDayLog.e(TAG, "====e==="+e.toString());
						continue;
					}
					
					Notice mNotice = new Notice(id, type, category, content, url);
					mAllNoticeList.add(mNotice);
				}
				bindNotices();
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "=====handleSync===e1==="+e1.toString());
			}
		}
	}
	
	/**
	 * The index in mAllNoticeList of the next notice to append; it may equal the list size, which
	 * triggers the wrap to 0.
	 */
	private int mCount = 0;
	
	class Notice{
		String id,type;
		int category;
		String content;
		String url;
		
		public Notice(String id,String type,int category,String content,String url){
			this.id = id;
			this.type = type;
			this.category = category;
			this.content = content;
			this.url = url;
		}
	}
	
	
	/**
	 * The adapter keeps the list reference it is given, so changes to mNoticeList appear after
	 * notifyDataSetChanged without being copied.
	 */
	class TaskAdapter extends BaseAdapter{
    	List<Notice> noticesList ;

    	public TaskAdapter(List<Notice> noticesList){
    		this.noticesList = noticesList;
    	}
    	
		@Override
		public int getCount() {
			return noticesList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView  = LayoutInflater.from(mContext).inflate(R.layout.notice_item_layout, parent, false);
			}
			Notice info = noticesList.get(position);
			RelativeLayout dataRL = (RelativeLayout) convertView.findViewById(R.id.health_data_rl);
		
			TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
			mDataTxt.setText(info.content);
			
			// Each bound row slides up from one own height below its place over 800 ms; the alpha
			// step runs from 1 to 1, so opacity does not change, and fillAfter keeps the end
			// position.
			AnimationSet set = new AnimationSet(false);

			Animation animation = new TranslateAnimation(
			        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			        0.0f, Animation.RELATIVE_TO_SELF, 1.0f,	 Animation.RELATIVE_TO_SELF, 0.0f);
			set.addAnimation(animation);

			animation = new AlphaAnimation(1.0f, 1.0f);
			set.addAnimation(animation);

			
			set.setDuration(800);
			set.setFillAfter(true);
		    convertView.setAnimation(set);
		    
			convertView.setTag(info);
			
			return convertView;
		}
    }
	
}
