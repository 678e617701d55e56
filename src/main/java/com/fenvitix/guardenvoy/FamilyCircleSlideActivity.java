/*
 * Shows one member's family-circle chat, where the user sends typed text or hold-to-record voice
 * messages, with FamilyMembersFragment placed behind the chat as a sliding menu. onCreate builds
 * the SlidingMenu, wires the input widgets, loads the circle's users and a cursor of chat messages
 * into ChatMsgAdapter, and asks PushService for messages newer than the last stored one. A send
 * stores a ChatMsgEntity through HealthControl and hands it to HealthDayService, and a
 * ContentObserver on the chat-message URI scrolls the list to its end. Recording runs through
 * onTouch, a background Runnable that adds to recordTime every 200 ms, and mHandler, which also
 * ends a recording at the maximum length. Much of the state is static (list view, adapter, message
 * and user lists, recording state), so it is shared by every instance and by the static methods.
 */
package com.fenvitix.guardenvoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.guardenvoy.chat.AudioRecorder;
import com.fenvitix.guardenvoy.chat.ChatAudioPlayer;
import com.fenvitix.guardenvoy.chat.ChatMsgAdapter;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.chat.ChatUtil;
import com.fenvitix.guardenvoy.fragment.FamilyMembersFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.model.UserInfo;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.PushService;
import com.fenvitix.slidingmenu.SlidingMenu;
import com.fenvitix.slidingmenu.app.SlidingActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The family-circle chat of one member, with the users of the member's circle
 * (FamilyMembersFragment) as its sliding menu.
 */
public class FamilyCircleSlideActivity extends BaseActivity implements OnTouchListener, SlidingActivityBase {
	private final static String TAG = "FamilyCircleSlideActivity";
	private SlidingMenu mSlidingMenu;
	/**
	 * Set in onCreate and passed by initData to the adapter; being static, it keeps the most
	 * recently created activity.
	 */
	private static Context context;
	private String android_id;
	/**
	 * Static so that static helpers and mHandler can reach the list; it points at the views of the
	 * most recently created activity.
	 */
	private static ListView mListView;
	private static ChatMsgAdapter mAdapter;
	private Button mBtnSend;
	private TextView mBtnRcd;
	private ImageView mBtnChatMode;
	private EditText mEditTextContent;
	private RelativeLayout mBottom;
	private Cursor mCursor;
	private String mMemberName;
	private int mDid;
	private String accountId;
	/**
	 * Filled only by the static updateListData methods, which insert new entries at index 0; it
	 * lives as long as the class, not the activity.
	 */
	private static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private static List<UserInfo> mUserInfoArrays = new ArrayList<UserInfo>();
	MyReceiver myReceiver;
	/**
	 * Static, so only the first updateListData(List) call in the whole process has its count
	 * forced to 0.
	 */
	private static boolean isFristGetMsg = true;

	// 录音
	private static int RECORD_NO = 0; // 不在录音
	public static int RECORD_ING = 1; // 正在录音
	public static int RECODE_END = 2; // 完成录音
	/**
	 * Written on the UI thread and polled by the recording thread; it goes RECORD_NO to
	 * RECORD_ING, then to RECODE_END after a kept recording or back to RECORD_NO after a failed or
	 * too-short one.
	 */
	public static int RECODE_STATE = RECORD_NO; // 录音的状态

	/**
	 * ImgThread checks MAX_TIME != 0 before enforcing the limit, so 0 turns the limit off.
	 */
	public static int MAX_TIME = 20; // 最长录制时间，单位秒，0为无时间限制
	private static float MIX_TIME = 1.5f; // 最短录制时间，单位秒
	/**
	 * Raised by ImgThread in 0.2 steps, so the length is known only to the nearest tick; eight
	 * ticks give about 1.6, which passes the 1.5 minimum.
	 */
	private static float recordTime = 0; // 录音的时间
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	private static final int MSG_RECORD_OUT_MAXTIME = 0;
	private static final int MSG_RECORDING = 1;
	private static final int MSG_CHATMSG_UPDATE = 2;
	private static final int MSG_MQTT_NEW_MSG = 3;

