/*
 * Runs as a long-lived background service that keeps the current device member and its settings in
 * static fields. It pulls paged health records from the app server into the local database, fills
 * in addresses for stored locations, downloads head images, ad images and an update APK, and
 * uploads chat photos. Most work goes through the single main-thread mHandler: a public method
 * posts a message, the handler calls a worker method, and that method's asynchronous HTTP or
 * geocoder callback posts the next message. This forms self-repeating loops that end when a queue
 * or query comes up empty, with shared progress kept in fields such as mSyncAction, mLocationId
 * and mAddress. Receivers and content observers registered in onCreate feed the handler from
 * alarms, MQTT broadcasts, connectivity changes and database edits. onDestroy removes them and
 * ends the process a second later.
 */
package com.fenvitix.guardenvoy.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.fenvitix.guardenvoy.EarlyOrderDetails;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.bean.DataBg;
import com.fenvitix.guardenvoy.bean.DataBp;
import com.fenvitix.guardenvoy.bean.DataHr;
import com.fenvitix.guardenvoy.bean.DataPe;
import com.fenvitix.guardenvoy.bean.DataPos;
import com.fenvitix.guardenvoy.bean.DataSl;
import com.fenvitix.guardenvoy.bean.DataTe;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.model.AdLogo;
import com.fenvitix.guardenvoy.watch.Alarm;
import com.fenvitix.guardenvoy.watch.Alarms;
import com.fenvitix.guardenvoy.watch.Todo;
import com.fenvitix.mqttpush.MQTTService;
import com.fenvitix.push.PushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务，负责与服务器通讯，同步数据及网络状态的监控
 */
public class HealthDayService extends Service {
	private static final String TAG = "HealthDayService";
	/**
	 * Handled before the account check in mHandler, so it ends the process through System.exit
	 * even when no user is logged in; onDestroy posts it one second after teardown.
	 */
	public static final int MSG_LOGOUT = 100;
	public static final int MSG_MQTT_UPDATE = 13;
	public static final int MSG_USER_HEAD_IMG_SYNC = 12;
	public static final int MSG_WSETTINGS_UPDATE = 14;
	public static final int MSG_CHECK_USER_APPID = 15;
	public static final int MSG_MEMBER_INFO_UPDATE = 16;
	public static final int MSG_DOWNLOAD_ADLOGO = 17;
	public static final int MSG_DAILY_REPORT_QUIRY_DOWN = 19;
	public static final int MSG_COMPUTE_HR_AVR = 20;
	public static final int MSG_COMPUTE_HR_AVR_DONE = 21;
	public static final int MSG_MQTT_NEW_MSG = 22;
	public static final int MSG_ASK_SEND_MSG_PHOTO = 23;
	/**
	 * Messages 1 to 4 drive the address loop: 1 picks the next location row, 2 resolves it, 3
	 * stores a resolved address and 4 stores coordinates found from cell data.
	 */
	private static final int MSG_QUERY_ADDRESS = 1;
	private static final int MSG_SEARCH_ADDRESS = 2;
	private static final int MSG_SEARCH_ADDRESS_RESULT = 3;
	private static final int MSG_SEARCH_LATLOC_RESULT = 4;
	private static final int MSG_SEARCH_LATLOC_RESULT_NULL_RETRY = 5;
	/**
	 * Messages 6, 7, 8 and 10 form the record sync chain: 6 turns mSyncAction into a WebSyncParam,
	 * 7 requests one page, 8 ends a type and picks the next, and 10 clears mSyncAction so a new
	 * request is accepted.
	 */
	private static final int MSG_SEND_SYNC_ACTION = 6;
	public static final int MSG_WEB_SYNC_DATA = 7;
	public static final int MSG_WEB_SYNC_DATA_DONE = 8;
	public static final int MSG_CLEAR_SYNC_ACTION = 10;
	/**
	 * Base delay in milliseconds; mqttMsgUpdate waits twice this, 2000 ms, before posting
	 * MSG_MQTT_UPDATE.
	 */
	private static final int SENDMSG_DELAYED_MSEC = 1000;
	/**
	 * Pause in milliseconds before each MSG_QUERY_ADDRESS, both after a connection comes up and
	 * between one stored address and the next, so lookups run at most about one every three
	 * seconds.
	 */
	private static final int SENDMSG_DELAYED_TIMES = 3000;
	private static final int SENDMSG_DELAYED_TIMES_COMMIT = 180000;
	private static final int RETRY_LOCATE_TIMES = 5;
	/**
	 * Also the page-size test: a reply with fewer rows than this ends the current type, while a
	 * full page of 1000 leads to another request from the moved bound.
	 */
	private static final int ONCE_SYNC_SIZE = 1000;  // 每次同步数据个数
	public static final int NOTIFICATION_ONGOING = 0x01;
	public static final int NOTIFICATION_UPDATE = 0x02;
	/**
	 * Mutable and shared by all chat notifications; notifyUserToActivityMsg advances it before
	 * each post and wraps after 149006 back to 149000, so seven ids rotate and the eighth post
	 * replaces the first one.
	 */
	public static int NOTIFICATION_CHAT_MSG_ID = 149000;
	private static boolean DEBUG = true;
	/**
	 * Set in onCreate and read by getInstance; it stays null until the system has created the
	 * service, because startService only schedules that creation.
	 */
	private static HealthDayService sInstance = null;
	/**
	 * Taken from the application object when the class is first loaded, so HealthDayApplication
	 * must already hold its instance by then; ERROR_ADDRESS below reads its resources at that same
	 * moment.
	 */
	private static final Context sContext = HealthDayApplication.getInstance();
	
	private static List<String> mDeviceIdList = new ArrayList<String>(20);
	private static List<String> mWeeklyDeviceList = new ArrayList<String>(10);
	private static List<String> mTodoList = new ArrayList<String>(20);
	/**
	 * Queue of relative image paths consumed from index 0 by downloadHeadImage, one entry per
	 * MSG_USER_HEAD_IMG_SYNC round.
	 */
	private static List<String> mHeadImgUri = new ArrayList<String>(20); //头像图片列表
	private static List<Todo> mTodo = new ArrayList<Todo>(20); 
	/**
	 * Ad images still to fetch: refilled by checkAdPic with entries that have a new number, and
	 * drained from index 0 by downloadAdLogoImage, one per MSG_DOWNLOAD_ADLOGO.
	 */
	private static List<AdLogo> mAdLogoList = new ArrayList<AdLogo>(5); 
	private static List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>(1);
	
	/**
	 * Public and static so other classes read it directly; updateCurrentUser, switchMember and
	 * switchDev replace it and persist its did through Util.setCurrentUserDid.
	 */
	public static MemberBean mCurrentUser = null; //当前设备
	/**
	 * Settings row for the did of mCurrentUser, reloaded by updateCurrentWSettings; null while
	 * there is no user or no stored row.
	 */
	public static WSettings mCurrentSettings = null; //当前设备设置
	
	/**
	 * Row id of the location being resolved; set from the MSG_SEARCH_ADDRESS data and read by
	 * updateSearchResult, so only one lookup may be in flight at a time.
	 */
	private long mLocationId; //定位ID
	/**
	 * Created in registMKSearch during onCreate and destroyed in unRegistMKSearch; searchAddress
	 * needs it to be non-null.
	 */
	GeoCoder mSearch = null; //百度搜索
	/**
	 * Tracks the address loop step: QUERYING while a row is picked, SEARCHING during a lookup,
	 * SEARCHED once a result is handled, and NONE again after a failed reverse geocode.
	 */
	private State mState = State.NONE; //当前定位状态
	ConnectionChangeReceiver mConnectionChangeReceiver = null; //网络状态
	TimerSyncReceiver mTimerSyncReceiver; //定时同步
	/**
	 * Loaded once from string resources when the class loads; written into a location row in place
	 * of a real address whenever a lookup gives no usable result.
	 */
	private static String ERROR_ADDRESS = sContext.getResources().getString(R.string.sport_location_address_invalid); //错误定义地址字符
	
	private enum State {
		NONE, QUERYING, SEARCHING, SEARCHED
	};
	
	/**
	 * Parses the stored locate time, which must be hour:minute with two integers or split and
	 * parseInt throw; with nothing stored it uses 7:30 and the day mask 127, the seven low bits
	 * all set, and returns what Alarms.getNextUserDefined computes from them.
	 */
	public long getUserDefinedLocateTime() {
		String timer = Util.getPrefKeyValue("user_defined_timer_locate", "7:30");
		String[] time = timer.split(":");
		int mHour = Integer.parseInt(time[0]);
		int mMinutes = Integer.parseInt(time[1]);
		int mDaysOfWeekCode = Util.getPrefKeyValue("user_defined_repeat_locate", 127);
		Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(mDaysOfWeekCode);
		return Alarms.getNextUserDefined(mHour, mMinutes, mDaysOfWeek);
	}
	
	/**
	 * Same steps as getUserDefinedLocateTime but from the sensor preferences; a stored value of
	 * 21:05 gives hour 21 and minute 5.
	 */
	public long getUserDefinedDetectTime() {
		String timer = Util.getPrefKeyValue("user_defined_timer_sensor", "7:30");
		String[] time = timer.split(":");
		int mHour = Integer.parseInt(time[0]);
		int mMinutes = Integer.parseInt(time[1]);
		int mDaysOfWeekCode = Util.getPrefKeyValue("user_defined_repeat_sensor", 127);
		Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(mDaysOfWeekCode);
		return Alarms.getNextUserDefined(mHour, mMinutes, mDaysOfWeek);
	}
	
