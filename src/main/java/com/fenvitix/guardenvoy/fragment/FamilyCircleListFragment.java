package com.fenvitix.guardenvoy.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.FamilyCircleSlideActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.ToastUtils;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.activity.AnnouncementDetialActivity;
import com.fenvitix.guardenvoy.bean.Announcment;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.chat.FaceConversionUtil;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the family members from HealthControl and shows a banner with the latest admin
 * announcement, which is synced from the app server each time the view is created.
 */
public class FamilyCircleListFragment extends Fragment {
    private static final String TAG = "DataFragment";

    HealthDayService hds = null;
    String accountId = null;
    String accountType = null;
    private Cursor mCursor;
    
    private LayoutInflater mFactory;
    
    ListView listView;
	
    TaskCursorAdapter cursorAdapter;
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.healthday_list_layout, null);
		mFactory = LayoutInflater.from(getActivity());
		
		// The adapter and the item click handler share this cursor. onDestroy closes it.
		mCursor =  HealthControl.getInstance().getMembers();
		
		listView = (ListView)view.findViewById(R.id.health_listview);
		
        mLayout_notice = (RelativeLayout) view.findViewById(R.id.layout_notice);
        mLast_comment = (TextView) view.findViewById(R.id.last_comment);
        mLast_comment_datetime = (TextView) view.findViewById(R.id.last_comment_datetime);
        mTip_count = (TextView) view.findViewById(R.id.tip_count);
        // Unregistered in onDestroy. Any change under the announcement URI refreshes the banner
        // text from the database.
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Announcement.CONTENT_URI, true,
                mAnnouncementObserver);
        
		// Must run after the banner views are looked up, because it writes to them right away.
		syncAdminAnnouncement();
		
		mLayout_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(),AnnouncementDetialActivity.class);
            	startActivity(intent);
            }
        });
		
		
		listView.setVerticalScrollBarEnabled(true);
		
		cursorAdapter = new TaskCursorAdapter(getActivity(), mCursor);
		listView.setAdapter(cursorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 再次从数据库中取出当前位置的Cursor
                if (mCursor.moveToPosition(position)) {
                	MemberBean member = new MemberBean(mCursor);
                	Intent intent = new Intent();
                	intent.putExtra("DEV_DID", member.getDid()); 
                	intent.putExtra("MEMBER_KICKNAME", member.getFullname()); 
                	intent.setClass(getActivity(), FamilyCircleSlideActivity.class);
                	startActivity(intent);
                }
            }

        });
		
		
		accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
        
        
        
		Thread tempThread = new Thread(new Runnable() {
        @Override
			public void run() {
				// 在后台线程加载表情
				FaceConversionUtil.getInstace().getFileText(getActivity());
			}
		});
		tempThread.start();
		
		
        return view;
		
	}
	
	
	 /**
	  * The Handler binds to the looper of the thread that constructs the fragment, and onChange is
	  * delivered there.
	  */
	 private final ContentObserver mAnnouncementObserver = new ContentObserver(new Handler()) {
	        @Override
	        public void onChange(boolean selfChange) {
	        	updateSendDate();
	        }
	    };
	 
	    /**
	     * bindView queries the chat messages for each row again, so this refreshes previews and
	     * unread badges.
	     */
	    public void updateChatMsg() {
	    	
	    	cursorAdapter.notifyDataSetChanged();
	    }

		private TextView mLast_comment,mLast_comment_datetime,mTip_count;

	    private RelativeLayout mLayout_notice;
	    
	    /**
	     * Sends request type 69 with body.time. That value is the stored sendDate of the last
	     * announcement, or "now minus 7 days" in seconds when none is stored.
	     */
	    private void syncAdminAnnouncement(){
	    	updateSendDate();
	    	// This cursor is closed once the stored sendDate has been read.
	    	final Cursor cursor = HealthControl.getInstance().getLastUpdateOfAnnouncement(Util.getCurrentUserDid());
			JSONObject jsonObj = null;
			String jsonData = null;
			try {
				jsonObj = HealthDayApplication.getBaseJson(69);
				JSONObject json = new JSONObject();
				long time = 0;
				if(cursor != null && cursor.moveToFirst()){
					time = cursor.getLong(cursor.getColumnIndex("sendDate"));
				}
				
				// A stored announcement exists, so the banner is shown before the server answers.
				if(time > 0) 
					{
					 updateSendDate();
					 mLayout_notice.setVisibility(View.VISIBLE);
					}else{
					 Date date = new Date();
					 Calendar calendar = Calendar.getInstance();
				        calendar.setTime(date);
				        calendar.add(Calendar.DATE, -7);//日期减7 
					 // Milliseconds to seconds. For example, 1,700,000,000,000 ms becomes
					 // 1,700,000,000.
					 time = calendar.getTimeInMillis()/1000;
				 }
				
				
				json.put("time", time);
				jsonObj.put("body",json);
				jsonData = jsonObj.toString();
				HealthDayLog.i(TAG, "syncAdminAnnouncement==jsonData===="+jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} finally {
				if(cursor != null) cursor.close();
			}
			
			StringEntity se = null;
			try {
				se = new StringEntity(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			
		 
			HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String user_info = new String(responseBody);
					HealthDayLog.i(TAG, "syncAdminAnnouncement==onSuccess===="+user_info);
					try {
						JSONObject jsonResponse = new JSONObject(new String(responseBody));
						int status = jsonResponse.getInt("status");
						
						Announcment announcment = null;
						// Status 0 means the body holds the announcement list. Any other status is
						// shown as a bare number in a toast.
						if (status == 0) {
							JSONObject json = jsonResponse.getJSONObject("body");
							announcment = JSON.parseObject(json.toString(),Announcment.class);
							handleAnnouncment(announcment);
							
						}else{
							ToastUtils.showToast(getActivity(), status+"");
							return;
							
						}
						
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
					
					
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=syncAdminAnnouncement=onFailure====");
					// The fragment may already be detached when the request completes.
					// getActivity() would then return null.
					if (isAdded()) {
						Toast.makeText(getActivity(),R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
					}
				}
			});
	    }
	    
	    
	    /**
	     * Shows the last row of the stored announcements. saveDate is stored in seconds and scaled
	     * to milliseconds for formatting.
	     */
	    private void updateSendDate(){
	    	 Cursor msgCuror = HealthControl.getInstance().getAnnouncementMsgs(Util.getCurrentUserDid());
	    	  if(msgCuror != null && msgCuror.moveToLast()){
	    		 
	    		  String content = msgCuror.getString(msgCuror.getColumnIndex("content"));
	    		  final long saveDate = msgCuror.getLong(msgCuror.getColumnIndex("saveDate"));
	    		
	    		
	    		  mLast_comment_datetime.setText(Util.formatDateTime(getActivity(),saveDate*1000, " "));
	    		
	      		 mLast_comment.setText(content);
	    		 
	    	 }
	    	  // The cursor is closed whether or not it has rows.
	    	  if(msgCuror != null) msgCuror.close();
	    }

	    /**
	     * Shows the content of the last list entry. Every entry is stamped with the current user's
	     * did and one shared save time in seconds, then all are stored together.
	     */
	    private void handleAnnouncment(Announcment announcment){
	    	List<Announcment.ListBean> list = announcment.getList();
	    	if(list.size() > 0){
	    		mLayout_notice.setVisibility(View.VISIBLE);
	    		mLast_comment.setText(list.get(list.size() -1).getContent());
	    		
	    		 HealthControl mHealthControl = HealthControl.getInstance();
	    		
	    		 long saveTime = Calendar.getInstance().getTimeInMillis();
	    			for(int i=0; i<list.size(); i++){
	    				Announcment.ListBean bean = announcment.getList().get(i);
	    				bean.setDid(Util.getCurrentUserDid());
	    				bean.setSavedate(saveTime/1000);
	    				
	    			}
	    			
	    			mHealthControl.addAnnouncement(Util.getCurrentUserDid(), announcment, "noticeDate DESC");
	       	 	}
	       	 	
	    }
	    
	    /**
	     * One row per member. Each row shows the avatar, the latest chat message and the unread
	     * count.
	     */
	    class TaskCursorAdapter extends CursorAdapter {
	    
	    	HealthControl hc = HealthControl.getInstance();
	    	
			public TaskCursorAdapter(Context context, Cursor c) {
	            super(context, c);
	            
	        }

	        

			@Override
	       public void bindView(View view, Context context, Cursor cursor) {
				
				TextView mWearerNameTxt = (TextView) view.findViewById(R.id.notice_title);
				TextView last_comment = (TextView)view.findViewById(R.id.last_comment);
				TextView last_comment_datetime = (TextView)view.findViewById(R.id.last_comment_datetime);
				TextView mTipSetTxt = (TextView) view.findViewById(R.id.tip_set);
				ImageView imgView = (ImageView) view.findViewById(R.id.notice_img);
				
				MemberBean memberBean = new MemberBean(cursor);
				mWearerNameTxt.setText(memberBean.getFullname());
				
				String headName = memberBean.getHeadName();
				
				// The avatar comes from the local file first. If that file is missing or cannot be
				// decoded, it is loaded from the member's head URL. With no headName, the default
				// image is used.
				if(headName !=null){
					File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch",headName);
					HealthDayLog.i("bindView","==filepath=="+fileHeadImg.getPath());
					
					if(fileHeadImg.exists()) {
						HealthDayLog.i("bindView","==filepath=exists=");
						Bitmap heamImgBt = Util.getLoacalBitmap(fileHeadImg.getPath());
						if(heamImgBt != null){
					 
							imgView.setImageBitmap(heamImgBt);
							
						}else{
							ImageUtil.getInstance().loadImage(getActivity(), memberBean.getHead(), imgView);
					 }
				}else{
					ImageUtil.getInstance().loadImage(getActivity(), memberBean.getHead(), imgView);
				}
				}else{
						imgView.setImageResource(R.drawable.default_man_img);
				}  
				
				
				final String selection = "did=" + memberBean.getDid();
				Cursor mMsgCur = hc.getChatMsgsBySelection(selection);
				
				int count = 0;
				last_comment.setText("");
				last_comment_datetime.setText("");
				if (mMsgCur != null) {
					   // The first row supplies the preview text and time, even when it is already
					   // read. count is the number of leading rows whose readState is 0. For
					   // example, read states 0,0,1,0 give a count of 2.
					   while (mMsgCur.moveToNext()){
					    
					    	ChatMsgEntity chatMsgEntity = new ChatMsgEntity(mMsgCur);
					    	
					    	if(count == 0){
								 // Only message types 1, 2, 3 and 5 set a preview. Other types
								 // leave it empty.
								 if(chatMsgEntity.getMsgType() == 1){
									 last_comment.setText(chatMsgEntity.getMsgContent());
								 }if(chatMsgEntity.getMsgType() == 2){
									 last_comment.setText(R.string.msg_picture);
								 }if(chatMsgEntity.getMsgType() == 3){
									 last_comment.setText(R.string.msg_audio);
								 }if(chatMsgEntity.getMsgType() == 5){
									 last_comment.setText(R.string.msg_file);
								 }
								 
								 last_comment_datetime.setText(Util.formatDateTime(getActivity(),chatMsgEntity.getSendDate(), " "));
							 }
					    	
					    	if(chatMsgEntity.getReadState() != 0){
					    		break;
					    	}
					    	count ++;
					    	
					   }
					   mMsgCur.close();
				   
					   
					   if(count>0){
						   mTipSetTxt.setText(""+count);
						   mTipSetTxt.setVisibility(View.VISIBLE);
					   }else{
						   mTipSetTxt.setText("");
						   mTipSetTxt.setVisibility(View.GONE);
					   }
				  
				    
				    
				 }else{
					 mTipSetTxt.setText("");
					 mTipSetTxt.setVisibility(View.GONE);
				 }
	            
	          
	           
	        }

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// attachToRoot is false because the ListView attaches the row itself.
				View ret = mFactory.inflate(R.layout.family_circle_list_item, parent, false);
				return ret;
			}
	    }

	    
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			HealthDayLog.i(TAG, "onCreate ======>");

		}
	    

		@Override
		public void onDestroy() {
			HealthDayLog.d(TAG, "-->onDestroy");
			super.onDestroy();
			// Releases the observer and the shared member cursor. The adapter must not bind rows
			// after this point.
			getActivity().getContentResolver().unregisterContentObserver(mAnnouncementObserver);
			if(mCursor != null) mCursor.close();

		}


		 
		

}