	private Thread recordThread;

	/**
	 * Overwritten at every text send and recording start; the same id names the ChatMsgEntity and,
	 * for voice, its audio file.
	 */
	private static String msgUid = "msgUid";
	/**
	 * 8 and 0 are the values of View.GONE and View.VISIBLE, which is how they are passed to
	 * setVisibility.
	 */
	private static final int recordingInterfaceNotShow = 8; // 录音界面不显示
	private static final int recordingInterfaceShow = 0; // 录音界面显示
	private RelativeLayout rlRecordingInterface;
	private ImageView volume;
	private ImageView ivRecordRotateRound;
	private TextView tvRecordBtnText;
	/**
	 * Time of the last finished recording or of the last refused press; a press within 1000 ms of
	 * it is refused.
	 */
	private long recordDownTime = 0;
	long sendTime = 0;
	public static String LAST_TIME = "lasttime";
	private AudioRecorder mr;
	private static int screenWidth = 0;
	/**
	 * True while the record button replaces the text bar.
	 */
	private boolean isVocie = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing DEV_DID extra gives device id 0, which is then used for every query and
		// message.
		Intent intent=getIntent();
		mDid=intent.getIntExtra("DEV_DID", 0);
		mMemberName = intent.getStringExtra("MEMBER_KICKNAME");
		String titleFormat = getString(R.string.family_circle_who);
		View v = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
		title.setText(String.format(titleFormat, mMemberName));
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView ivMenu = (ImageView) v.findViewById(R.id.custom_actionbar_img_menu);
		ivMenu.setImageResource(android.R.drawable.ic_menu_more);
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});
		// The chat is the sliding menu's content; the circle's users are its menu.
		mSlidingMenu = new SlidingMenu(this);
		// The chat layout becomes the sliding menu's content, and setContentView below puts it in
		// the window, so the later findViewById calls find its views.
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.chat_family_circle, null));
		FrameLayout menuFrame = new FrameLayout(this);
		// The frame needs an id so the fragment transaction below can place the members fragment
		// into it.
		menuFrame.setId(View.generateViewId());
		// This goes through the overridden setBehindContentView, which calls mSlidingMenu.setMenu,
		// so mSlidingMenu must already be assigned.
		setBehindContentView(menuFrame);
		setContentView(mSlidingMenu);
		FamilyMembersFragment membersFragment = new FamilyMembersFragment();
		membersFragment.setSlidingMenu(mSlidingMenu);
		getFragmentManager().beginTransaction().replace(menuFrame.getId(), membersFragment).commit();
		context = this;
        // The device's Settings id is combined with the time in ChatUtil.buildMsgId to form
        // message ids.
        android_id = Settings.System.getString(getContentResolver(), "android_id"); 
		// With no stored use_uid the account id becomes "0".
		accountId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		mListView = (ListView) findViewById(R.id.chatfragment_listview);
		
		mBtnChatMode = (ImageView) findViewById(R.id.ivPopUp);
		// Switches between text mode (text bar shown) and voice mode (record button shown,
		// keyboard hidden).
		mBtnChatMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVocie) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					isVocie = false;
					mBtnChatMode.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					mBtnChatMode.setImageResource(R.drawable.chatting_setmode_voice_btn);
					isVocie = true;
					hideIme();
				}
			}
		});
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String contString = mEditTextContent.getText().toString();
				if (contString != null && contString.length() > 0) {
					msgUid = ChatUtil.buildMsgId(android_id, new Date()); 
		            ChatMsgEntity chat = new ChatMsgEntity(msgUid, accountId, mDid, 
		            		new Date().getTime(), new Date().getTime(), 1, 
		            		0, contString, "", 2, 1);
		            sendChatMsg(chat);
					mEditTextContent.setText(""); // 清空编辑栏中的信息
				}
			}
		});
		// mBtnRcd and tvRecordBtnText are the same view, R.id.btn_rcd; one handles visibility and
		// the other its label and touches.
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		rlRecordingInterface = (RelativeLayout) findViewById(R.id.chatfragment_rl_record_part);
		ivRecordRotateRound = (ImageView) findViewById(R.id.chatfragment_iv_record_rotate_round);
		tvRecordBtnText = (TextView) findViewById(R.id.btn_rcd);
		tvRecordBtnText.setOnTouchListener(this);
		// initData must finish before the setSelection call below, because it creates mAdapter; an
		// InterruptedException is only printed.
		try {
			initData();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		mListView.setSelection(mAdapter.getCount() - 1);
		// Returning false lets the list still scroll while the keyboard is hidden on each touch.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideIme();
				return false;
			}
		});
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenvitix.se.MSGRECVD");
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(myReceiver, filter);
		registObserver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// What was shown here counts as read in the family circle list.
		HealthControl.getInstance().updateMsgReadState(mDid);
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		// Receiver, observer and the adapter's cursor are all released here, matching what
		// onCreate and initData opened.
		unregisterReceiver(myReceiver); // 取消广播的注册
		unRegistObserver();
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Stops any playback from the adapter's player so that playing a message and recording do not
	 * overlap; sendTime is also reset to now.
	 */
	private void stopPlayAudio() {
		sendTime = new Date().getTime();
		if (mAdapter != null) {
			ChatAudioPlayer player = mAdapter.getPlayer();
			if (player != null)
				player.stopPlay();
		}
	}

	/**
	 * A new thread is started for every recording; its loop ends once RECODE_STATE leaves
	 * RECORD_ING.
	 */
	void StartRecordTimethread() {
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Presses too close together are refused and the timer restarts: after a release at
			// 10.0 s, a press at 10.6 s is refused and sets the base to 10.6 s, so a press at 11.5
			// s is refused again.
			long now = System.currentTimeMillis();
			if (now - recordDownTime <= 1000) {
				Toast.makeText(this, R.string.time_is_too_short, Toast.LENGTH_SHORT).show();
				recordDownTime = now;
				break;
			}
			msgUid = ChatUtil.buildMsgId(android_id, new Date());
			sendTime = new Date().getTime();
			stopPlayAudio();
			// Recording starts only when none is running; if AudioRecorder fails to start, the
			// state and the screen are left unchanged.
			if (RECODE_STATE != RECORD_ING) {
				try {
					mr = new AudioRecorder(msgUid, false, accountId);
					mr.start();
					RECODE_STATE = RECORD_ING;
					tvRecordBtnText.setText(getResources().getString(R.string.loosen_and_send));
					showRecordingInterface();
					StartRecordTimethread();
				} catch (IOException e) {
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Only a running recording is ended here; if mHandler already stopped it at the
			// maximum length, the state is RECODE_END and the release does nothing.
			if (RECODE_STATE == RECORD_ING) { // 已经开始录音
				recordDownTime = System.currentTimeMillis();
				rlRecordingInterface.clearAnimation();
				rlRecordingInterface.setVisibility(recordingInterfaceNotShow);
				try {
					mr.stop();
					RECODE_STATE = RECODE_END;
					voiceValue = 0.0;
				} catch (IOException e) {
					e.printStackTrace();
					RECODE_STATE = RECORD_NO;
					voiceValue = 0.0;
					tvRecordBtnText.setText(getResources().getString(R.string.hold_press_on_and_say));
					ChatUtil.deleteAudioFile(msgUid, accountId);
					break;
				}

				// Recordings under 1.5 s are dropped together with their file; longer ones are
				// sent with the length rounded up by getDuration.
				if (recordTime < MIX_TIME) {
					showWarnToast();
					tvRecordBtnText.setText(getResources().getString(R.string.hold_press_on_and_say));
					RECODE_STATE = RECORD_NO;
					ChatUtil.deleteAudioFile(msgUid, accountId);
				}
				else {
					tvRecordBtnText.setText(getResources().getString(R.string.hold_press_on_and_say));
		            ChatMsgEntity chat = new ChatMsgEntity(msgUid, accountId, mDid, 
		            		sendTime, sendTime, 3, 
		            		getDuration(recordTime), "", "", 2, 1);
		            sendChatMsg(chat);
				}
			}
			break;
		}
		// Every event is consumed so the record button keeps getting the matching UP or CANCEL
		// after the DOWN.
		return true;
	}

	public void initData() throws InterruptedException {
		// The circle's users are read into a fresh static list, which the adapter is given
		// alongside the message cursor.
		Cursor userCur = HealthControl.getInstance().getUserInfoByImei(mDid);
		mUserInfoArrays = new ArrayList<UserInfo>();
		if (userCur != null) {
		  while (userCur.moveToNext()) {
			  UserInfo userInfo = new UserInfo(userCur);
			  mUserInfoArrays.add(userInfo);
		  }
		  userCur.close();
		}
		// The cursor stays open because the adapter reads from it; onDestroy closes it.
		mCursor = HealthControl.getInstance().getChatMsgs(mDid);
		mAdapter = new ChatMsgAdapter(context, accountId, screenWidth, mCursor);
		HealthDayLog.i(TAG, "mUserInfoArrays======" + mUserInfoArrays.size());
		mAdapter.setmUserInfoArrays(mUserInfoArrays);
		mListView.setAdapter(mAdapter);
		quireFamilyMembers(mDid, accountId);
		quireChatMsg(mDid);
	}

	public static List<ChatMsgEntity> getAudiosList() {
		return mDataArrays;
	}

	/**
	 *	返回值 -1：查询参数数据为null
	 *		  0：查询参数数据条数为0
	 *		  >0：新增的msg数量
	 */
	public static int updateListData(List<ChatMsgEntity> msgsList) {
		// The list is walked from its end and each new entry goes to index 0, so [a, b, c] ends up
		// as a, b, c in front of the older entries; the result is the number of entries that were
		// not already present.
		if (msgsList == null) return -1;
		if (msgsList.size() == 0) return 0;
		Log.w("getmessage", "updateListData()方法的参数：msgsList.size = "+msgsList.size());
		int count = 0;
        for(int i = msgsList.size() - 1; i >= 0 ; i--)  
        {  
        	boolean isExsit = updateListData(msgsList.get(i));
        	if (!isExsit)
        		count++;
        }
        // 第一次取回来的消息不计入新消息数量
        if (isFristGetMsg) {
        	count = 0;
        	isFristGetMsg = false;
    	}
        return count;
	}

	/**
	 * 循环遍历arrays判断是否更新
	 *  @return 如果有重复数据则返回true，否则返回false
	 */
	public static boolean updateListData(ChatMsgEntity chat) {
		Log.w("getmessage", "获取下来的："+chat.getMsgUid());
		if (chat != null && mDataArrays != null) {
			// Each lookup is a linear search by msgUid; a duplicate only takes the new URL and is
			// not added again.
			for (int i = 0; i < mDataArrays.size(); i++) {
				// msgid 重复时只更新，不再添加到mDataArrays
				if (mDataArrays.get(i).getMsgUid().equals(chat.getMsgUid())) {
					mDataArrays.get(i).setMsgUrl(chat.getMsgUrl());
					return true;
				}
			}
			Log.w("getmessage", "添加到mDataArrays中的："+chat.getMsgUid());
			mDataArrays.add(0, chat);
		}
		return false;
	}

	/**
	 * 更新列表中对应消息的msgUid
	 */
	public static boolean updateListMsgId(ChatMsgEntity chat, String newMsgId) {
		Log.w("getmessage", "获取下来的："+chat.getMsgUid());
		if (chat != null && mDataArrays != null) {
			// Only the first entry with the old msgUid gets the new one; false means no entry
			// matched.
			for (int i = 0; i < mDataArrays.size(); i++) {
				if (mDataArrays.get(i).getMsgUid().equals(chat.getMsgUid())) {
					mDataArrays.get(i).setMsgUid(newMsgId);
					return true;
				}
			}
		}
		return false;
	}

	public static void updateListView() {
	}

	private int getDuration(float recordTime) {
		// Rounds up to whole seconds: 3.0 gives 3 and 3.2 gives 4.
		return recordTime == (int) recordTime ? (int) recordTime : (int) recordTime + 1;
	}

	private void showRecordingInterface(){
		rlRecordingInterface.setVisibility(recordingInterfaceShow);
		// The recording panel fades in over 1500 ms while the ring starts turning.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1500);
		rlRecordingInterface.setAnimation(animation);
		SetRecordRotateRound();
	}
	
	private void SetRecordRotateRound(){
		// The angle goes from 450 down to 90 degrees, one full turn about the image's centre every
		// 2000 ms, repeated at even speed until the animation is cleared.
		RotateAnimation rotateAnimation = new RotateAnimation(450, 90,  
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		ivRecordRotateRound.startAnimation(rotateAnimation);

	}
	
	void showWarnToast(){
		// The 3000 passed here is replaced by LENGTH_LONG through setDuration below.
		Toast toast = Toast.makeText(this, R.string.timeshort, 3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setMargin(0, 0);
		
		toast.show();
	}

	private Runnable ImgThread = new Runnable() {
		@Override
		public void run() {
			recordTime = 0;
			// Once recordTime reaches MAX_TIME, the loop keeps posting MSG_RECORD_OUT_MAXTIME
			// until mHandler moves the state away from RECORD_ING.
			while (RECODE_STATE == RECORD_ING) {
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					mHandler.sendEmptyMessage(MSG_RECORD_OUT_MAXTIME);
				} else {
					try {
						Thread.sleep(200);
						recordTime += 0.2;
						// The amplitude is read only while still recording, since the UI thread
						// may have stopped mr during the sleep.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mr.getAmplitude();
							mHandler.sendEmptyMessage(MSG_RECORDING);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Created on the UI thread, so its messages run there and can touch the views that the
	 * recording thread cannot.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD_OUT_MAXTIME:
				// Same steps as releasing the button: at the 20 s limit the recording is stopped
				// and sent with a length of 20.
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_END;
					rlRecordingInterface.setVisibility(recordingInterfaceNotShow);
					try {
						mr.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (recordTime < MIX_TIME) {
						showWarnToast();
						tvRecordBtnText.setText(getResources().getString(R.string.hold_press_on_and_say));
						RECODE_STATE = RECORD_NO;
						ChatUtil.deleteAudioFile(msgUid, accountId);
					}
					else {
						tvRecordBtnText.setText(getResources().getString(R.string.hold_press_on_and_say));
			            ChatMsgEntity chat = new ChatMsgEntity(msgUid, accountId, mDid, 
			            		sendTime, sendTime, 3, 
			            		getDuration(recordTime), "", "", 2, 1);
			            sendChatMsg(chat);
					}
				}
				break;
			case MSG_CHATMSG_UPDATE:
				mListView.setSelection(mAdapter.getCount()-1);
				break;
			case MSG_MQTT_NEW_MSG:
				quireChatMsg(mDid);
				break;
			}
		}
	};

	/**
	 * Debounced: each change cancels the pending scroll and schedules a new one 300 ms later, so a
	 * burst of changes scrolls only once.
	 */
	private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			//跟新聊天界面
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300);
		}
	};

	public void registObserver() {
		// Passing true also reports changes to URIs below the chat-message URI.
		getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI, true, mChatMsgObserver);
	}
	
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mChatMsgObserver);
	}
	
	/**
	 * 隐藏输入法
	 */
	public void hideIme() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	

	/**
	 * 接收新消息的广播
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			if ("com.fenvitix.se.MSGRECVD".equals(i.getAction())) {
				
			}
		}
	}
	
	/**
	 * The message is first stored through HealthControl, then passed to HealthDayService with an
	 * empty second argument.
	 */
	private void sendChatMsg(final ChatMsgEntity mChatMsg) {
		HealthControl.getInstance().addChatMsg(mChatMsg);
		HealthDayService.getInstance().sendChatMsg(mChatMsg, "");
	}
	
	private void handleSendResult(ChatMsgEntity mChatMsg, String json) {
		
	}
	
	private void quireChatMsg(final int did) {
		Cursor tmpCur = HealthControl.getInstance().getChatMsgs(did);
		ChatMsgEntity cme = null;
		if (tmpCur != null) {
			// The last row of getChatMsgs is taken as the latest stored message, and its save date
			// sets where the request starts.
			if (tmpCur.moveToLast()) {
				cme = new ChatMsgEntity(tmpCur);
			}
			tmpCur.close();
		}
		try {
			JSONObject jRequest = new JSONObject();
			jRequest.put("did", did);
			if (cme != null) {
				// The save date is in milliseconds and st in seconds: 90500 ms gives 90.
				jRequest.put("st", cme.getSaveDate() / 1000);
			} else {
				Calendar cal = Calendar.getInstance();
				// With nothing stored yet, the request reaches back seven days from now.
				cal.add(Calendar.DAY_OF_MONTH, -7);
				jRequest.put("st", cal.getTimeInMillis() / 1000);
			}
			jRequest.put("et", "");
			jRequest.put("e", 500);
			jRequest.put("s", "");
			jRequest.put("c", "");
			PushService pushService = PushService.getInstance();
			// The request is sent only when a PushService instance exists; otherwise nothing is
			// requested.
			if (pushService != null) {
				pushService.sendMsg(201, jRequest);
			}
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "=quireChatMsg=" + e.toString());
		}
	}
	
	private void handleQuireMsgResult(String imei, String json) {
		
	}

	private void quireFamilyMembers(final int did, final String username) {
	
	}
	
	private void handleFamilyMembers(String imei, String json) {
		
	}
	
	protected String ChangeAudioFileToString(String audioFileName, boolean isComMsg, String userId) throws IOException {
		File audioFile = new File(ChatUtil.getAudioAbsolutePath(audioFileName, userId));
		FileInputStream filein = new FileInputStream(audioFile);
		// The buffer is as large as the file, so the whole audio is read at once and returned
		// Base64-encoded with Base64.DEFAULT.
		byte[] buffer = new byte[(int) audioFile.length()];
		filein.read(buffer);
		filein.close();
		String audioStr = Base64.encodeToString(buffer, Base64.DEFAULT);
		return audioStr;
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		// The menu always fills the sliding menu's frame.
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(int id) {
		// The layout is inflated and routed to the same setMenu path as a view.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** The sliding menu has one menu only, so this shows that one. */
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	/** The action bar stays above both the chat and the menu; there is nothing to switch. */
	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	/**
	 * The audio file is moved to the path that belongs to newMsgId for the same user; when no file
	 * exists nothing happens.
	 */
	protected void reNameAudioFile(ChatMsgEntity mChatMsg, String newMsgId) {
		String path = ChatUtil.getAudioAbsolutePath(mChatMsg.getMsgUid(), mChatMsg.getUserUid());
		String newPath = ChatUtil.getAudioAbsolutePath(newMsgId, mChatMsg.getUserUid());
		File audioFile = new File(path);
		if (audioFile.exists()) {
			audioFile.renameTo(new File(newPath));
		}
	}

}
