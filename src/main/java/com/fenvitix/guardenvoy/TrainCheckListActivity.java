/*
 * Runs a quiz: it asks the app server for a question list, splits the items by type "1" and "2",
 * picks up to ten of the first and five of the second, and shows each question as a TrainCheckView
 * page in a ViewPager. Each answer comes back through onAnsChange, which swaps in the answered
 * entry, recounts answered questions and shows the commit button once all are done. Commit scores
 * the answers locally, and at 60% or more posts a pass; when the server replies with status 0, the
 * status is stored and EnvoyCertificateActivity starts. trainCheckList and mPagerViewList share
 * the same order, and the index handed to each view relies on it.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainCheckListActivity extends BaseActivity implements TrainCheckView.onAnsChangeListener {
	private static final String TAG = "TrainCheckListActivity";

	ViewPager mViewPager;
	MyPagerAdapter mMyPagerAdapter;
	List<View> mPagerViewList;

	TextView customTitle;
	TextView menuNext;
	/**
	 * Format string that takes two integers: answered count and total.
	 */
	String examineDone;

	List<TrainCheck> trainCheckList;
	List<TrainCheck> checkList_1;
	List<TrainCheck> checkList_2;
	/**
	 * Number of questions with a non-empty result, recounted from scratch in onAnsChange.
	 */
	int countDone = 0;
	
	private LayoutInflater mFactory;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		mFactory = LayoutInflater.from(this);   
		setContentView(R.layout.train_check);
		examineDone = getString(R.string.examine_done);

		View view = initActionbar(R.layout.custom_actionbar_layout);

		customTitle = (TextView)view.findViewById(R.id.custom_actionbar_title);
		customTitle.setText(R.string.examine);

		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuNext = (TextView)view.findViewById(R.id.custom_actionbar_menu_1);
		
		menuNext.setText(R.string.commit);

		menuNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks commit with a toast until every question is answered; before the list
				// arrives both values are 0, so computeResult runs on an empty list and shows the
				// failure toast.
				if (countDone<trainCheckList.size())
					Toast.makeText(TrainCheckListActivity.this, R.string.not_finished_doing, Toast.LENGTH_SHORT).show();
				else
					computeResult();
			}
		});

		trainCheckList = new ArrayList<TrainCheck>();
		checkList_1 = new ArrayList<TrainCheck>();
		checkList_2 = new ArrayList<TrainCheck>();
		
		// The adapter holds this same list, so changes appear once notifyDataSetChanged is called.
		mPagerViewList = new ArrayList<View>(10);
		mViewPager = (ViewPager)findViewById(R.id.train_check_viewpager);
		mMyPagerAdapter = new MyPagerAdapter(mPagerViewList);
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setPageMargin(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Questions load asynchronously; the pager stays empty until the response is handled.
		trainListSyncRequest();
		
	}

	public synchronized void trainListSyncRequest() {
		
		HealthDayLog.i(TAG, "trainListSyncRequest()");

		String jsonData = "";
		JSONObject baseObject = null;
		try {
			// Request with an empty body; a JSON or encoding error logs and returns without
			// posting.
			baseObject = HealthDayApplication.getBaseJson(77);
			baseObject.put("body", "");
			jsonData = baseObject.toString();
			HealthDayLog.i(TAG, "==trainListSyncRequest=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		}
		catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>"+e.toString());
			return;
		}

		HealthDayLog.i(TAG,"==trainListSyncRequest==post======>");

		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){

				// Empty bodies are ignored; only status 0 with a non-null "list" builds the quiz,
				// and JSON errors are only logged.
				if (responseBody.length > 0){
					String response = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+response);

					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("status");
						if (status == 0){
							JSONObject body = jsonObject.getJSONObject("body");
							if ((!body.has("list")) || body.isNull("list")) return;
							JSONArray list = body.getJSONArray("list");
							successSyncTrainList(list);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
			}
		});
	}

	/**
	 * One question; answer is the expected value and result stays null until the question's view
	 * reports a choice through onAnsChange.
	 */
	class TrainCheck{
		public String id;
		public String type;
		public String title;
		public String content;
		public String answer;
		public String result;

		public TrainCheck(String id,String type,String title,String content,String answer){
			this.id = id;
			this.type = type;
			this.title = title;
			this.content = content;
			this.answer = answer;
		}
	}
	
	public void successSyncTrainList(JSONArray jsonArray){
		
		if (jsonArray != null) {
			
			// Clearing makes a repeated sync replace the pools instead of adding to them.
			checkList_1.clear();
			checkList_2.clear();
			
			try {
				for (int i = 0; i < jsonArray.length(); i++) {	
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// getString throws if any field is missing, which skips the remaining items
					// and buildExamQuestions, leaving the earlier items in the pools.
					String id = jsonObject.getString("id");
					String type = jsonObject.getString("type");
					String title = jsonObject.getString("title");
					String content = jsonObject.getString("content");
					String answer = jsonObject.getString("answer");

					TrainCheck tc = new TrainCheck(id,type,title,content,answer);
					// Items of any other type are dropped.
					if ("1".equals(type)){
						checkList_1.add(tc);
					} else if ("2".equals(type)){
						checkList_2.add(tc);
					}
				}
				buildExamQuestions();
			} catch (JSONException e1) {
				HealthDayLog.e(TAG,"===successSyncTrainList error==="+e1.toString());
			}
		}
	}
	
	public void buildExamQuestions(){
		
		trainCheckList.clear();
		mPagerViewList.clear();
		
		// Up to ten type-1 questions are taken in order, otherwise ten indices from
		// Util.randomCommon; for example, 25 type-1 and 3 type-2 items give 10 + 3 = 13 questions.
		if (checkList_1.size()<=10){
			for (int j=0;j<checkList_1.size();j++){
				trainCheckList.add(checkList_1.get(j));
			}
		} else {
			int[] randomIndex1 = Util.randomCommon(0, checkList_1.size(), 10);
			for (int i=0;i<10;i++){
				trainCheckList.add(checkList_1.get(randomIndex1[i]));
			}
		}
		
		if (checkList_2.size()<=5){
			for (int j=0;j<checkList_2.size();j++){
				trainCheckList.add(checkList_2.get(j));
			}
		} else {
			int[] randomIndex2 = Util.randomCommon(0, checkList_2.size(), 5);
			for (int i=0;i<5;i++){
				trainCheckList.add(checkList_2.get(randomIndex2[i]));
			}
		}
		
		// Each view gets its list position, which it later returns to onAnsChange as the index.
		for (int i=0; i < trainCheckList.size() ; i++) {
			TrainCheckView tcv = new TrainCheckView(this,trainCheckList.get(i),i);
			tcv.setAnsChangeListener(TrainCheckListActivity.this);
			mPagerViewList.add(tcv);
		}
		mMyPagerAdapter.notifyDataSetChanged();
		customTitle.setText(String.format(examineDone, 0, trainCheckList.size()));
	}

	@Override  
	protected void onResume() {   
		super.onResume();   

	}   

	@Override  
	public void onDestroy() {  
		super.onDestroy();  
	}  

	/**
	 * Maps pager positions to views modulo the list size; since getCount is the list size, the
	 * modulo equals the position in normal use.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List<View> mListView;

		public MyPagerAdapter(List<View> mListView) {
			super();
			this.mListView = mListView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The size check avoids a modulo by zero when the list was cleared before pages are
			// destroyed.
			if (mListView.size() > 0)
				container.removeView(mListView.get(position % mListView.size()));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(mListView.get(position % mListView.size()), 0);

			return mListView.get(position % mListView.size());
		}

		@Override
		public int getCount() {
			return mListView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
		}
	}

	/**
	 * Replaces the entry at index, then recounts the whole list so that changing an answer is not
	 * counted twice; for example, with 14 of 15 answered the commit button stays hidden.
	 */
	@Override  
	public void onAnsChange(TrainCheck trainCheck,int index) {
		
		HealthDayLog.i(TAG, "===onAnsChange==="+trainCheck.result+"=index="+index+"=id="+trainCheck.id);
		
		TrainCheck tepTC = trainCheckList.get(index);
		HealthDayLog.i(TAG, "===trainCheck==="+trainCheck.id+"=id="+tepTC.id+"=answer="+tepTC.answer);
		
		trainCheckList.remove(index);
		trainCheckList.add(index, trainCheck);
		
		countDone = 0;
		for (int i=0;i<trainCheckList.size();i++){
			TrainCheck tep = trainCheckList.get(i);
			if ((tep.result!=null) && (tep.result.length()>0)){
				countDone++;
			}
		}
		customTitle.setText(String.format(examineDone, countDone, trainCheckList.size()));
		
		if (countDone<trainCheckList.size()){
			// Commit shows once every question has a result and hides again if any result is
			// missing.
			menuNext.setVisibility(View.GONE);
		} else {
			menuNext.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An answer counts as right only when answer equals result, so a null result never matches.
	 */
	public void computeResult(){
		
		float res = 0f;
		int resCount = 0;
		for (int i=0;i<trainCheckList.size();i++){
			TrainCheck tep = trainCheckList.get(i);
			if (!tep.answer.equals(tep.result)) continue;  // wrong answer
			resCount++;
		}
		
		// An empty list gives 0/0 = NaN, and NaN<0.6 is false, so the isEmpty check is needed;
		// with 15 questions, 9 right gives 0.6 and passes, 8 gives 0.533 and fails.
		res = (float)resCount/(trainCheckList.size()*1.0f);
		// an exam without questions never passes
		if (trainCheckList.isEmpty() || res<0.6f){
			Toast.makeText(this, R.string.examine_fail, Toast.LENGTH_SHORT).show();
		} else {
			commitResult();
		}
	}

	public synchronized void commitResult() {

		String jsonData = "";
		JSONObject baseObject = null;
		try {
			baseObject = HealthDayApplication.getBaseJson(78);
			
			JSONObject jsonObject = new JSONObject();
			// The body only reports the local pass; the server's status decides what follows.
			jsonObject.put("pass", 1);
			baseObject.put("body", jsonObject);
			
			jsonData = baseObject.toString();			
			HealthDayLog.i(TAG, "==commitResult==jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		}
		catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){

				if (responseBody.length > 0){
					String response = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+response);
					JSONObject jsonObject = null;
					try {
						jsonObject = new  JSONObject(response);
						int status = jsonObject.getInt("status"); 
						if (status == 0){
							// Status 0 is saved under "userStatus" before the certificate screen
							// opens; any other status is shown as a toast.
							Util.setPrefKeyValue("userStatus", status);
							checkOkGo();
						} else {
							showToast(status + "");
						}
					} catch (Exception e1) {
						showToast(e1.toString());
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	public void checkOkGo(){
		Intent intent = new Intent();
		intent.putExtra("JUMPTO", "AA");
		intent.setClass(this, EnvoyCertificateActivity.class);
		startActivity(intent);
	}
	
}