	/**
	 * Arms a one-shot RTC alarm for 10:00 on the first day of the current week, or a week later
	 * once that has passed; TimerSyncReceiver calls this again when the alarm fires, which keeps
	 * the weekly chain going.
	 */
	public void setWeeklyReportTimer() {
		HealthDayLog.i(TAG, "call setWeeklyReportTimer");
		Intent it = new Intent();
		it.setAction("Weekly_report_timer");
		AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 is shared with the daily timer, but the different action makes the two
		// PendingIntents distinct, so cancelling one leaves the other armed.
		PendingIntent operation = PendingIntent.getBroadcast(sContext, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(operation);

		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK counts from 1, so adding 1 - dayOfWeek lands on day 1 of the same week: on
		// day 4 it adds -3, and on day 1 it adds 0.
		cal.add(Calendar.DATE, 1 - dayOfWeek); // 本周第一天
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long triggerTime = cal.getTimeInMillis();
		// Example: run on day 4 at 15:00, the 10:00 on day 1 already lies behind, so 7 days are
		// added and the alarm lands on day 1 of next week at 10:00.
		if (currentTime > triggerTime) {
			cal.add(Calendar.DATE, 7); // 下一周
			triggerTime = cal.getTimeInMillis();
		}
		
		HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime) + ", WeeklyReport triggerTime==" + new Date(triggerTime));
		alarmMgr.set(AlarmManager.RTC, triggerTime, operation);
	}
	
	/**
	 * Arms a one-shot RTC alarm for 21:00 today, or tomorrow once that has passed; like the weekly
	 * timer it is re-armed from TimerSyncReceiver each time it fires.
	 */
	public void setDailyReportTimer() {
		HealthDayLog.i(TAG, "call setDailyReportTimer");
		Intent it = new Intent();
		it.setAction("Daily_report_timer");
		AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(sContext, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(operation);

		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 21);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long triggerTime = cal.getTimeInMillis();
		// Example: at 21:30 the 21:00 trigger is already behind, so one day is added; at 20:59 the
		// alarm stays on today.
		if (currentTime > triggerTime) {
			cal.add(Calendar.DATE, 1); // 下一天
			triggerTime = cal.getTimeInMillis();
		}
		
		HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime) + ", DailyReport triggerTime==" + new Date(triggerTime));
		alarmMgr.set(AlarmManager.RTC, triggerTime, operation);
	}
	
	/**
	 * Receives the two report alarms and MQTT message broadcasts on the main thread and hands the
	 * MQTT work to mHandler instead of doing it here.
	 */
	class TimerSyncReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			HealthDayLog.i(TAG, "TimerSyncReceiver===" + intent);
			String action = intent.getAction();
			// Each alarm fires once, so re-arming here is what makes the next daily or weekly
			// alarm happen.
			if ("Daily_report_timer".equals(action)) {
				setDailyReportTimer();
			} else if ("Weekly_report_timer".equals(action)) {
				setWeeklyReportTimer();
			}else if("com.fenvitix.se.MSGRECVD".equals(intent.getAction())){
				String mqttTopic = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC");
				String mqttId = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID");
				String mqttType = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE");
				String mqttMsg = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY");
				HealthDayLog.i(TAG, "TimerSyncReceiver=mqttTopic=" + mqttTopic + ", mqttId=" + mqttId + ", mqttType=" + mqttType + ", mqttMsg=" + mqttMsg);
				// Only AUDIO_NEW messages lead anywhere; their body is passed on under the key
				// imei and handled 800 ms later as MSG_MQTT_NEW_MSG, the same path and delay as
				// requireUpdateChatMsg.
				if (mqttType != null && "AUDIO_NEW".equals(mqttType)) {
					HealthDayLog.i(TAG, "PM_CHAT_MSG_NEW");
					Message msg = mHandler.obtainMessage(MSG_MQTT_NEW_MSG);
					Bundle bundle = new Bundle();
					bundle.putString("imei", mqttMsg);
			    	msg.setData(bundle);
					mHandler.sendMessageDelayed(msg, 800);
				}
			}
		}
	}
	
	/**
	 * Called once from onCreate; each registration here has a matching removal in
	 * unRegisterService.
	 */
	private void registerService() {
		//定时同步
		mTimerSyncReceiver = new TimerSyncReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Daily_report_timer");
		filter.addAction("Weekly_report_timer");
		filter.addAction("com.fenvitix.se.MSGRECVD");
		registerReceiver(mTimerSyncReceiver, filter);
		//网络监听
		registerConnectService();
		//数据监听
		getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
		getContentResolver().registerContentObserver(HealthSettings.Settings.CONTENT_URI, true, mWSettingsObserver);
	}
	
	private void unRegisterService() {
		unregisterReceiver(mTimerSyncReceiver);
		unRegisterConnectService();
		getContentResolver().unregisterContentObserver(mMemberObserver);
		getContentResolver().unregisterContentObserver(mWSettingsObserver);
	}
	
	private void registerConnectService() {
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionChangeReceiver, mFilter);
	}
	
	private void unRegisterConnectService() {
		// The null check covers the case where registerConnectService never ran.
		if (mConnectionChangeReceiver != null)
			unregisterReceiver(mConnectionChangeReceiver);
	}
	
	public HealthDayService() {
		if (DEBUG)
			HealthDayLog.i(TAG, "HealthDayService(), HealthDayService in construction!");
	}
	
	/**
	 * Starts the service when no instance exists but returns sInstance at once; onCreate runs
	 * later on the main thread, so the first call gets null and callers must check the result.
	 */
	public static HealthDayService getInstance() {
		if (sInstance == null) {
			if (DEBUG)
				HealthDayLog.i(TAG, "getInstance(), HealthDay service is null.");
			startHealthDayService();
		}
		return sInstance;
	}
	
	private static void startHealthDayService() {
		if (DEBUG)
			HealthDayLog.i(TAG, "startHealthDayService()");
		Intent startServiceIntent = new Intent(sContext, HealthDayService.class);
		sContext.startService(startServiceIntent);
	}
	
	/**
	 * Publishes sInstance first so later steps and callbacks can reach it, then creates the
	 * geocoder before the receivers that can start address lookups, loads the current user and
	 * settings, arms both report alarms and starts MQTTService.
	 */
	@Override
	public void onCreate() {
		if (DEBUG)
			HealthDayLog.i(TAG, "Service onCreate");
		super.onCreate();
		sInstance = this;
		mState = State.NONE;
		registMKSearch();
		registerService();
		updateCurrentUser();
		setDailyReportTimer();
		setWeeklyReportTimer();
		// Clears the download flag so downloadNewApk on this instance starts a fresh download
		// instead of only re-showing a dialog.
		isDownloadingApk = false;
		startService(new Intent(this, MQTTService.class));
	}
	
	/**
	 * Stops MQTTService, releases the geocoder and every listener, then posts MSG_LOGOUT so the
	 * whole process exits about one second later.
	 */
	@Override
	public void onDestroy() {
		if (DEBUG)
			HealthDayLog.i(TAG, "--->onDestroy() Service onDestroy");
		super.onDestroy();
		stopService(new Intent(this, MQTTService.class));
		unRegistMKSearch();
		unRegisterService();
		// mHandler still runs after super.onDestroy because it belongs to the main looper, not to
		// the service lifecycle.
		mHandler.sendEmptyMessageDelayed(MSG_LOGOUT, 1000);
	}
	
		/**
		* 判断子进程是否存活，并结束本应用多余的守护进程
		* @param context   上下文
		* @param mpid      子进程id
		* @return 找到 mpid 对应的进程时返回 true
		*/
		public static boolean checkChildProcess(Context context, String mpid)
		{
	    		boolean resflag=false;//结果状态 true 子进程活着  false 子进程已关闭
	            // Own pid, compared below with each row's parent pid column.
	            int mypid = android.os.Process.myPid();
	            Log.i("OnAppUninstall", "mypid-->"+mypid+"");
	            BufferedReader reader = null;
	            // Start time kept only for the spendtime log at the end.
	            long starttime = System.currentTimeMillis();
	            List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
	            try
	            {
		            // Reads the process table from the ps command; rows are split on runs of
		            // spaces, and the code relies on the pid being the second field, the parent
		            // pid the third and the process name the ninth.
		            Process p = Runtime.getRuntime().exec("ps");
	                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	                boolean flag=false;
	                String line = null;
	                while ((line = reader.readLine()) != null)
	                {
	    	                // flag is false only while the first line is read, which skips the
	    	                // header row.
	    	                if(flag){
		    	               	line = line.replaceAll(" +", " ");
		                    	String[] temp = line.split(" ");
		                        System.out.println(context.getPackageName());
		                        System.out.println(temp[8]);
		                            // A row counts when its name equals this app's package and its
		                            // parent is either this process or pid 1.
		                            if(temp[8].trim().equals(context.getPackageName().trim())&&(temp[2].trim().equals(mypid+"")||temp[2].trim().equals("1"))){
		                            	Log.i("OnAppUninstall", "get it");
		                            	 Map<String, String> map = new HashMap<String, String>();
		                                     map.put("pid", temp[1]); 
		                                     map.put("pname", temp[8]); 
		                                 listdata.add(map);
		                            }
	    	                }
	                        	flag=true;
	                }
	            } catch (Exception e)
	            {
	                // A failure while running or reading ps leaves listdata with the rows matched
	                // so far, and those are still checked below.
	                e.printStackTrace();
	            } finally
	            {
	                if (reader != null)
	                {
	                    try
	                    {
	                        reader.close();
	                    } catch (Exception e)
	                    {
	                        e.printStackTrace();
	                    }
	                }
	            }
	                long endtime = System.currentTimeMillis();
	                long spendtime=endtime-starttime;
	                // Each matched row other than mpid is killed; the result is true only if a
	                // matched row's pid equals mpid exactly, with no trimming on that comparison.
	                for(int i =0;i<listdata.size();i++)
	                {
	                	if(listdata.get(i).get("pid").equals(mpid)){
	                		resflag=true;
	                	}else{
	                		Log.w("OnAppUninstall", "捕获到多余守护进\ufffd?->"+listdata.get(i).get("pid")+" "+listdata.get(i).get("pname"));
	                		try{
	                			// killProcess takes an int, so the pid text is trimmed and parsed
	                			// first; a parse failure is only logged.
	                			android.os.Process.killProcess(Integer.valueOf(listdata.get(i).get("pid").trim()));
	                		}catch(Exception killpro){
	                			killpro.printStackTrace();
	                		}
	                	}
	                	Log.i("OnAppUninstall", listdata.get(i).get("pid")+" "+listdata.get(i).get("pname"));
	                }
	                Log.i("OnAppUninstall", "spendtime-->"+spendtime);
	           return resflag;
		}
	
	@Override
	public void onRebind(Intent intent) {
		//此处二次绑定
		super.onRebind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (DEBUG)
			HealthDayLog.i(TAG, "Service onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public void onLowMemory() {
		if (DEBUG)
			HealthDayLog.i(TAG, "onLowMemory()");
		super.onLowMemory();
	}
	
	@Override
	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onStartCommand()");
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onTaskRemoved()");
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onTrimMemory(int level) {
		if (DEBUG)
			HealthDayLog.i(TAG, "onTrimMemory()");
		super.onTrimMemory(level);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		//断开绑定
		return super.onUnbind(intent);
	}
	
	/**
	 * Binding is not offered; clients reach the running service through getInstance instead.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Scans running app processes and returns true as soon as one whose process name equals
	 * packageName has foreground importance; an empty list gives false.
	 */
	public boolean isTopActivity(String packageName) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if (appProcessInfos.size() == 0) {
			return flag;
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			HealthDayLog.i(TAG, Integer.toString(appProcessInfo.importance));
			HealthDayLog.i(TAG, appProcessInfo.processName);
			if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.processName.equals(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the service, the
	 * main thread, and each case below runs there in posting order.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int whatMsg = msg.what;
			// Checked before the account guard so shutdown does not depend on a login; System.exit
			// does not return.
			if (whatMsg == MSG_LOGOUT) {
				System.exit(0);
			}
			
			// With no stored userid every other message is dropped, including sync, address and
			// chat messages, so those loops stop until something posts again after a login.
			String accountId = Util.getPrefKeyValue("userid", null);
			if (accountId == null || accountId.equals("")) {
				return;
			}
			switch (whatMsg) {
			case MSG_QUERY_ADDRESS:
				mState = State.QUERYING;
				queryToSearch();
				break;
			case MSG_SEARCH_ADDRESS:
				mState = State.SEARCHING;
				// The bundle comes from queryToSearch, which supplies -999 for a missing latitude
				// or longitude.
				mLocationId = msg.getData().getLong("mLocationId");
				String lbsInfo = msg.getData().getString("lbsInfo");
				String multilbs = msg.getData().getString("multilbs");
				double lat = msg.getData().getDouble("lat");
				double loc = msg.getData().getDouble("loc");
				// -999 in both lat and loc is the marker for "no coordinates", which sends the
				// lookup to cell data. Real coordinates go to reverse geocoding. A position with
				// neither, or with only one of the two set, is marked with ERROR_ADDRESS so that
				// the next query moves on to the following row.
				if (lat == -999 && loc == -999 && (lbsInfo.length() > 0 || multilbs.length() > 0)) { //基站信息定位
					lbsQuery(mLocationId, lbsInfo, multilbs);
				} else if (lat != -999 &&  loc != -999){
					searchAddress(lat, loc);
				} else {
					mAddress = ERROR_ADDRESS;
					sendEmptyMessage(MSG_SEARCH_ADDRESS_RESULT);
				}
				break;
			case MSG_SEARCH_ADDRESS_RESULT://地址解析
				mState = State.SEARCHED;
				updateSearchResult();
				break;
			// Cell-data lookups finish here with coordinates rather than an address;
			// updateLatLocResult stores them and schedules the next query.
			case MSG_SEARCH_LATLOC_RESULT://无经纬度解析
				mState = State.SEARCHED;
				updateLatLocResult(msg.getData().getLong("mId"), msg.getData().getDouble("lat"), msg.getData().getDouble("loc"));
				break;
			case MSG_USER_HEAD_IMG_SYNC://同步头像
				downloadHeadImage();
				break;
			case MSG_MQTT_UPDATE: //MQTT
				String target = msg.getData().getString("target");
				String message = msg.getData().getString("message");
				mqttMsgQuery(target, message);
				break;
			case MSG_WSETTINGS_UPDATE: //同步设置
				int did = msg.getData().getInt("DEV_DID");
				queryWebSettings(did);
				break;
			case MSG_CHECK_USER_APPID: //是否多设备登录
				if (DEBUG)
					HealthDayLog.i(TAG, "get MSG MSG_CHECK_USER_APPID");
				// Sends the stored account id with this install's app id; onConnectionChange posts
				// this 8 s after the network comes back.
				checkuserappid(accountId);
				break;
			case MSG_MEMBER_INFO_UPDATE: //设备用户信息
				String deviceid = msg.getData().getString("DEVICEID");
				queryMemberInfo(deviceid);
				break;
			case MSG_DOWNLOAD_ADLOGO://下载广告Logo
				downloadAdLogoImage();
				break;
			case MSG_MQTT_NEW_MSG://有新的留言
				// imei carries the MQTT message body, or the value given to requireUpdateChatMsg.
				String mImei = msg.getData().getString("imei");
				quireChatMsg(mImei);
				break;
			case MSG_ASK_SEND_MSG_PHOTO://上传留言图片
				// Upload loop step: the did and the earliest send time select which pending photo
				// message goes next.
				int myDid = msg.getData().getInt("DEV_DID");
				long mydatetime = msg.getData().getLong("datetime");
				uploadMsgPhoto(myDid,mydatetime);
				break;
			case MSG_SEND_SYNC_ACTION:
				// Turns the pending mSyncAction into the first WebSyncParam; does nothing if it
				// was cleared in the meantime.
				sendAction();
				break;
			case MSG_WEB_SYNC_DATA:
				// One WebSyncParam object travels through the whole chain as msg.obj, and the page
				// handlers change its bounds and total in place.
				WebSyncParam mWebSyncParam = (WebSyncParam)msg.obj;
				if (mWebSyncParam == null) {
					sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
					break;
				}
				// Progress toast for user syncs: it shows when the running total is a non-zero
				// multiple of 1000, e.g. after full pages at 1000 and 2000, but not after a short
				// last page such as 1000 + 37 = 1037.
				if (mWebSyncParam.total>0 && mWebSyncParam.total%ONCE_SYNC_SIZE == 0 && !mWebSyncParam.auto) {
					String syncNetData = sContext.getString(R.string.health_sync_network_num_tip_txt);
					Toast.makeText(sContext, String.format(syncNetData, mWebSyncParam.total), Toast.LENGTH_SHORT).show();
				}
				// startTime 0 marks a fresh type, from sendAction or after MSG_WEB_SYNC_DATA_DONE
				// resets it, so the range comes from the local table; later pages keep the bounds
				// the page handlers moved.
				if (mWebSyncParam.startTime == 0) { //新同步，重置数据传输参数
					long[] timeStartEnd = syncDateTimeRequest(mWebSyncParam.did, mWebSyncParam.type, mWebSyncParam.syncType);
					mWebSyncParam.startTime = timeStartEnd[0];
					mWebSyncParam.endTime = timeStartEnd[1];
				}
				HealthDayLog.i(TAG, "handle message=" + "starttime==" + Util.formatDateTime(mWebSyncParam.startTime, "yyyy-MM-dd HH:mm:ss")
						+ "endtime=" + Util.formatDateTime(mWebSyncParam.endTime, "yyyy-MM-dd HH:mm:ss"));
				webSyncRequest(mWebSyncParam);
				break;
			case MSG_WEB_SYNC_DATA_DONE:
				// Reached after a short page, an empty or missing list, or a missing body for the
				// current type.
				WebSyncParam mWsp = (WebSyncParam)msg.obj;
				if (mWsp != null) {
					HealthDayLog.i("sync done ",mWsp.toString());
					// Background syncs run without toasts; user syncs get a summary naming the
					// member, the data kind and the row count.
					if (!mWsp.auto) {
						showSyncDoneToast(mWsp.name, mWsp.type, mWsp.total);
					}
					// A single-type request ends here; only syncAll, set for action 99, goes on to
					// the other types.
					if (!mWsp.syncAll) {
						sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
						break;
					}
					// Reset so the next type gets its own range from syncDateTimeRequest and its
					// own row count.
					mWsp.startTime = 0;
					mWsp.total=0;
					// Fixed order of a full sync, which sendAction starts at type 4: 4, 7, 5, 6,
					// 2, 3, 1, then the action is cleared; in syncDateTimeRequest these read the
					// Heartbeat, StepCount, Locations, Sleep, Bloodp, BloodGlucose and Temperature
					// tables.
					if (mWsp.type == 4) {
						mWsp.type = 7;
						sendSyncNextMsg(mWsp);
					} else if (mWsp.type == 7) {
						mWsp.type = 5;
						sendSyncNextMsg(mWsp);
					} else if (mWsp.type == 5) {
						mWsp.type = 6;
						sendSyncNextMsg(mWsp);
					} else if (mWsp.type == 6) {
						mWsp.type = 2;
						sendSyncNextMsg(mWsp);
					} else if (mWsp.type == 2) {
						mWsp.type = 3;
						sendSyncNextMsg(mWsp);
					} else  if (mWsp.type == 3){
						mWsp.type = 1;
						sendSyncNextMsg(mWsp);
					} else if (mWsp.type == 1) {
						sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
					}
				} else {
					sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
				}
				break;
			case MSG_CLEAR_SYNC_ACTION:
				// Clearing mSyncAction lets addActionRequest accept the next request before its 25
				// s timeout.
				mSyncAction = null;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Its Handler is made during construction, so onChange runs on the main thread; any change
	 * under the Members URI rebuilds mCurrentUser, its settings and both broadcasts.
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateCurrentUser();
		}
	};
	
	/**
	 * Same pattern for the Settings URI: reloads mCurrentSettings and broadcasts
	 * HEALTH_CURRENT_WSETTINGS_ACTION.
	 */
	private final ContentObserver mWSettingsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateCurrentWSettings();
		}
	};
	
	/**
	 * Picks the label for the type code with the same mapping as syncDateTimeRequest; an unknown
	 * code leaves the label empty and the toast still shows.
	 */
	private void showSyncDoneToast(String name, int type, int total) {
		String syncData = "";
		if (4 == type) {
			String syncHrData = sContext.getString(R.string.health_heart_rate_item_txt);
			syncData = syncHrData;
		} else if (1 == type) {
			String syncTeData = sContext.getString(R.string.health_temperature_item_txt);
			syncData = syncTeData;
		} else if (3 == type) {
			String syncBgData = sContext.getString(R.string.health_bloodg_item_txt);
			syncData = syncBgData;
		} else if (7 == type) {
			String syncPeData = sContext.getString(R.string.sport_step_count_item_txt);
			syncData = syncPeData;
		} else if (5 == type) {
			String syncPosData = sContext.getString(R.string.sport_location_btn_text_send);
			syncData = syncPosData;
		} else if (6 == type) {
			String syncSleepData = sContext.getString(R.string.health_sleep_item_txt);
			syncData = syncSleepData;
		} else if (2 == type) {
			String syncBloodpData = sContext.getString(R.string.health_bloodp_item_txt);
			syncData = syncBloodpData;
		}
		
		String syncDataTip = sContext.getString(R.string.health_sync_many_data_tip_txt);
		// The format string receives the row count, the member name and the label in that order,
		// e.g. 1037, the member's name and the label of type 4.
		Toast.makeText(this, String.format(syncDataTip, total, name,syncData) + "", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * State of one sync run, shared by reference between mHandler and the page handlers: type
	 * names the table, startTime and endTime bound the next request in milliseconds, total counts
	 * rows stored for the current type, and syncAll carries the chain across types.
	 */
	class WebSyncParam {
		public String name;
		public int did;
		public int type;
		public long startTime;
		public long endTime;
		/**
		 * 0 pulls newer rows by moving startTime forward; 1 or 2 pull older rows by moving endTime
		 * back, see isSyncEarlier and syncDateTimeRequest.
		 */
		public int syncType;
		public boolean syncAll;
		public int total;
		/**
		 * Set for background syncs; it suppresses the chain's toasts, failure toasts included.
		 */
		public boolean auto;
		public WebSyncParam(String name, int did, int type, long startTime, long endTime, int syncType
				, boolean syncAll, int total, boolean auto) {
			super();
			this.name = name;
			this.did = did;
			this.type = type;
			this.startTime = startTime;
			this.endTime = endTime;
			this.syncType =syncType;
			this.syncAll = syncAll;
			this.total = total;
			this.auto = auto;
		}
		
		/**
		 * When true, webSyncRequest sends c and d as 0 and the page handlers lower endTime to the
		 * last row's savetime; when false they send 1 and raise startTime instead.
		 */
		public boolean isSyncEarlier() {
			return syncType != 0;
		}

		@Override
		public String toString() {
			return "WebSyncParam{" +
					"name='" + name + '\'' +
					", did=" + did +
					", type=" + type +
					", startTime=" + startTime +
					", endTime=" + endTime +
					", syncType=" + syncType +
					", syncAll=" + syncAll +
					", auto=" + auto +
					", total=" + total +
					'}';
		}
	}
	
	/**
	 * One pending user or background sync request, held in mSyncAction until the chain clears it;
	 * actionStartTime lets addActionRequest replace a request that has not finished within 25 s.
	 */
	class SyncAction {
		String memName = "";
		int did;
		/**
		 * A data type code as used by webSyncRequest, or 99 to sync every type in sequence.
		 */
		int action;
		int syncType = 0;
		boolean auto = false;
		long actionStartTime; 
		public SyncAction(int did, int action, int syncType, boolean auto) {
			super();
			this.did = did;
			this.action = action;
			this.syncType = syncType;
			this.auto = auto;
			// Background requests skip the name lookup, since the name only appears in toasts they
			// do not show.
			if (!auto)
				initMemberName();
			actionStartTime = new Date().getTime();
		}
		
		/**
		 * Uses the cached current member when its did matches, else the first member row for the
		 * did; an unknown did leaves memName empty.
		 */
		public void initMemberName() {
			if (mCurrentUser != null && did == mCurrentUser.getDid())
				memName = mCurrentUser.getName();
			else {
				Cursor curs = HealthControl.getInstance().getMembersByDid(did);
				if (curs != null) {
					if (curs.moveToFirst()) {
						MemberBean tmpMem = new MemberBean(curs);
						memName = tmpMem.getName();
					}
					curs.close();
				}
			}
		}
		
		@Override
		public String toString() {
			return "did="+ did + "action=" + action  + ", syncNew=" + syncType + ", auto=" + auto;
		}
	}
	
	/**
	 * Non-null while a sync is running or waiting; addActionRequest refuses new requests until
	 * MSG_CLEAR_SYNC_ACTION nulls it or 25 s have passed.
	 */
	public SyncAction mSyncAction = null;
	/**
	 * True from the start of an APK download until it fails, succeeds or is cancelled; while set,
	 * downloadNewApk only re-shows the dialog.
	 */
	public boolean isDownloadingApk = false;
	/**
	 * Runs from MSG_SEND_SYNC_ACTION and starts the chain with both bounds at 0, so the first
	 * MSG_WEB_SYNC_DATA computes the range.
	 */
	public void sendAction() {
		if (mSyncAction != null) {
			Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
			// Action 99 becomes a syncAll run starting at type 4; any other action syncs just that
			// one type.
			if (mSyncAction.action == 99) {
				msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did, 4 , 0, 0, mSyncAction.syncType, true, 0, mSyncAction.auto);
			} else {
				msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did, mSyncAction.action, 0, 0, mSyncAction.syncType, false, 0, mSyncAction.auto);
			}
			mHandler.sendMessage(msg);
			if (!mSyncAction.auto)
				Toast.makeText(this, R.string.health_sync_network_tip_txt, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onConnectTrigger() {
	}
	
	/**
	 * Called on connectivity changes: with a network it restarts the address loop after 3 s and
	 * the app id check after 8 s; without one it clears mSyncAction so a sync cut off mid-way does
	 * not block new requests.
	 */
	public void onConnectionChange() {
		if (DEBUG)
			HealthDayLog.i(TAG, "call checkLocateAddress()");
		if (Util.isNetWorkAvailable(sContext)) {
			mHandler.sendEmptyMessageDelayed(HealthDayService.MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
			onConnectTrigger();
			mHandler.sendEmptyMessageDelayed(HealthDayService.MSG_CHECK_USER_APPID, 8000);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
		}
	}
	
	/**
	 * Full user-started sync of every type for one device, forward from the newest local row, as
	 * syncType is 0.
	 */
	public void syncAllDataRequest(int did) {
		addActionRequest(did, 99, 0, false);
	}
	
	/**
	 * Accepts a request only when there is a current member and no other request started within
	 * the last 25 s; an older one is overwritten. Example: a request at t=0 s blocks calls until
	 * t=25 s, and a call at t=26 s replaces it.
	 */
	public void addActionRequest(int did, int action, int syncType, boolean auto) {
		HealthDayLog.i(TAG, "mSyncAction==" + mSyncAction);
		// Without a current member there is nothing to sync; the pending action is dropped and the
		// no_device toast shows even for background requests.
		if (mCurrentUser == null) {
			mSyncAction = null;
			Toast.makeText(this, R.string.no_device, Toast.LENGTH_SHORT).show();
		} else {
			if (mSyncAction != null) {
				long lastStartTime = mSyncAction.actionStartTime;
				if ((new Date().getTime() - lastStartTime) > 25000) { // 超过25秒认为当前的请求已经超时了
				} else {
					return;
				}
			}
			mSyncAction = new SyncAction(did, action, syncType, auto); 
			// Background requests wait 2.5 s and user requests 1 s before MSG_SEND_SYNC_ACTION
			// starts the chain.
			if (auto)
				mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 2500);
			else
				mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 1000);
		}
	}
	
	//返回Action同步的起止时间
	public long[] syncDateTimeRequest(int did, int type, long syncType) {
		// Reads the local rows for did from the table chosen by type, newest savetime first, so
		// the first row gives the newest and the last row the oldest saved time; an unknown type
		// or empty table leaves both at 0, and syncType then turns these into the request range in
		// milliseconds.
		long[] timeStartEnd = {0, 0};
		String selection = "did" + "=" + did;
		Cursor cursor = null;
		String order = "savetime" + " DESC";
		if (4 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Heartbeat.CONTENT_URI, selection, order);
		} else if (1 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Temperature.CONTENT_URI, selection, order);
		} else if (3 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.BloodGlucose.CONTENT_URI, selection, order);
		} else if (7 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.StepCount.CONTENT_URI, selection, order);
		} else if (5 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI, selection, order);
		} else if (6 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Sleep.CONTENT_URI, selection, order);
		} else if (2 == type) {
			cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Bloodp.CONTENT_URI, selection, order);
		}
		if (cursor != null) {
			long datetime;
			if (cursor.moveToFirst()) {
				datetime = cursor.getLong(cursor.getColumnIndex("savetime"));
				timeStartEnd[0] = datetime;
			}
			if (cursor.moveToLast()) {
				datetime = cursor.getLong(cursor.getColumnIndex("savetime"));
				timeStartEnd[1] = datetime;
			}
			cursor.close();
		}
		Calendar cal = Calendar.getInstance();
		// Example for syncType 1 with local rows: if the oldest savetime falls on day 100, the
		// range becomes day 70 to day 100, the 30 days before the earliest stored record; with no
		// rows it is the last 30 days up to now.
		if (syncType == 1) { 
			//无数据则同步最近30天的数据，有数据则同步最早一条记录之前30天的数据
			if (timeStartEnd[0] == 0) {
				timeStartEnd[1] = cal.getTimeInMillis();
				cal.add(Calendar.DATE, -30);
				timeStartEnd[0] = cal.getTimeInMillis();
			} else {
				timeStartEnd[1] = timeStartEnd[1];
				cal.setTimeInMillis(timeStartEnd[1]);
				cal.add(Calendar.DATE, -30);
				timeStartEnd[0] = cal.getTimeInMillis();
			}
		} else if (syncType == 2) { //同步以前数据
			// syncType 2 starts at the fixed midnight set below and ends at the oldest local row,
			// or at now when the table is empty.
			if (timeStartEnd[0] == 0) {
				timeStartEnd[1] = cal.getTimeInMillis();
				cal.set(Calendar.YEAR, 2015);
				cal.set(Calendar.MONTH, Calendar.FEBRUARY);
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				timeStartEnd[0] = cal.getTimeInMillis();
			} else {
				timeStartEnd[1] = timeStartEnd[1];
				cal.set(Calendar.YEAR, 2015);
				cal.set(Calendar.MONTH, Calendar.FEBRUARY);
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				timeStartEnd[0] = cal.getTimeInMillis();
			}
		} else { //同步最新数据
			// The default syncType 0 with no rows fetches the last 7 days up to now; with rows it
			// fetches from the newest stored savetime up to now, so only newer records come back.
			if (timeStartEnd[0] == 0) {
				timeStartEnd[1] = cal.getTimeInMillis();
				//最近7天的数据
				cal.add(Calendar.DATE, -7);
				timeStartEnd[0] = cal.getTimeInMillis();
			} else {
				timeStartEnd[1] = cal.getTimeInMillis();
			}
		}
		
		return timeStartEnd;
	}
	
	/**
	 * Posts an order notification under the fixed NOTIFICATION_UPDATE id, so a new order replaces
	 * the previous one; tapping it opens EarlyOrderDetails with the order id.
	 */
	public void notifyUser(String alert, String title, String body, String extra) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xffff00ff;
		Intent notificationIntent = new Intent(this, EarlyOrderDetails.class);
		notificationIntent.putExtra("ENVOY_ORDERID", extra);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// ENVOY_ORDERID extra with the newest order.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, body, contentIntent);
		nm.notify(NOTIFICATION_UPDATE, notification);
	}
	
	/**
	 * Builds a device notification that opens classActivity with the device id and time; keep
	 * chooses between replacing one shared notification and posting a separate one.
	 */
	private void notifyUserToActivity(String alert, String title, String body, Class<?> classActivity, String devIdExtra, long datetime, boolean keep) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xffff00ff;
		
		Intent notificationIntent = new Intent(this, classActivity);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("DEVICEID", devIdExtra);
		notificationIntent.putExtra("DATETIME", datetime);
		// Using the device id as data URI makes intents for different devices distinct
		// PendingIntents, so FLAG_UPDATE_CURRENT does not overwrite another device's extras;
		// intents for the same device still share one.
		notificationIntent.setData(Uri.parse(devIdExtra));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, body, contentIntent);
		if (!keep)
			nm.notify(NOTIFICATION_UPDATE, notification);
		else {
			Calendar cal = Calendar.getInstance();
			cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			int ms = cal.get(Calendar.MILLISECOND);
			// Time-based id from 300000 to 3899999, above the chat ids and the fixed ids 1 and 2:
			// at minute 2, second 3, millisecond 4 it is (2*60 + 3)*1000 + 4 + 300000 = 423004,
			// and it repeats only at the same minute, second and millisecond of another hour.
			nm.notify((minute*60 + sec)*1000 + ms + 5*60*1000, notification);
		}
	}
	
	/**
	 * 通知指定的ACTIVITY
	 */
	private void notifyUserToActivityMsg(String alert, String title, String body, Class<?> classActivity, String devIdExtra, long datetime, boolean keep) {
		// Chat notification: adds the member's full name looked up by device id, empty when no row
		// is found, and posts under the rotating chat id.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xffff00ff;
		
		Intent notificationIntent = new Intent(this, classActivity);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("DEVICEID", devIdExtra);
		String memberName = "" ;
		Cursor cur = HealthControl.getInstance().getMembersByDevId(devIdExtra);
		if (cur != null) {
			if (cur.moveToFirst()) {
				MemberBean mb = new MemberBean(cur);
				memberName = mb.getFullname();
			}
			cur.close();
		}
		notificationIntent.putExtra("MEMBER_KICKNAME", memberName);
		notificationIntent.setData(Uri.parse(devIdExtra));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, body, contentIntent);
			// Example: starting from 149000 the posts use 149001 up to 149006, then the check sees
			// 149006 > 149005 and wraps to 149000.
			if (NOTIFICATION_CHAT_MSG_ID > 149005) {
				NOTIFICATION_CHAT_MSG_ID = 149000;
			} else {
				NOTIFICATION_CHAT_MSG_ID = NOTIFICATION_CHAT_MSG_ID + 1;
			}
			nm.notify(NOTIFICATION_CHAT_MSG_ID, notification);
	}
	
	/**
	 * Plays the chosen warning sound by posting an otherwise empty notification under
	 * NOTIFICATION_ONGOING; the stored preference wins, else the system notification sound, and
	 * only a non-empty URI is used.
	 */
	public void playWarnSound() {
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		String uriStr = Util.getPrefKeyValue("warnning_sound_preference", 
				defaultUri == null ? "" : defaultUri.toString());
		if (uriStr != null && uriStr != "") {
			notification.sound = Uri.parse(uriStr);
			manger.notify(NOTIFICATION_ONGOING, notification);
		}
	}
	
	public MemberBean getCurrentUser() {
		return mCurrentUser;
	}
	
	public WSettings getCurrentWSettings() {
		return mCurrentSettings;
	}
	
	/**
	 * Loads settings for the current member's did from the database; when the row is missing it
	 * clears mCurrentSettings and asks the server through queryWebSettings, whose reply
	 * successGetSettings stores. Each path ends in one HEALTH_CURRENT_WSETTINGS_ACTION broadcast.
	 */
	public void updateCurrentWSettings() {
		if (mCurrentUser != null) {
			Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(mCurrentUser.getDid());
			if (mCurWSettings != null) {
				if (mCurWSettings.moveToFirst()) {
					mCurrentSettings = new WSettings(mCurWSettings);
					mCurWSettings.close();
					notifyCurrentWSChange();
					return;
				} else {
					mCurWSettings.close();
					mCurrentSettings = null;
					queryWebSettings(mCurrentUser.getDid());
				}
			}
		} else {
			mCurrentSettings = null;
		}
		notifyCurrentWSChange();
	}
	
	/**
	 * The broadcast carries no extras; receivers read getCurrentWSettings themselves.
	 */
	public void notifyCurrentWSChange() {
		HealthDayLog.i(TAG, "notifyCurrentWSChange " + mCurrentSettings);
		Intent mWSettingsChangeIntent = new Intent();
		mWSettingsChangeIntent.setAction("HEALTH_CURRENT_WSETTINGS_ACTION");
			sContext.sendBroadcast(mWSettingsChangeIntent);
	}
	
	public void notifyCurrentUserChange() {
		HealthDayLog.i(TAG, "notifyUserChange " + mCurrentUser);
		Intent userChangeIntent = new Intent();
		userChangeIntent.setAction("HEALTH_CURRENT_USER_ACTION");
			sContext.sendBroadcast(userChangeIntent);
	}
	
	/**
	 * Picks the current member: the stored did if its row still exists, else the first member row,
	 * and writes the chosen did back. Example: a stored did 7 with no row falls back to the first
	 * member, say did 3, and 3 is stored. Settings and the user broadcast follow.
	 */
	public void updateCurrentUser() {
		int mDid = Util.getCurrentUserDid();
		HealthDayLog.i(TAG, "updateCurrentUser mDid = " + mDid);
		Cursor mCurMem;
		// A did of 0 means none has been chosen yet.
		if (mDid == 0) {
			mCurMem = HealthControl.getInstance().getMembers();
			if (mCurMem != null) {
				HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= " + mCurMem.getCount());
				if ( mCurMem.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMem);
					Util.setCurrentUserDid(mCurrentUser.did);
				} else {
					mCurrentUser = null;
				}
				mCurMem.close();
			}else{
				mCurrentUser = null;
			}
		} else { //根据DID，设备存在不存在采取的动作
			mCurMem = HealthControl.getInstance().getMembersByDid(mDid);
			if (mCurMem != null) {
				HealthDayLog.i(TAG, "updateCurrentUser 2 mCurMem Count= " + mCurMem.getCount());
				if ( mCurMem.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMem);
					Util.setCurrentUserDid(mCurrentUser.did);
					mCurMem.close();
				} else { //DID对应的设备不存在
					// The row for the stored did is gone, so the first member takes over; if that
					// cursor is null, mCurrentUser stays as it was.
					mCurMem.close();
					mCurMem = HealthControl.getInstance().getMembers();
					if (mCurMem != null) {
						HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= " + mCurMem.getCount());
						if ( mCurMem.moveToFirst()) {
							mCurrentUser = new MemberBean(mCurMem);
							Util.setCurrentUserDid(mCurrentUser.did);
						} else {
							mCurrentUser = null;
						}
						mCurMem.close();
					}
				}
			}else{
				mCurrentUser = null;
			}
		}
		// Runs on every path, so settings and the user broadcast follow even when mCurrentUser
		// became null.
		updateCurrentWSettings();
		notifyCurrentUserChange();
		HealthDayLog.i(TAG, "updateCurrentUser to user = " + mCurrentUser);
	}
	
	/**
	 * Switches by row id: the same member only re-saves its did; another member is loaded, its did
	 * saved, and updateCurrentUser re-resolves from that did. An unknown id changes nothing.
	 */
	public void switchMember(long mId) {
		HealthDayLog.i(TAG, "switchDev to mId = " + mId);
		if (mCurrentUser != null && mCurrentUser.getId() == mId) {
			Util.setCurrentUserDid(mCurrentUser.did);
		} else {
			Cursor mCurMember = HealthControl.getInstance().getMembersById(mId);
			if (mCurMember != null) {
				if (mCurMember.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMember);
					Util.setCurrentUserDid(mCurrentUser.did);
					updateCurrentUser();
					updateCurrentWSettings();
					notifyCurrentUserChange();
				}
				mCurMember.close();
			}
			HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
		}
	}
	
	/**
	 * Same steps as switchMember, but the member is selected by did.
	 */
	public void switchDev(int did) {
		HealthDayLog.i(TAG, "switchDev to mDid = " + did);
		if (mCurrentUser != null && mCurrentUser.getDid() == did) {
			Util.setCurrentUserDid(mCurrentUser.did);
		} else {
			Cursor mCurMember = HealthControl.getInstance().getMembersByDid(did);
			if (mCurMember != null) {
				if (mCurMember.moveToFirst()) {
					mCurrentUser = new MemberBean(mCurMember);
					Util.setCurrentUserDid(mCurrentUser.did);
					updateCurrentUser();
					updateCurrentWSettings();
					notifyCurrentUserChange();
				}
				mCurMember.close();
			}
			HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
		}
	}
	
	/**
	 * Runs a cell lookup for a location row directly; the reply re-enters the address loop through
	 * updatelbs or the [-1] branch of lbsQuery.
	 */
	public void doSearchBS(String lbs, String multilbs, long mId) {
		lbsQuery(mId, lbs, multilbs);
	}
	
	/**
	 * Takes only the first row that queryNoLocateAddress returns and posts it as
	 * MSG_SEARCH_ADDRESS; with no row left nothing is posted and the address loop rests until
	 * MSG_QUERY_ADDRESS comes again.
	 */
	public void queryToSearch() {
		Cursor mCursor = HealthControl.getInstance().queryNoLocateAddress();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				Message msg = mHandler.obtainMessage(MSG_SEARCH_ADDRESS);
				Bundle bundle = new Bundle();
				bundle.putLong("mLocationId", mCursor.getLong(mCursor.getColumnIndex("_id")));
				// A null latitude or longitude column becomes -999, the marker mHandler reads as
				// no coordinates.
				bundle.putDouble("lat", mCursor.isNull(mCursor.getColumnIndex("latitude")) ? -999 : mCursor.getDouble(mCursor.getColumnIndex("latitude")));
				bundle.putDouble("loc", mCursor.isNull(mCursor.getColumnIndex("longitude")) ? -999 : mCursor.getDouble(mCursor.getColumnIndex("longitude")));
				String multilbs = mCursor.getString(mCursor.getColumnIndex("multilbs"));
				bundle.putString("multilbs", multilbs == null ? "" : multilbs);
				// lbsInfo is empty here, so a row without coordinates is resolved only from its
				// multilbs text.
				bundle.putString("lbsInfo", "");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			mCursor.close();
		}
	}
	
	/**
	 * Written by the geocoder listener or the error branch in mHandler and read by
	 * updateSearchResult on the main thread.
	 */
	private String mAddress = ""; //记录获取的地址
	/**
	 * Saves mAddress to the row in mLocationId and queues the next row after 3 s; this is the step
	 * that keeps the address loop moving.
	 */
	public void updateSearchResult() {
		HealthControl.getInstance().updateNoLocateAddress(mLocationId, mAddress);
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
	}
	
	/**
	 * Stores coordinates found from cell data for row mId, then schedules the next query the same
	 * way updateSearchResult does.
	 */
	public void updateLatLocResult(long mId, double lat, double loc) {
		HealthControl.getInstance().updateNoLocateLatLoc(mId, lat, loc);
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
	}
	
	/**
	 * 逆地址搜索，设置地点为无地址的经纬度
	 */
	public void searchAddress(double lat, double loc) {
		if (DEBUG)
			HealthDayLog.i(TAG, "searchAddress()");
		// The lookup is asynchronous; its result arrives in the listener set in registMKSearch,
		// which posts MSG_SEARCH_ADDRESS_RESULT.
		ReverseGeoCodeOption path = new ReverseGeoCodeOption();
		path = path.location(new LatLng(lat, loc));
		mSearch.reverseGeoCode(path);
	}
	
	/**
	 * Converts a coordinate given in GPS form into the map SDK's coordinate system through its
	 * CoordinateConverter.
	 */
	public static LatLng convertGpsToBaidu(LatLng originalGps) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(originalGps);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}
	
	/**
	 * Creates the GeoCoder used by searchAddress and installs the listener that ends each reverse
	 * lookup.
	 */
	public void registMKSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult result) {
				// On failure only the state is reset and no message is posted, so the address loop
				// waits until MSG_QUERY_ADDRESS is posted again, for example by
				// onConnectionChange.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					mState = State.NONE;
				}else{
					mAddress = result.getAddress();
					// An empty address becomes ERROR_ADDRESS so the row is still marked and the
					// loop moves on.
					if (mAddress == null || mAddress.equals("")) {
						mAddress = ERROR_ADDRESS;
					}
					mHandler.sendEmptyMessage(MSG_SEARCH_ADDRESS_RESULT);
				}
			}
			
		});
	}
	
	public void unRegistMKSearch() {
		if (DEBUG)
			HealthDayLog.i(TAG, "call unRegistMKSearch");
		if (mSearch != null) {
			mSearch.destroy();
		}
	}
	
	/**
	 * Returns the JSON text with username and type, or null if building it fails.
	 */
	public String getUserCheckJson(String userId, String type) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userId);
			jsonObject.put("type", type);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	
	/**
	 * 从服务器获取成员列表并保存到本地
	 */
	public void updateMembers() {
		// Sends the base request for code 51 with an empty body; a reply with status 0 and a
		// non-null body.list is stored through addMembers, and other replies or failures are only
		// logged.
		Util.getPrefKeyValue("userid", null);
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(51);
			jsonObject.put("body", "");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==updateMembers==" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==updateMembers==" + e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==updateMembers==post===jsonArgs===>" + jsonData);
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess====" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
							if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
								JSONArray list = jsonBodyObject.getJSONArray("list");
								addMembers(list, false);
							}
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====");
			}
		});
	}
	
	/**
	 * Converts the array to MemberBean objects with fastjson and adds them one by one through
	 * HealthControl; a null or empty array does nothing.
	 */
	public void addMembers(JSONArray jsonArray, boolean toastFlag) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<MemberBean> memberList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<MemberBean>>() {
			});
			HealthDayLog.i(TAG, memberList.get(0).toString());
			for (int i = 0; i < memberList.size(); i++) {
				HealthControl.getInstance().addMember(memberList.get(i));
			}
		}
	}
	
	/**
	 * Downloads the first queued head image into the Watch folder on external storage, then
	 * removes it and posts MSG_USER_HEAD_IMG_SYNC after 1 s for the next; one entry leaves the
	 * queue per round, also when the download fails.
	 */
	public void downloadHeadImage() {
		if (mHeadImgUri.size() > 0) {
			if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
				File sampleDir = Environment.getExternalStorageDirectory();
				if (!sampleDir.canWrite()) {
					Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
				} else {
					File sampleDir1 = new File(sampleDir.getAbsolutePath() + "/Watch");
					final String headPath = mHeadImgUri.get(0);
					// The name keeps everything from the last slash, e.g. a/b/c.png gives /c.png,
					// which File places directly inside the Watch folder; a path without any slash
					// makes substring throw.
					String headName = headPath.substring(headPath.lastIndexOf("/"));
					HealthDayLog.i(TAG, "========headName===" + headName);
					final File fileHeadImg = new File(sampleDir1.getAbsolutePath(), headName);
					// A newly made folder cannot hold the file yet, so only an existing folder is
					// checked for an already downloaded copy, which is then skipped.
					if (!sampleDir1.exists()) {
						sampleDir1.mkdirs();
					} else if (fileHeadImg.exists()){
						mHeadImgUri.remove(headPath);
						mHandler.sendEmptyMessageDelayed(MSG_USER_HEAD_IMG_SYNC, 1000);
						return;
					}
					String url = "http://203.0.113.10/" + headPath;
					HttpUtil.get(url, new BinaryHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					        FileOutputStream oStream = null;
					        try {
					            oStream = new FileOutputStream(fileHeadImg);
					            oStream.write(binaryData);
					            oStream.flush();
					        } catch (Exception e) {
					        	HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
					        } finally {
					            if (oStream != null) {
					                try {
					                    oStream.close();
					                } catch (Exception e) {
					                    HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
					                }
					            }
					        }
							// Removed by value after the write, whatever its outcome, so a failed
							// write is not retried.
							mHeadImgUri.remove(headPath);
							mHandler.sendEmptyMessageDelayed(MSG_USER_HEAD_IMG_SYNC, 1000);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
							HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode" + statusCode);
							mHeadImgUri.remove(headPath);
							mHandler.sendEmptyMessageDelayed(MSG_USER_HEAD_IMG_SYNC, 1000);
						}
					});
				}
			} else {
				// Without usable storage the whole queue is dropped rather than kept for later.
				mHeadImgUri.clear();
				Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
			}

		}
	}
	
   /**
    * Posts MSG_MEMBER_INFO_UPDATE after 5 s, which reaches queryMemberInfo on the main thread.
    */
   public void askMemberInfoUpdate(String deviceId) {
		Message msg = mHandler.obtainMessage(MSG_MEMBER_INFO_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putString("DEVICEID", deviceId);
    	msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 5*1000);
   }
	
	/**
	 * 服务器成员信息
	 */
	public void queryMemberInfo(String deviceId) {
		// Posts the stored account id; a reply whose status is the string 1 has its data array
		// added through addMembers, unlike the integer status read from the app server replies.
		String accountId = Util.getPrefKeyValue("userid", null);
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", accountId);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==queryMemberInfo==" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==queryMemberInfo==" + e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==queryMemberInfo==post===jsonArgs===>" + jsonData);
		HttpUtil.post(this, "http://203.0.113.10/apk/e1/envoyimeilist.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess====" + response);
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						String status = jsonObject.getString("status");
						if ("1".equals(status)) {
							JSONArray data = jsonObject.getJSONArray("data");
							addMembers(data, false);
						} 
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "queryMemberInfo==onFailure====");
			}
		});
	}
	
   /**
    * Posts MSG_WSETTINGS_UPDATE after 5 s.
    */
   public void askWSettingsUpdate(String deviceId) {
		Message msg = mHandler.obtainMessage(MSG_WSETTINGS_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putString("DEVICEID", deviceId);
    	msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 5*1000);
   }
	
	/**
	 * 同步某台设备的设置到本地
	 */
	public void queryWebSettings(final int did) {
		// Requests the settings for did with base code 68; status 0 hands the body to
		// successGetSettings, and a failure shows failed_get_settings_by_net.
		String jsonData;
		try {
			JSONObject jsonObjectTmp = HealthDayApplication.getBaseJson(68);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObjectTmp.put("body", jsonObject);
			jsonData = jsonObjectTmp.toString();
			HealthDayLog.i(TAG, "queryWebSettings jsonData=" + jsonData);
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		HealthDayLog.i(TAG, "==queryWebSettings==post==");
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "==onSuccess====" + response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						successGetSettings(did, jsonObject.getJSONObject("body"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=queryWebSettings=onFailure====");
				Toast.makeText(sContext, R.string.failed_get_settings_by_net, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds a WSettings from the body and stores it through addWSettings; every listed key must
	 * be present with a fitting type, because the first missing or malformed one throws, nothing
	 * is stored and a parse_error toast shows.
	 */
	private void successGetSettings(int did, JSONObject jsonObject) {
		if (jsonObject != null) {
			WSettings wSettings = new WSettings();
			try {
				wSettings.setHrStart(jsonObject.getString("hrs"));
				wSettings.setHrEnd(jsonObject.getString("hre"));
				wSettings.setHrSpan(jsonObject.getInt("hri"));
				wSettings.setHrUp(jsonObject.getInt("hrupperlimit"));
				wSettings.setHrLow(jsonObject.getInt("hrlowerlimit"));
				wSettings.setHrAlarm(jsonObject.getInt("hralarm"));
				wSettings.setBpSysUp(jsonObject.getInt("sbpupperlimit"));
				wSettings.setBpSysLow(jsonObject.getInt("sbplowerlimit"));
				wSettings.setBpDisaUp(jsonObject.getInt("dbpupperlimit"));
				wSettings.setBpDisaLow(jsonObject.getInt("dbplowerlimit"));
				wSettings.setBpAlarm(jsonObject.getInt("bpalarm"));
				wSettings.setBgUp((float)jsonObject.getDouble("highbs"));
				wSettings.setBgLow((float)jsonObject.getDouble("lowbs"));
				wSettings.setBgAlarm(jsonObject.getInt("bsalarm"));
				wSettings.setPeStart(jsonObject.getString("scs"));
				wSettings.setPeEnd(jsonObject.getString("sce"));
				wSettings.setPeSpan(jsonObject.getInt("sci"));
				wSettings.setPeGoal(jsonObject.getInt("stepcount"));
				wSettings.setLocateStart(jsonObject.getString("los"));
				wSettings.setLocateEnd(jsonObject.getString("loe"));
				wSettings.setLocateSpan(jsonObject.getInt("loi"));
				wSettings.setSleepStart(jsonObject.getString("sls"));
				wSettings.setSleepEnd(jsonObject.getString("sle"));
				wSettings.setSleepEnable(jsonObject.getInt("sli"));
				wSettings.setSosNum1(jsonObject.getString("sos1"));
				wSettings.setSosNum2(jsonObject.getString("sos2"));
				wSettings.setSosNum3(jsonObject.getString("sos3"));
				wSettings.setSosSms(jsonObject.getString("soscontent"));
				wSettings.setSdNum1(jsonObject.getString("sdnum1"));
				wSettings.setSdNum2(jsonObject.getString("sdnum2"));
				wSettings.setSdNum3(jsonObject.getString("sdnum3"));
				wSettings.setSdNum4(jsonObject.getString("sdnum4"));
				wSettings.setNickname1(jsonObject.getString("sdname1"));
				wSettings.setNickname2(jsonObject.getString("sdname2"));
				wSettings.setNickname3(jsonObject.getString("sdname3"));
				wSettings.setNickname4(jsonObject.getString("sdname4"));
				wSettings.setHead1(jsonObject.getString("sdpic1"));
				wSettings.setHead2(jsonObject.getString("sdpic2"));
				wSettings.setHead3(jsonObject.getString("sdpic3"));
				wSettings.setHead4(jsonObject.getString("sdpic4"));
				
				wSettings.setSedStart(jsonObject.getString("sedstarttime"));
				wSettings.setSedEnd(jsonObject.getString("sedendtime"));
				wSettings.setSedEnable(jsonObject.getInt("sedstatus"));
				
				wSettings.setDailyAlarm(jsonObject.getInt("dayreport"));
				wSettings.setWeeklyAlarm(jsonObject.getInt("weekreport"));
				
				// The did comes from the request, not from the reply body.
				wSettings.setDid(did);
				HealthControl.getInstance().addWSettings(wSettings);
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, "====successGetSettings====e1===" + e1.toString());
				Toast.makeText(sContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				HealthDayLog.e(TAG, "====successGetSettings====e1===" + e1.toString());
				Toast.makeText(sContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same JSON shape as getUserCheckJson with the type fixed to phone.
	 */
	public String buildPhoneJson(String phone) {
		String jsonData = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", phone);
			jsonObject.put("type", "phone");
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	
	/**
	 * 发送MQTT数据
	 */
   public void mqttMsgUpdate(String target, String message) {
		// Defers the HTTP send by 2 s through mHandler as MSG_MQTT_UPDATE, so it runs on the main
		// thread behind the account check.
		Message msg = mHandler.obtainMessage(MSG_MQTT_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putString("target", target);
		bundle.putString("message", message);
    	msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, SENDMSG_DELAYED_MSEC*2);
   }
	
	/**
	 * 发送MQTT数据
	 */
	public void mqttMsgQuery(String target, String message) {
		// Posts target and message as UTF-8 JSON; the reply is cut from its first [ and compared
		// with [1], while replies and failures are only logged.
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("target", target);
			jsonObject.put("message", message);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==mqttMsgUpdate==jsonData==" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==mqttMsgUpdate==StringEntity==" + e.toString());
			return;
		}
		HealthDayLog.e(TAG, "==mqttMsgUpdate==post==" + jsonData);
		HttpUtil.post(sContext, "http://203.0.113.10/apk/v1.3/message.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG, "=mqttMsgUpdate=onSuccess====");
				if (responseBody != null && responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "=mqttMsgUpdate=onSuccess====" + response);
					int indexStart = response.indexOf("[");
					if (indexStart != -1) {
						response = response.substring(indexStart);
						HealthDayLog.i(TAG, "=mqttMsgUpdate=onSuccess==response==" + response + "===indexStart=" + indexStart);
						if ("[1]".equals(response)) {
							
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=mqttMsgUpdate=onFailure====");
			}
		});
	}
	
	/**
	 * 根据基站信息进行定位
	 */
	public void lbsQuery(final long id, String lbsInfo, String multilbs) {
		// Builds a cell lookup request for location row id from lbsInfo or multilbs and posts it;
		// the reply stores coordinates through updatelbs or marks the row with ERROR_ADDRESS.
		HealthDayLog.i(TAG, "==========lbsQuery=====id=" + id);
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			// lbsInfo is read as three parts split on underscores with a five-character first
			// part, e.g. 12345_678_901 gives mnc 12345, lac 678 and cid 901.
			if (lbsInfo != null && lbsInfo.contains("_")) {
				String[] lbs = lbsInfo.split("_");
				if (lbs.length == 3 && (lbs[0].length() == 5)) {
					jsonObject.put("mnc", lbs[0]);
					jsonObject.put("lac", lbs[1]);
					jsonObject.put("cid", lbs[2]);
				}
			} else if (multilbs != null && multilbs.length() > 0) {
				jsonObject.put("multilbs", multilbs);
			} else {
				HealthDayLog.e(TAG, "==lbsQuery==lbsInfo==" + lbsInfo + "==multilbs=" + multilbs);
				return;
			}
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==lbsQuery==jsonData==" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==lbsQuery==StringEntity==" + e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/apk/lbsdata.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess====" + response);
					int indexStart = response.indexOf("[");
					if (indexStart != -1) {
						response = response.substring(indexStart);
						HealthDayLog.i(TAG, "==onSuccess==response==" + response + "===indexStart=" + indexStart);
						// A reply containing lng is parsed as a coordinate array; other replies,
						// like onFailure, post nothing and the address loop pauses.
						if (response.contains("lng")) {
							updatelbs(id, response);
						} else if ("[-1]".equals(response)){
							// The server knows no position for these cells: the row is marked
							// with ERROR_ADDRESS and the next query is scheduled, as
							// updateLatLocResult does after a found position.
							HealthControl.getInstance().updateNoLocateAddress(id, ERROR_ADDRESS);
							mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=mqttMsgUpdate=onFailure====");
			}
		});
	}
	
	/**
	 * 更新经纬度信息
	 */
	public void updatelbs(long id, String response) {
		// Parses the array and stores each entry's lat and lng for row id through
		// updateLatLocResult, which also schedules a query per entry; entries whose numbers do not
		// parse are skipped.
		if (response != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String lng = jsonObject.getString("lng");
					String lat = jsonObject.getString("lat");
					double mLat, mLng;
					try {
						mLat = Double.parseDouble(lat);
						mLng = Double.parseDouble(lng);
					} catch (NumberFormatException e) {
						// 经纬度有误，跳过
						continue;
					}
					updateLatLocResult(id, mLat, mLng);
				}
			} catch (JSONException e1) {
				HealthDayLog.i(TAG, "========e1===");
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the account and this install's app id; a reply containing [1] is accepted silently,
	 * one containing imei goes to successGetIMEIInfo, and any other reply with a [ or a failure
	 * shows update_failed.
	 */
	public void checkuserappid(String accountId) {
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", accountId);
			jsonObject.put("appid", Util.getAppId());
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "===" + e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "===" + e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/apk/checkuserappid.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						HealthDayLog.i(TAG, "=checkuserappid=onSuccess====" + new String(responseBody));
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "=checkuserappid=onSuccess====" + response);
							int indexStart = response.indexOf("[");
							if (indexStart != -1) {
								response = response.substring(indexStart);
								if (!response.contains("[1]")) {
									if (response.contains("imei")) {
										successGetIMEIInfo(response);
									} else {
										Toast.makeText(sContext, R.string.update_failed, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=checkuserappid=onFailure====");
						Toast.makeText(sContext, R.string.update_failed, Toast.LENGTH_SHORT).show();
					}
		});
	
	}
	
	private void successGetIMEIInfo(String response) {
	}
	
	/**
	 * Sends one page request for wsp with base code 65 and routes a status 0 reply to the page
	 * handler for wsp.type; a non-zero status, an unknown type, a parse error or a network failure
	 * clears mSyncAction and ends the chain.
	 */
	public void webSyncRequest(final WebSyncParam wsp) {
		String jsonData;
		try {
			JSONObject jsonObjectTmp = HealthDayApplication.getBaseJson(65);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", wsp.did);
			jsonObject.put("type", wsp.type);
			//st:同步开始时间，et:同步结束时间（秒）
			jsonObject.put("st", wsp.startTime/1000);
			jsonObject.put("et", wsp.endTime/1000);
			if (wsp.isSyncEarlier()) {//c、d:排序参数
				jsonObject.put("c", 0);
				jsonObject.put("d", 0);
			} else {
				jsonObject.put("c", 1);
				jsonObject.put("d", 1);
			}
			jsonObject.put("s", "");//s:开始页
			// The page size equals ONCE_SYNC_SIZE, which is how the handlers tell a full page that
			// may have more behind it.
			jsonObject.put("e", ONCE_SYNC_SIZE);//e:每页数量
			jsonObjectTmp.put("body", jsonObject);
			jsonData = jsonObjectTmp.toString();
			HealthDayLog.i(TAG, "webSyncRequest jsonData=" + jsonData);
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		
		StringEntity se;
		try {
			se = new StringEntity(jsonData, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "webSyncRequest==onSuccess====" + response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONObject jsonBodyObject = jsonObject.optJSONObject("body");
						if (4 == wsp.type) {
							handleHr(jsonBodyObject, wsp);
						}else if (1 == wsp.type) {
							handleTe(jsonBodyObject, wsp);
						}else if (3 == wsp.type) {
							handleBg(jsonBodyObject, wsp);
						}else if (7 == wsp.type) {
							handlePe(jsonBodyObject, wsp);
						}else if (2 == wsp.type) {
							handleBp(jsonBodyObject, wsp);
						}else if (6 == wsp.type) {
							handleSl(jsonBodyObject, wsp);
						}else if (5 == wsp.type) {
							handlePos(jsonBodyObject, wsp);
						} else {
							mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
						}
					} else {
						mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
					}
				} catch (Exception e) {
					HealthDayLog.i(TAG, "==webSyncRequest==error="+ e.toString());
					mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
				HealthDayLog.i(TAG, "==onFailure==statusCode=" + statusCode + ", error=" + error.toString());
				if (!wsp.auto) {
					// Throwable.toString gives the bare class name only when the exception has no
					// message, so this branch matches a timeout without one; other timeouts get
					// the general network toast.
					if (("java.net.SocketTimeoutException").equals(error.toString())) {
						Toast.makeText(sContext, "time out", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(sContext, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Converts one page of list entries into DataHr, stores them with addHeartbeat and adds the
	 * count to wsp.total; a page of 1000 rows posts the next request, a shorter page, an empty or
	 * missing list or a null body posts MSG_WEB_SYNC_DATA_DONE, and a parse error clears
	 * mSyncAction.
	 */
	private void handleHr(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataHr> mDataHrList = new ArrayList<DataHr>(length);
					for (int i = 0; i < length; i++) {
						DataHr dataHr = new DataHr();
						JSONObject jsonObject = list.getJSONObject(i);
						dataHr.setId(jsonObject.getLong("id"));
						dataHr.setHrtype(jsonObject.getInt("hrtype"));
						dataHr.setHrvalue(jsonObject.getInt("hrvalue"));
						dataHr.setWarning(jsonObject.getInt("warning"));
						dataHr.setRemark(jsonObject.getString("remark"));
						// The server sends seconds; multiplying by 1000 gives the millisecond
						// times the local tables and the bounds use.
						dataHr.setDatetime(jsonObject.getLong("measuredate") * 1000);
						dataHr.setSavetime(jsonObject.getLong("savedate") * 1000);
						dataHr.setDid(wsp.did);
						mDataHrList.add(dataHr);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleHr s=" + Util.formatDateTime(dataHr.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" + Util.formatDateTime(dataHr.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						// Only the last row of the page moves the range: an earlier-sync lowers
						// endTime to its savetime, otherwise startTime rises to it. Example: a
						// forward sync from startTime 5000000 whose last row was saved at 7000000
						// starts the next page at 7000000.
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (dataHr.getSavetime() < wsp.endTime) {
									wsp.endTime = dataHr.getSavetime();
								}
							} else if (dataHr.getSavetime() > wsp.startTime) {
								wsp.startTime = dataHr.getSavetime();
							}
						}
					}
					// addHeartbeat takes the did as a string, unlike the other add methods.
					HealthControl.getInstance().addHeartbeat(String.valueOf(wsp.did), mDataHrList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					HealthDayLog.i(TAG, "====handleHr====sendSyncDoneMsg===111");
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handleHr====e===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for temperature entries, stored with addTemperature.
	 */
	private void handleTe(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataTe> mDataList = new ArrayList<DataTe>(length);
					for (int i = 0; i < length; i++) {
						DataTe data = new DataTe();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setTempvalue((float)jsonObject.getDouble("tempvalue"));
						data.setTemptype(jsonObject.getInt("temptype"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleTe=s=" + Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" + Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else if (data.getSavetime() > wsp.startTime) {
								wsp.startTime = data.getSavetime();
							}
						}
					}
					HealthControl.getInstance().addTemperature(wsp.did, mDataList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					HealthDayLog.i(TAG, "====handleTe====sendSyncDoneMsg===111");
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handleTe====e1===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for blood glucose entries, stored with addBloodGlucose; both glu and
	 * gluvalue are read as floats.
	 */
	private void handleBg(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataBg> mDataList = new ArrayList<DataBg>(length);
					for (int i = 0; i < length; i++) {
						DataBg data = new DataBg();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setGlu((float)jsonObject.getDouble("glu"));
						data.setGluvalue((float)jsonObject.getDouble("gluvalue"));
						data.setGlutype(jsonObject.getInt("glutype"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleBg=s=" + Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" + Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else if (data.getSavetime() > wsp.startTime) {
								wsp.startTime = data.getSavetime();
							}
						}
					}
					HealthControl.getInstance().addBloodGlucose(wsp.did, mDataList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handleBg====e===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for step count entries, which carry no id and are stored by one of
	 * two methods depending on the direction.
	 */
	private void handlePe(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataPe> mDataList = new ArrayList<DataPe>(length);
					for (int i = 0; i < length; i++) {
						DataPe dataPe = new DataPe();
						JSONObject jsonObject = list.getJSONObject(i);
						dataPe.setStepcount(jsonObject.getInt("stepcount"));
						dataPe.setCalories(jsonObject.getInt("calories"));
						dataPe.setDistance(jsonObject.getInt("distance"));
						dataPe.setDatetime(jsonObject.getLong("measuredate") * 1000);
						dataPe.setSavetime(jsonObject.getLong("savedate") * 1000);
						dataPe.setDid(wsp.did);
						mDataList.add(dataPe);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handlePe=s=" + Util.formatDateTime(dataPe.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" +Util.formatDateTime(dataPe.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (dataPe.getSavetime() < wsp.endTime) {
									wsp.endTime = dataPe.getSavetime();
								}
							} else if (dataPe.getSavetime() > wsp.startTime) {
								wsp.startTime = dataPe.getSavetime();
							}
						}
					}
					// Earlier-sync pages go to addHistoryStepCount with datetime ASC and forward
					// pages to addStepCount with datetime DESC; the order text is passed on to
					// HealthControl.
					if (wsp.isSyncEarlier())
						HealthControl.getInstance().addHistoryStepCount(wsp.did, mDataList, "datetime" + " ASC");
					else
						HealthControl.getInstance().addStepCount(wsp.did, mDataList, "datetime" + " DESC");
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handlePe====e===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for blood pressure entries with their seven integer fields, stored
	 * with addBloodp.
	 */
	private void handleBp(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataBp> mDataList = new ArrayList<DataBp>(length);
					for (int i = 0; i < length; i++) {
						DataBp data = new DataBp();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setSbp(jsonObject.getInt("sbp"));
						data.setDbp(jsonObject.getInt("dbp"));
						data.setDp(jsonObject.getInt("dp"));
						data.setHr(jsonObject.getInt("hr"));
						data.setMap(jsonObject.getInt("map"));
						data.setBlood_type(jsonObject.getInt("blood_type"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setRemark(jsonObject.getString("remark"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleBp=s=" + Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" + Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else if (data.getSavetime() > wsp.startTime) {
								wsp.startTime = data.getSavetime();
							}
						}
					}
					HealthControl.getInstance().addBloodp(wsp.did, mDataList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handleBp====e===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for sleep entries, stored with addSleep.
	 */
	private void handleSl(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataSl> mDataList = new ArrayList<DataSl>(length);
					for (int i = 0; i < length; i++) {
						DataSl data = new DataSl();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setDeep(jsonObject.getInt("deepperc"));
						data.setQuiet(jsonObject.getInt("quiteperc"));
						// sleepdate, wakeupdate and sleeptimes are stored as received, without the
						// seconds-to-milliseconds step used for measuredate and savedate.
						data.setStart(jsonObject.getLong("sleepdate"));
						data.setEnd(jsonObject.getLong("wakeupdate"));
						data.setDuration(jsonObject.getLong("sleeptimes"));
						data.setSleepData(jsonObject.getString("sleepdata"));
						data.setMaxHr(jsonObject.getInt("highhr"));
						data.setMinHr(jsonObject.getInt("lowhr"));
						data.setAveHr(jsonObject.getInt("avghr"));
						data.setDatetime(jsonObject.getLong("measuredate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handleSl=s=" + Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" +Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else if (data.getSavetime() > wsp.startTime) {
								wsp.startTime = data.getSavetime();
							}
						}
					}
					HealthControl.getInstance().addSleep(wsp.did, mDataList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handleSl====e===" + e1.toString());
				// A parse error here posts MSG_WEB_SYNC_DATA_DONE as well as the clear, so a full
				// sync still goes on to the next type.
				sendSyncDoneMsg(wsp);
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Same paging as handleHr for location entries, stored with addLocations.
	 */
	private void handlePos(JSONObject jsonBodyObject, WebSyncParam wsp) {
		if (jsonBodyObject == null) {
			sendSyncDoneMsg(wsp);
		} else {
			try {
				if (jsonBodyObject.has("list") && !jsonBodyObject.isNull("list")) {
					JSONArray list = jsonBodyObject.getJSONArray("list");
					int length = list.length();
					List<DataPos> mDataList = new ArrayList<DataPos>(length);
					for (int i = 0; i < length; i++) {
						DataPos data = new DataPos();
						JSONObject jsonObject = list.getJSONObject(i);
						data.setId(jsonObject.getLong("id"));
						data.setType(jsonObject.getInt("loctype"));
						data.setCoordtype(jsonObject.getInt("coordtype"));
						data.setDirect(jsonObject.getDouble("direct"));
						data.setSpeed(jsonObject.getDouble("speed"));
						data.setSatellites(jsonObject.getInt("satellites"));
						data.setWarning(jsonObject.getInt("warning"));
						data.setAddress(jsonObject.getString("location"));
						// The latitude comes from the key laltitude and the time below from
						// loctiondate, spelled as the reply uses them.
						data.setLatitude(jsonObject.getDouble("laltitude"));
						data.setLongitude(jsonObject.getDouble("longitude"));
						data.setDatetime(jsonObject.getLong("loctiondate") * 1000);
						data.setSavetime(jsonObject.getLong("savedate") * 1000);
						data.setDid(wsp.did);
						mDataList.add(data);
						if (DEBUG)
							HealthDayLog.i(TAG, "=handlePos=s" + Util.formatDateTime(data.getSavetime(), "yyyy-MM-dd HH:mm:ss")
								+ " m=" + Util.formatDateTime(data.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
						if (i == length - 1) {
							if (wsp.isSyncEarlier()) {
								if (data.getSavetime() < wsp.endTime) {
									wsp.endTime = data.getSavetime();
								}
							} else if (data.getSavetime() > wsp.startTime) {
								wsp.startTime = data.getSavetime();
							}
						}
					}
					HealthControl.getInstance().addLocations(wsp.did, mDataList);
					wsp.total = wsp.total + length;
					if (length < ONCE_SYNC_SIZE) {
						sendSyncDoneMsg(wsp);
					} else {
						sendSyncNextMsg(wsp);
					}
				} else {
					sendSyncDoneMsg(wsp);
				}
			} catch (final Exception e1) {
				HealthDayLog.i(TAG, "====handlePos====e===" + e1.toString());
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
			}
		}
	}
	
	/**
	 * Queues the end of the current type; mHandler then picks the next type or clears the action.
	 */
	private void sendSyncDoneMsg(WebSyncParam wsp) {
		Message msgDone = mHandler.obtainMessage(MSG_WEB_SYNC_DATA_DONE);
		msgDone.obj = wsp;
		mHandler.sendMessage(msgDone);
	}
	
	/**
	 * Queues MSG_WEB_SYNC_DATA with wsp, both for the next page, where the moved bounds are kept,
	 * and for the next type, where startTime was reset to 0 so the range is recomputed.
	 */
	private void sendSyncNextMsg(WebSyncParam wsp) {
		Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
		msg.obj = wsp;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Handle of the running APK download, used by the dialog's cancel button and by
	 * cancleDownloadApk.
	 */
	RequestHandle rhDownload = null;
	/**
	 * Downloads the APK from url into GuardEnvoy.apk in the Watch folder with a progress dialog,
	 * checks that it is signed like the running app and then opens the installer; while a download
	 * runs, another call only re-shows the dialog.
	 */
	public void downloadNewApk(String url) {
		if (isDownloadingApk) {
			if (otaProgressDialog != null) {
				otaProgressDialog.show();
			}
		} else {
			HealthDayLog.i(TAG, "downloadNewApk===post==url=====" + url);
			
			if (!Util.isExistSDCard() || !Util.diskSpaceAvailable()) {
				Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
			} else {
				File sampleDir = Environment.getExternalStorageDirectory();
				if (!sampleDir.canWrite()) {
					Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
				} else {
					File sampleDir1 = new File(sampleDir.getAbsolutePath() + "/Watch");
					if (!sampleDir1.exists()) {
						sampleDir1.mkdirs();
					}
					final File fileApk = new File(sampleDir1.getAbsolutePath(), "GuardEnvoy.apk");
					showUpdateProgress();
					// Set before the request starts so a repeated call during the download does
					// not start a second one.
					isDownloadingApk = true;
					rhDownload = HttpUtil.get(url, new FileAsyncHttpResponseHandler(fileApk) {
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
							// The dialog stays open with the failure text; the flag is cleared so
							// the next call tries again.
							otaProgressDialog.setMessage(getString(R.string.download_failed));
							isDownloadingApk = false;
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, File file) {
							HealthDayLog.i(TAG, "downloadNewApk==onSuccess=====");
							// The file is installed only when isSignedLikeThisApp accepts it;
							// otherwise it is deleted and the dialog shows the failure text.
							if (!isSignedLikeThisApp(file)) {
								HealthDayLog.e(TAG, "downloadNewApk==signature mismatch=====");
								otaProgressDialog.setMessage(getString(R.string.download_failed));
								isDownloadingApk = false;
								file.delete();
								return;
							}
							otaProgressDialog.setMessage(getString(R.string.downloaded_success));
							isDownloadingApk = false;
							otaProgressDialog.cancel();
							// The static reference is dropped after a successful download;
							// justShowProgress must not be called again until showUpdateProgress
							// makes a new dialog.
							otaProgressDialog = null;
							installApk(file);
						}
						
						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Percent of bytes written: 524288 of 2097152 gives 25, and the text
							// reads 0.50 / 2.00M since both sizes are divided by 1048576.
							int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							otaProgressDialog.setProgress(count);
							otaProgressDialog.setMessage(getString(R.string.downloading_new_version) + " "
									+ String.format("%.2f", bytesWritten / (1024.0f * 1024.0f)) + " / "
									+ String.format("%.2f", totalSize / (1024.0f * 1024.0f)) + "M");
							HealthDayLog.i("downloadNewApk Progress>>>>>", bytesWritten + " / " + totalSize);
						}
						
						@Override
						public boolean deleteTargetFile() {
							HealthDayLog.i(TAG, "downloadNewApk==deleteTargetFile=====");
							return super.deleteTargetFile();
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							HealthDayLog.i(TAG, "downloadNewApk==onFinish=====");
						}
						
						@Override
						public void onCancel() {
							// Cancelling, from the dialog or cancleDownloadApk, clears the flag so
							// a later call starts over.
							super.onCancel();
							isDownloadingApk = false;
							HealthDayLog.i(TAG, "downloadNewApk==onCancel=====");
						}
					});
				}
			}
		}
	}
	
	/**
	 * Accepts an archive only if it parses, names this app's package and carries the same set of
	 * signatures as the installed app; any exception counts as a mismatch.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order, so the same signatures listed in another order
			// still match.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			HealthDayLog.e(TAG, "isSignedLikeThisApp==" + e.toString());
			return false;
		}
	}
	
	/**
	 * 安装APK
	 */
	public void installApk(final File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// A Service is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * cancel(true) asks the request to stop, interrupting it if running; the handler's onCancel
	 * then clears isDownloadingApk.
	 */
	public void cancleDownloadApk() {
		if (rhDownload != null)
			rhDownload.cancel(true);
	}
	
	/**
	 * Static and shared between calls: created by showUpdateProgress, updated by the download
	 * callbacks and set to null after a successful download.
	 */
	private static ProgressDialog otaProgressDialog; // OTA
	
	/**
	 * Requires showUpdateProgress to have made the dialog first; the field is null before that and
	 * after a successful download.
	 */
	public void justShowProgress() {
		otaProgressDialog.show();
	}
	
	/**
	 * Makes a new dialog on each call and replaces the static reference, so the download callbacks
	 * update only the newest dialog.
	 */
	public void showUpdateProgress() {
		otaProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		// A Service has no activity window, so the dialog uses the system alert window type to
		// show over other apps.
		otaProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		otaProgressDialog.setMessage(getString(R.string.downloading_new_version));
		otaProgressDialog.setTitle(R.string.download_new_version);
		// Cancel hides the dialog and stops the download through rhDownload.
		otaProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				otaProgressDialog.dismiss();
				if (rhDownload != null) {
					boolean cancle = rhDownload.cancel(true);
					HealthDayLog.i("otaProgressDialog", "==stop download apk======" + cancle);
				}
			}
		});
		// The neutral button only hides the dialog; the download goes on, and justShowProgress or
		// another downloadNewApk call shows it again.
		otaProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.background_download), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				otaProgressDialog.dismiss();
			}
		});
		otaProgressDialog.setCanceledOnTouchOutside(false);
		otaProgressDialog.setProgress(0);
		// A maximum of 100 matches the percent value computed in onProgress.
		otaProgressDialog.setMax(100);
		otaProgressDialog.show();
	}
	
	//查询广告
	public void quireAdPic() {
		// Asks the ad server for its list with edition gc; a reply whose text from the first [
		// contains position goes to checkAdPic, and other replies or failures are only logged.
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("edition", "gc");
			jsonData = jsonObject.toString();
		}catch (JSONException e) {
			e.printStackTrace();
			HealthDayLog.e(TAG, "==quireAdPic===="+e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==quireAdPic===="+e.toString());
			return;
		}
		
		HttpUtil.post(this, "http://203.0.113.20/apk/adspiclist.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==quireAdPic == onSuccess===="+response);
					int indexStart = response.indexOf("[");
					if (indexStart != -1) {
						response = response.substring(indexStart);
						if (response.contains("position")) {
							checkAdPic(response);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, "=quireAdPic=onFailure==statusCode=="+statusCode+"==error="+error.toString());
			}
		});

	}
	
	/**
	 * Rebuilds mAdLogoList from the reply, keeping only entries whose haveNewNum is true, and
	 * starts the download loop if any remain.
	 */
	public void checkAdPic(String jsonStr) {
		HealthDayLog.i(TAG, "call checkAdPic()");
		// Cleared first, so entries left from an earlier list are dropped.
		mAdLogoList.clear();
		if (jsonStr != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonStr);
				for (int i=0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String position = jsonObject.getString("position");
					String pic = jsonObject.getString("pic");
					String num = jsonObject.getString("num");
					AdLogo mAdLogo = new AdLogo(position,pic,num);
					if (!mAdLogo.haveNewNum()) {
						HealthDayLog.i(TAG, "haveNewNum false");
					} else {
						HealthDayLog.i(TAG, "add mAdLogo");
						mAdLogoList.add(mAdLogo);
					}
				}
				if (mAdLogoList.size() > 0) {
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_ADLOGO);
				}
			} catch (JSONException e1) {
				// A parse error part way keeps the entries added so far but posts no download
				// message.
				HealthDayLog.i(TAG, "=====checkAdPic===e1===" + e1.toString());
			}
		}
	}
	
	
	/**
	 * Fetches the first queued ad image into a temporary file, replaces the final file with it,
	 * records the number with saveNum, drops the entry and posts MSG_DOWNLOAD_ADLOGO after 200 ms
	 * for the next; a failure only drops the entry.
	 */
	public void downloadAdLogoImage() {
		HealthDayLog.i(TAG, "call downloadAdLogoImage()");
		if (mAdLogoList.size() > 0) {
			if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
				File sampleDir = Environment.getExternalStorageDirectory();
				if (!sampleDir.canWrite()) {
					Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
				} else {
					File sampleDir1 = new File(sampleDir.getAbsolutePath() + "/Watch");
					final AdLogo adLogo = mAdLogoList.get(0);
					String picPath = adLogo.getPic();
					final File adLogoImg = new File(sampleDir1.getAbsolutePath(), adLogo.getTypeName());
					// A temporary file left by an unfinished earlier round is deleted before the
					// download starts.
					final File adLogoTmpImg = new File(sampleDir1.getAbsolutePath(), adLogo.getTypeTmpName());
					if (!sampleDir1.exists()) {
						sampleDir1.mkdirs();
					} else if (adLogoTmpImg.exists()){
						adLogoTmpImg.delete();
					}
					String url = "http://203.0.113.20/" + picPath;
					HealthDayLog.e(TAG, "==downloadAdLogoImage==picPath url"+url);
					HttpUtil.get(url, new BinaryHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					        FileOutputStream oStream = null;
					        try {
					            oStream = new FileOutputStream(adLogoTmpImg);
					            oStream.write(binaryData);
					            oStream.flush();
					        } catch (Exception e) {
					        	HealthDayLog.e(TAG, "==downloadAdLogoImage==" + e.toString());
					        } finally {
					            if (oStream != null) {
					                try {
					                    oStream.close();
					                } catch (Exception e) {
					                    HealthDayLog.e(TAG, "==downloadAdLogoImage==" + e.toString());
					                }
					            }
					        }
					        adLogo.saveNum();
					        mAdLogoList.remove(0);
					        // The old final file is removed first so the renamed temporary file
					        // takes its name, and the final file changes only after the write step
					        // has ended.
					        if (adLogoImg.exists()) {
					        	adLogoImg.delete();
					        }
					        adLogoTmpImg.renameTo(adLogoImg);
							mHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_ADLOGO, 200);
							// Entries whose isLogo is false announce their position with an
							// ADLOGO_UPDATE broadcast.
							if (!adLogo.isLogo()) {
								notifyAdLogoUpdate(adLogo.getPosition());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
							HealthDayLog.e(TAG, "==downloadAdLogoImage==onFailure==statusCode" + statusCode);
							mAdLogoList.remove(0);
							mHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_ADLOGO, 200);
						}
					});
				}
			} else {
				mAdLogoList.clear();
				Toast.makeText(this, R.string.sdcard_not_exist_or_space_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void notifyAdLogoUpdate(String position) {
		HealthDayLog.i(TAG, "notifyAdLogoUpdate "+position);
		Intent mAdLogoUpdateIntent = new Intent();
		mAdLogoUpdateIntent.setAction("ADLOGO_UPDATE");
		// The extra key is EXTRA_POSTION, spelled as receivers must read it.
		mAdLogoUpdateIntent.putExtra("EXTRA_POSTION", position);
		sContext.sendBroadcast(mAdLogoUpdateIntent);	
	}

	
	/**
	 * 查询新的留言信息
	 */
	public void requireUpdateChatMsg(String imei) {
		// Same path as an AUDIO_NEW MQTT broadcast: MSG_MQTT_NEW_MSG 800 ms later with the given
		// imei.
		Message msg = mHandler.obtainMessage(MSG_MQTT_NEW_MSG);
		Bundle bundle = new Bundle();
		bundle.putString("imei", imei);
    	msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, 800);
	}
	
	private void quireChatMsg(final String imei) {
	}
	
	private void handleQuireMsgResult(int did, String json) {	
	}
	
	/**
	 * Each call queues one upload step 1 s later; uploadMsgPhoto calls it again after every
	 * outcome, which forms the upload loop.
	 */
	public void askSendMsgPhoto(int did, long datetiem){
    	Message msg = mHandler.obtainMessage(MSG_ASK_SEND_MSG_PHOTO);
    	Bundle bundle = new Bundle();
		bundle.putInt("DEV_DID", did);
		bundle.putLong("datetime", datetiem);
    	msg.setData(bundle);
    	mHandler.sendMessageDelayed(msg, 1000);
    }
	
	/**
	 * 开始上传信息到服务器
	 */
	public void uploadMsgPhoto(final int did, final long datetime){
		// Picks the oldest message for did with sendState 2, msgType 2 and empty content, sent at
		// or after datetime, uploads its file and then queues the next step; the loop ends when no
		// row matches.
		String selection = "did=" + did + " and sendState=2 and msgType=2 and msgContent='' and sendDate>=" + datetime;
		Cursor mCursor = HealthControl.getInstance().getChatMsgs(selection, "sendDate ASC");
		final ChatMsgEntity chatMsgTemp;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				chatMsgTemp = new ChatMsgEntity(mCursor);
			} else 
				chatMsgTemp = null;
			mCursor.close();
		} else
			chatMsgTemp = null;
		
		final ChatMsgEntity chatMsg = chatMsgTemp;
		if (chatMsg != null) {
			final File file = new File(chatMsg.getMsgUrl());
			if (file.exists()) {
				int uid = Util.getPrefKeyValue("use_uid", 0);
				String token = Util.getPrefKeyValue("use_token", "");
				FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
				// The upload URL carries the stored uid and token, file type 2 and the file's
				// length in bytes.
				String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid + "&token=" + token + "&filetype=2&filesize=" + file.length();
				HttpUtil.post(this, useUrl, fileEntity, "application/octet-stream", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody.length > 0) {
							try {
								String response = new String(responseBody);
								JSONObject jsonObject = new JSONObject(response);
								HealthDayLog.i(TAG, "uploadFile="+response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
									if (jsonBodyObject.has("fileurl")) {
										String fileurl = jsonBodyObject.getString("fileurl");
										// The returned file URL becomes the message content, which
										// also takes the row out of the selection above since its
										// content is no longer empty.
										chatMsg.setMsgContent(fileurl);
										HealthControl.getInstance().updateMsgContent(chatMsg);										
										sendChatMsg(chatMsg, fileurl);
										
										//下一步上传文件
										askSendMsgPhoto(did, datetime);										
									} else {
										// Each failure sets sendState to 0, which takes the row
										// out of the selection, so the loop moves to the next
										// photo instead of retrying this one.
										chatMsg.setSendState(0);
										HealthControl.getInstance().updateMsgSendState(chatMsg);
										askSendMsgPhoto(did, datetime);
									}
								} else {
									chatMsg.setSendState(0);
									HealthControl.getInstance().updateMsgSendState(chatMsg);
									askSendMsgPhoto(did, datetime);
								}
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								chatMsg.setSendState(0);
								HealthControl.getInstance().updateMsgSendState(chatMsg);
								askSendMsgPhoto(did, datetime);
							}
						} else {
							chatMsg.setSendState(0);
							HealthControl.getInstance().updateMsgSendState(chatMsg);
							askSendMsgPhoto(did, datetime);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						chatMsg.setSendState(0);
						HealthControl.getInstance().updateMsgSendState(chatMsg);
						askSendMsgPhoto(did, datetime);
					}
					
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						int i = (int) ((bytesWritten *1.0 / totalSize) * 100);
						HealthDayLog.i("Progress>>>>>", bytesWritten + " / " + totalSize);
					}
					
					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}
				});
			} else {
				// A missing local file is handled like a failed upload.
				chatMsg.setSendState(0);
				HealthControl.getInstance().updateMsgSendState(chatMsg);
				askSendMsgPhoto(did, datetime);
			}
		}
	}
	
	/**
	 * Builds the chat JSON for a message whose content is already the uploaded URL and hands it to
	 * PushService with code 200; a JSON error or a missing PushService marks the message failed
	 * and queues the next upload step.
	 */
	public void sendChatMsg(ChatMsgEntity mChatMsg, String url) {
		JSONObject jsonObject;
		try {
			jsonObject=new JSONObject();
			jsonObject.put("category", mChatMsg.getMsgType());
			// Only category 3 carries an audio length; filesize is 0 on both branches.
			if (3 == mChatMsg.getMsgType()) {
				jsonObject.put("length", mChatMsg.getAudiolen());
			} else {
				jsonObject.put("length", 0);
			}
			if (1 == mChatMsg.getMsgType()) {
				jsonObject.put("filesize", 0);
			} else {
				jsonObject.put("filesize", 0);
			}
			jsonObject.put("content", mChatMsg.getMsgContent());
			jsonObject.put("did", mChatMsg.getDid());
			// The server gets the send time in seconds, while the row keeps milliseconds.
			jsonObject.put("sendtime", mChatMsg.getSendDate()/1000);
			jsonObject.put("usertype", 3);
			jsonObject.put("mid", mChatMsg.getMsgUid());
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "=sendChatMsg=e="+e.toString());
			mChatMsg.setSendState(0);
			HealthControl.getInstance().updateMsgSendState(mChatMsg);
			askSendMsgPhoto(mChatMsg.getDid(), mChatMsg.getSendDate());
			return;
		}
		PushService pushService = PushService.getInstance();
		if (pushService != null) {
			pushService.sendChatMsg(200, jsonObject, mChatMsg.getMsgUid(), 1);
		} else {
			mChatMsg.setSendState(0);
			HealthControl.getInstance().updateMsgSendState(mChatMsg);
			askSendMsgPhoto(mChatMsg.getDid(), mChatMsg.getSendDate());
		}
	}
	
	/**
	 * Shows a new order twice, as a notification and as a system alert dialog; View opens
	 * EarlyOrderDetails with the order id, and Cancel only closes the dialog.
	 */
	public void orderComming(final String orderId) {
		notifyUser(getString(R.string.envoy_order), getString(R.string.envoy_order), getString(R.string.order_num)+orderId, orderId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(HealthDayService.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(getString(R.string.order_num)+orderId);
		builder.setTitle(R.string.envoy_order);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setPositiveButton(R.string.help_tip_view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ENVOY_ORDERID", orderId);
				intent.setClass(sContext, EarlyOrderDetails.class);
				startActivity(intent);
			}
		});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(false);
		// As with the update dialog, the system alert window type lets this dialog appear from the
		// service without an activity.
		mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mAlertDialog.show();
	}
	
}
