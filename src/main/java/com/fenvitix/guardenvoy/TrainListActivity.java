/*
 * Shows a list of training text items that are loaded in pages from the app server, and offers a
 * "next" action that opens TrainCheckListActivity. onCreate builds the action bar and the
 * pull-to-refresh list, then autoRefresh starts a refresh. The library then calls onRefresh, which
 * runs trainListSyncRequest. That method posts a JSON request, and its success handler passes the
 * returned array to successSyncTrainList, which appends items to trainContentList. The adapter
 * shares that list, so each notifyDataSetChanged shows the new rows. Both success and failure call
 * onRefreshComplete so the loading footer closes.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "TrainListActivity";
    private final Handler mHandler = new Handler();
	private LayoutInflater mFactory;
	List<TrainContent> trainContentList;
	PullToRefreshListView mPullToRefreshListView;
	TaskAdapter mTaskAdapter;
	
	
	@Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id + "=pos=" + pos);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Install the list page.
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.message_center_list_layout);
		
    	View view = initActionbar(R.layout.custom_actionbar_layout);
    	TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
    	title.setText(R.string.reading_training_material);
    			
    	//set back button
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        //check next
        TextView menuNext = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
        menuNext.setText(R.string.next_txt);
        menuNext.setVisibility(View.VISIBLE);
       
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TrainListActivity.this, TrainCheckListActivity.class);
                startActivity(intent);
            }
        });
        // Reads the "userStatus" preference with a default of 2; only the value 1 hides the "next"
        // action.
        int mCurStatus=Util.getPrefKeyValue("userStatus",2);
        if(mCurStatus==1)
        {
        	menuNext.setVisibility(View.INVISIBLE);
        }
        
    	trainContentList=new ArrayList<TrainContent>();
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mTaskAdapter = new TaskAdapter(trainContentList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
		
        // Only pulling up from the end of the list triggers loading, which suits appending further
        // pages.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The (false, true) arguments change only the end loading layout's labels, which are the
        // pull, refreshing and release prompts.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){ 

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	trainListSyncRequest();
            }
        });
        // Starts the first load without the user having to pull.
        autoRefresh();
	}	
	
	 /**
     * Auto Refresh!
     */
	public void autoRefresh(){
    	// Runs on the main thread 100 ms later, after onCreate has returned. setRefreshing(true)
    	// shows the loading footer, and the library then calls the refresh listener, which sends
    	// the request.
    	mHandler.postDelayed(new Runnable() { 
            public void run() { 
            	mPullToRefreshListView.setRefreshing(true);
            } 
        }, 100); 
    }
	
	 public void onRefreshComplete(){
		 mPullToRefreshListView.onRefreshComplete();
	 }
	
	 /**
	  * Synchronized on the activity, so two calls do not build requests at the same time.
	  */
	 public synchronized void trainListSyncRequest(){
	    	HealthDayLog.i(TAG, "trainListSyncRequest()");
            mTaskAdapter.notifyDataSetChanged();
	    	int listCount=trainContentList.size();
	    	StringEntity se = null;
	    	String jsonData = null;
	        try {
	        	JSONObject baseObject = HealthDayApplication.getBaseJson(149);
	        	JSONObject jsonObject = new JSONObject();
	        	// Paging: sid is the id of the last loaded item and eid is fixed at 50. For
	        	// example, if the last item has id 37, the body is {"sid":37,"eid":50}; an empty
	        	// list sends sid 0.
	        	if(listCount > 0){
	        		jsonObject.put("sid", trainContentList.get(listCount-1).id);
	        		jsonObject.put("eid", 50);
	        	}
	        	else{
	        		jsonObject.put("sid", 0);
	        		jsonObject.put("eid", 50);
	        	}
	        	// The paging object goes under "body" in the base object returned by
	        	// getBaseJson(149).
	        	baseObject.put("body", jsonObject);
	        	jsonData = baseObject.toString();
	        	HealthDayLog.i(TAG, "==trainListSyncRequest=jsonData=>"+jsonData);
	        } catch (JSONException e) {
	        	HealthDayLog.e(TAG,e.toString());
				// If the body cannot be built, no request is sent and the refresh footer is not
				// closed here.
				return;
	        }
	        try{
	        	se = new StringEntity(jsonData);
	        }catch(UnsupportedEncodingException e){
	        	HealthDayLog.e(TAG, e.toString());
	        	return;
	        }
	        
	        HttpUtil.post(TrainListActivity.this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
					// Closed before parsing, so the footer goes away even if the response is empty
					// or malformed.
					onRefreshComplete();
					if(responseBody.length > 0){
		        		String response = new String(responseBody);
		        		HealthDayLog.i(TAG, "==onSuccess===="+response);
		        		try{
		        			JSONObject jsonObject = new JSONObject(new String(responseBody));
		        			int status = jsonObject.getInt("status");
		        			// Items are appended only when status is 0 and body.list is present
		        			// and non-null; other responses change nothing.
		        			if(status == 0){
		        				JSONObject body = jsonObject.getJSONObject("body");
		        				if(body.has("list") && (!body.isNull("list"))){
			        				JSONArray list = body.getJSONArray("list");
		        				    successSyncTrainList(list);
			        			}
		        			}
		        		}catch(JSONException e1){
		        			HealthDayLog.e(TAG, "========e1==="+e1.toString());
		        		}
		        	}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
					HealthDayLog.i(TAG, "==onFailure===="+error.toString());
					onRefreshComplete();
				}
	        });
	    }
	
	 /**
	  * Appends each element as a TrainContent with its id and content. If an element is malformed,
	  * items added before it stay in the list and the adapter is still notified.
	  */
	 public void successSyncTrainList(JSONArray jsonArray){
		if(jsonArray != null){	
			int i=0; 
			try{
			for(i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				String content = jsonObject.getString("content");
				TrainContent tc= new TrainContent(id, content);
				trainContentList.add(tc);
			}
			mTaskAdapter.notifyDataSetChanged();
		   }catch(JSONException e1){
			   HealthDayLog.e(TAG, "===successSyncTrainList error==="+e1.toString());
			   mTaskAdapter.notifyDataSetChanged();
		   }
		 }
	 }
	 
	class TrainContent{
		public int id;
		public String content;
		
		public TrainContent(int id,String content){
			this.id=id;
			this.content=content;
		}
	}
	
    /**
     * Holds the same list instance as the activity, so items appended by successSyncTrainList
     * appear after notifyDataSetChanged.
     */
    class TaskAdapter extends BaseAdapter {
        List<TrainContent> trainContentList;
        String setOk;
        
        public TaskAdapter(List<TrainContent> trainContentList) {
            this.trainContentList = trainContentList;
            setOk=getString(R.string.set_success);
        }
        public int getCount() {
            return trainContentList.size();
        }
        public Object getItem(int position) {
            return trainContentList.get(position);
        }
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable across changes to the list.
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses a recycled row when the list offers one and inflates a new row only
        	// otherwise.
        	if (convertView == null) {
                convertView = mFactory.inflate(R.layout.train_listview_item_layout,
                        parent,false);
            } 
        	TrainContent trainContent = trainContentList.get(position);
        	TextView mDateTimeTxt = (TextView) convertView.findViewById(R.id.health_data_item_date_time);
        	// Shows the 1-based row number, for example "1" for position 0.
        	mDateTimeTxt.setText(String.format("%d",position+1));
        	TextView mDataTxt = (TextView) convertView.findViewById(R.id.health_data_item_data);
			mDataTxt.setText(trainContent.content);
            return convertView;
        }
    }
	
	@Override
    protected void onResume(){
        super.onResume();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
