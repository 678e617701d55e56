/*
 * Shows a banner that flips through short notice texts fetched from the server. Construction
 * inflates the layout, starts the ViewFlipper and sends the notice request in one step. A
 * successful reply goes through handleSync, which parses every entry into mNoticeList, and
 * bindNotices, which rebuilds the flipper's children from the category 1 notices only. Tapping a
 * notice opens HealthInfomationActivity with its URL when that URL starts with "http".
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

public class PublicNoticeView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "PUBLICNOTICEVIEW";
	
	private ViewFlipper mViewFlipper;
	/**
	 * Holds the parsed notices of every category; it is cleared at the start of each sync, while
	 * only category 1 entries become visible views.
	 */
	List<Notice> mNoticeList = new ArrayList<Notice>();
	
	private View mScrollTitleView;
	private Context mContext;
	
	public PublicNoticeView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		bindLinearLayout();
		noticeSync();
	}
	
	private void bindLinearLayout(){
		// Inflated without a parent and then added with MATCH_PARENT params, so the banner layout
		// fills this view.
		mScrollTitleView = LayoutInflater.from(mContext).inflate(R.layout.scrollnoticebar, null);
		
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(mScrollTitleView, params);
        
        mViewFlipper = (ViewFlipper) mScrollTitleView.findViewById(R.id.id_scrollNoticeTitle);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_in_bottom));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_out_top));
        
        // Flipping starts before any child exists, because the notices arrive later from the
        // asynchronous request.
        mViewFlipper.startFlipping();
	}
	
	protected void bindNotices() {
		// Old children are removed first so a repeated sync replaces the banner text instead of
		// appending to it.
		mViewFlipper.removeAllViews();

		for(int i=0;i<mNoticeList.size();i++){
			Notice tmpNotice = mNoticeList.get(i);
			if(tmpNotice.category == 1) {//1标识滚播的通告栏信息
				TextView textView = new TextView(mContext);
				textView.setText(tmpNotice.content);
				// The tag carries the Notice so onClick can read its URL without a separate
				// lookup.
				textView.setTag(tmpNotice);
				textView.setOnClickListener(this);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				mViewFlipper.addView(textView,layoutParams);
			}
		}
	}
	
	/**
	 * Posts the JSON body {"type":"ev_top"}; if building the body or entity fails, the error is
	 * logged and no request is sent.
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
					// The status is compared as the string "1"; any other status leaves the
					// current notices and views unchanged.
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
	
	/**
	 * A null array clears the list without rebinding, so the flipper keeps its old views. A
	 * non-numeric category skips only that entry, while a missing key throws JSONException and
	 * abandons the loop before bindNotices. For example, if the third of five entries lacks "url",
	 * the list keeps two notices and the banner is not rebuilt.
	 */
	public void handleSync(JSONArray jArray){
		mNoticeList.clear();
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
					mNoticeList.add(mNotice);
				}
				bindNotices();
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "=====handleSync===e1==="+e1.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		Notice info = (Notice) v.getTag();
		// The startsWith("http") check accepts both http and https URLs; other values make the tap
		// do nothing.
		if (info!= null && info.url.startsWith("http")) {
			Intent intent = new Intent();
			intent.putExtra("URL", info.url);
			intent.setClass(mContext, HealthInfomationActivity.class);
			mContext.startActivity(intent);
		}
	}
	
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
}
