/*
 * Shows the settings screen for one device: a left menu list picks which settings fragment fills
 * the right pane, and each fragment is built from the WSettings row stored for that device.
 * onCreate reads the device id from the intent, looks up the device type, loads the stored row
 * through HealthControl, asks HealthDayService to query the remote settings, and registers a
 * receiver. If a stored row exists, the first menu entry is checked and its fragment shown. On the
 * settings-changed broadcast, updateWSettings rereads the row and pushes it into the fragment for
 * the checked menu position, so fragment fields and menu positions must stay in step. A static
 * handler shows and dismisses a progress dialog by message code.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.guardenvoy.fragment.BaseFragment;
import com.fenvitix.guardenvoy.fragment.BgSettingsFragment;
import com.fenvitix.guardenvoy.fragment.BpSettingsFragment;
import com.fenvitix.guardenvoy.fragment.HrSettingsFragment;
import com.fenvitix.guardenvoy.fragment.LeaveMsgSettingsFragment;
import com.fenvitix.guardenvoy.fragment.PeSettingsFragment;
import com.fenvitix.guardenvoy.fragment.PosSettingsFragment;
import com.fenvitix.guardenvoy.fragment.SdSettingsFragment;
import com.fenvitix.guardenvoy.fragment.SdT9sSettingsFragment;
import com.fenvitix.guardenvoy.fragment.SedSettingsFragment;
import com.fenvitix.guardenvoy.fragment.SlSettingsFragment;
import com.fenvitix.guardenvoy.fragment.SosSettingsFragment;
import com.fenvitix.guardenvoy.fragment.TeSettingsFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingsActivity  extends BaseActivity{
	private static final String TAG = "DeviceSettingsActivity";
	
	ImageView mABImageMenu;
	TextView mABTextMenu;
	TextView mABTitle;
	ListView mListViewMenu;
	
	MyReceiver myReceiver;
	
	private FragmentManager fragmentManager;
	/**
	 * Each fragment field holds the instance last placed in the right pane for its menu position.
	 * It stays null until that position is first chosen; updateWSettings and updateByMqttMsg call
	 * the field for the checked position only.
	 */
	HrSettingsFragment mHrSettingsFragment = null;
	PeSettingsFragment mPeSettingsFragment = null;
	PosSettingsFragment mPosSettingsFragment = null;
	SlSettingsFragment mSlSettingsFragment = null;
	BpSettingsFragment mBpSettingsFragment = null;
	BgSettingsFragment mBgSettingsFragment = null;
	TeSettingsFragment mTeSettingsFragment = null;
	/**
	 * Typed as BaseFragment because position 7 holds either SdT9sSettingsFragment (type 1) or
	 * SdSettingsFragment (type 2). Callers cast by mType, so their casts must match the class
	 * created in the menu click handler.
	 */
	BaseFragment mSdSettingsFragment = null;
	SedSettingsFragment mSedSettingsFragment = null;
	SosSettingsFragment mSosSettingsFragment = null;
	LeaveMsgSettingsFragment mLeaveMsgSettingsFragment = null;
	
	int mType;//1，T9S手表  2，SE手表
	/**
	 * Device id from the "DEV_DID" extra; it is 0 when the extra is absent, and then
	 * updateWSettings skips the database read.
	 */
	int mDid = 0;
	/**
	 * Current settings row. It is null until a stored row is found, and while it is null menu
	 * clicks show nothing.
	 */
	WSettings mWSettings = null;

	/**
	 * Message codes for MyHandler: SHOW_PROGRESS_DIALOG opens the dialog, DIS_PROGRESS_DIALOG
	 * drops pending show messages and dismisses it.
	 */
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DIS_PROGRESS_DIALOG = 2;
	/**
	 * Built with this activity so the handler can create dialogs on it; the handler keeps the
	 * activity only through a weak reference.
	 */
	public final MyHandler mHandler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_settings);
		
		Intent intent = getIntent();
		mDid = intent.getIntExtra("DEV_DID", 0);
		// The type decides which class fills position 7 and whether menu row 10 is visible; a type
		// other than 1 or 2 leaves position 7 with no fragment.
		mType = HealthControl.getInstance().getMemberDeviceType(mDid);
		
		View view = initActionbar(R.layout.custom_actionbar_layout);
		mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.main_layout_settings_txt);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		fragmentManager = getFragmentManager();
		
		mListViewMenu = (ListView) findViewById(R.id.left_menu_settings);
		// Labels come from the settings_menu_items array, whose order must match the switch cases
		// below, from 0 for heart rate up to 10 for leave message.
		mListViewMenu.setAdapter(new MyAdapter(this, getResources().getStringArray(R.array.settings_menu_items)));
		mListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// With no settings row no fragment can be built, so the click is undone by
				// unchecking that row.
				if(mWSettings!=null){
					// Every click builds a new fragment and replaces whatever is in right_content,
					// so the field for the clicked position always refers to the fragment on
					// screen.
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					switch(position){
					case 0://心率设置
						mHrSettingsFragment = new HrSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mHrSettingsFragment);
						break;
					case 1://计步设置
						mPeSettingsFragment = new PeSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mPeSettingsFragment);
						break;
					case 2://定位设置
						mPosSettingsFragment = new PosSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mPosSettingsFragment);
						break;
					case 3://睡眠设置
						mSlSettingsFragment = new SlSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSlSettingsFragment);
						break;
					case 4://血压设置
						mBpSettingsFragment = new BpSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mBpSettingsFragment);
						break;
					case 5://血糖设置
						mBgSettingsFragment = new BgSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mBgSettingsFragment);
						break;
					case 6://体温设置
						mTeSettingsFragment = new TeSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mTeSettingsFragment);
						break;
					case 7:
						// For an mType other than 1 or 2 the transaction gets no operation and
						// mSdSettingsFragment keeps its earlier value.
						if(1 == mType){
							mSdSettingsFragment = new SdT9sSettingsFragment(mWSettings);
							transaction.replace(R.id.right_content, mSdSettingsFragment);
						} else if(2 == mType){
							mSdSettingsFragment = new SdSettingsFragment(mWSettings);
							transaction.replace(R.id.right_content, mSdSettingsFragment);
						}
						break;					
					case 8://久坐设置
						mSedSettingsFragment = new SedSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSedSettingsFragment);
						break;					
					case 9://SOS设置
						mSosSettingsFragment = new SosSettingsFragment(mWSettings);
						transaction.replace(R.id.right_content, mSosSettingsFragment);
						break;
					case 10:
						// Position 10 is given the device id as a string rather than the settings
						// row, and updateWSettings has no branch for it.
						mLeaveMsgSettingsFragment = new LeaveMsgSettingsFragment(String.valueOf(mDid));
						transaction.replace(R.id.right_content, mLeaveMsgSettingsFragment);
						break;
					}
					// Commit runs even when no case matched, e.g. position 7 with an unknown type;
					// the transaction then has no operations and the right pane is unchanged.
					transaction.commit();
				} else {
					mListViewMenu.setItemChecked(position, false);
				}
			}
		});

		// Registered here and unregistered in onDestroy, one pairing per activity instance.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION"); 
		filter.addAction("com.fenvitix.se.MSGRECVD");
		registerReceiver(myReceiver, filter);
		
		// The stored row is read at once; the remote query started inside returns later, so only
		// the stored row decides the first fragment shown below.
		getWSettingsByDeviceId(mDid);   //获取用户设置
		// Checking position 0 makes getCheckedItemPosition return 0 later, so updateWSettings
		// refreshes the heart-rate fragment created here.
		if(null != mWSettings){
			mListViewMenu.requestFocus();
			mListViewMenu.setItemChecked(0, true);
			mListViewMenu.setSelection(0);
			mListViewMenu.smoothScrollToPosition(0);
			
			FragmentTransaction transaction = fragmentManager.beginTransaction();
				mHrSettingsFragment = new HrSettingsFragment(mWSettings);
				transaction.replace(R.id.right_content, mHrSettingsFragment);
			transaction.commit();
		}
	}
	
	/**
	 * mWSettings is replaced only when the cursor has a first row; a null or empty cursor keeps
	 * the previous value, which is null on the first call. The cursor is closed whenever it is
	 * non-null, and the remote query is started in every case.
	 */
	public void getWSettingsByDeviceId(int did) {
		Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
		if (mCurWSettings != null) {
			if(mCurWSettings.moveToFirst()) {
				mWSettings = new WSettings(mCurWSettings);
			}	
			mCurWSettings.close();
		}
		// Passes a null topic; queryWebSettings forwards only the device id.
		queryWebSettings(did, null);
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myReceiver);  
	}  
	       
	
	/**
	 * Called by MyReceiver on the settings-changed broadcast. Rereads the row only when mDid > 0,
	 * then routes the row to the fragment for the checked menu position.
	 */
	public void updateWSettings(){
		if(mDid > 0) {
			Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if (mCurWSettings != null) {
				if(mCurWSettings.moveToFirst()) {
					mWSettings = new WSettings(mCurWSettings);
				}	
				mCurWSettings.close();
			}
		}
		
		if(null != mWSettings){
			// getCheckedItemPosition returns a negative value when no row is checked, e.g. when
			// the first load found no settings and clicks were unchecked.
			int index=mListViewMenu.getCheckedItemPosition();
			HealthDayLog.d(TAG, "-->index===" + index);
			// First time a row becomes available: check position 0 and show a new heart-rate
			// fragment, as onCreate does when the row exists at start.
			if(index < 0){
				mListViewMenu.requestFocus();
				mListViewMenu.setItemChecked(0, true);
				mListViewMenu.setSelection(0);
				mListViewMenu.smoothScrollToPosition(0);
				
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				mHrSettingsFragment = new HrSettingsFragment(mWSettings);
				transaction.replace(R.id.right_content, mHrSettingsFragment);
				transaction.commit();
				
				// commit schedules the transaction instead of running it, so this call reaches the
				// fragment before it is attached to the activity.
				mHrSettingsFragment.updateWSetting(mWSettings);
			} else if(index==0){
				HealthDayLog.d(TAG, "-->index=ddd==" + index);
				mHrSettingsFragment.updateWSetting(mWSettings);
			} else if(index==1){
				mPeSettingsFragment.updateWSetting(mWSettings);
			} else if(index==2){
				mPosSettingsFragment.updateWSetting(mWSettings);
			} else if(index==3){
				mSlSettingsFragment.updateWSetting(mWSettings);
			} else if(index==4){
				mBpSettingsFragment.updateWSetting(mWSettings);
			} else if(index==5){
				mBgSettingsFragment.updateWSetting(mWSettings);
			} else if(index==6){
				mTeSettingsFragment.updateWSetting(mWSettings);
			} else if(index==7){
				// The cast chosen by mType must match the class that the click handler created for
				// position 7.
				if(2 == mType){
					((SdSettingsFragment)mSdSettingsFragment).updateWSetting(mWSettings);
				} else if(1 == mType){
					((SdT9sSettingsFragment)mSdSettingsFragment).updateWSetting(mWSettings);
				}
			} else if(index==8){
				mSedSettingsFragment.updateWSetting(mWSettings);
			} else if(index==9){
				// Position 10 and any other index fall through without an update.
				mSosSettingsFragment.updateWSetting(mWSettings);
			}
		}
	}
	
	/**
	 * Handles the two actions added to the filter in onCreate, on the main thread.
	 */
	private class MyReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
			 if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())) {
				 HealthDayLog.i(TAG, "currentWSettings change ======>");
				 // Reloads the stored row and refreshes the visible fragment.
				 updateWSettings();
			 } else if ("com.fenvitix.se.MSGRECVD".equals(intent.getAction())) {
				// For the message broadcast, the topic, id, type and body extras are read and
				// logged; any of them may be null.
				String mqttTopic = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC");
				String mqttId = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID");
				String mqttType = intent.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE");
				String mqttMsg = intent.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY");
				HealthDayLog.i(TAG, "MyReceiver=mqttTopic=" + mqttTopic + ", mqttId=" + mqttId + ", mqttType=" + mqttType + ", mqttMsg=" + mqttMsg);
				
				if (mqttType != null) {
					getString(R.string.set_success);
				}
			} 
		}
	}
	
	/**
	 * Acts only when did equals this screen's device and the checked position matches the reply
	 * type. For example, with did == mDid, index 9 and type "SOS_CONTENT", the SOS fragment's
	 * dialog is dismissed; positions 4, 5, 6 and 10 have no matching type.
	 */
	public void updateByMqttMsg(int did, String type){
		if(mDid == did){
				int index=mListViewMenu.getCheckedItemPosition();
				if(index==0 && "HR_TIMING_SETUP".equals(type)){
					HealthDayLog.d(TAG, "-->index=ddd==" + index);
					mHrSettingsFragment.dismissDialog();
				} else if(index==1 && "SC_TIMING_SETUP".equals(type)){
					mPeSettingsFragment.dismissDialog();
				} else if(index==2 && "LO_TIMING_SETUP".equals(type)){
					mPosSettingsFragment.dismissDialog();
				} else if(index==3 && "SL_TIMING_SETUP".equals(type)){
					mSlSettingsFragment.dismissDialog();
				} else if(index==7 && "SPEED_SETUP".equals(type)){
					if(1 == mType){
						((SdT9sSettingsFragment)mSdSettingsFragment).dismissDialog();
					} else if(2 == mType){
						((SdSettingsFragment)mSdSettingsFragment).dismissDialog();
					}
				} else if(index==8 && "SEDENTARY_SETUP".equals(type)){
					mSedSettingsFragment.dismissDialog();
				} else if(index==9 && ("SOS_SETUP".equals(type) || "SOS_CONTENT".equals(type))){
					mSosSettingsFragment.dismissDialog();
				}
		}
	}

	/**
	 * Delegates to the HealthDayService singleton with the device id alone.
	 */
	public void queryWebSettings(final int did, final String topic){
		HealthDayService.getInstance().queryWebSettings(did);
    }

	
	/**
	 * Parses strSettings as a JSON array and reads every expected key from each object, then
	 * checks that the numeric fields parse. An object with a bad number is skipped with a toast; a
	 * missing key, bad JSON or short time string stops the loop through the outer catches. A null
	 * strSettings does nothing.
	 */
	private void successGetSettings(String strDid, String strSettings){
		if(strSettings != null){
			try {
				JSONArray jsonArray = new JSONArray(strSettings);
				
				for(int i=0; i<jsonArray.length(); i++){
		            JSONObject jsonObject = jsonArray.getJSONObject(i);
		            String hrs = jsonObject.getString("hrs");
		            // Time fields keep their first five characters with the colon removed, e.g.
		            // "08:30:00" becomes "0830"; a value shorter than five characters throws
		            // StringIndexOutOfBoundsException, caught by the generic catch below.
		            String hrs_tmp = hrs.substring(0,5).replace(":", "");
		            String hre = jsonObject.getString("hre");
		            String hre_tmp = hre.substring(0,5).replace(":", "");
		            
		            String hri = jsonObject.getString("hri");
		            String hrupperlimit = jsonObject.getString("hrupperlimit");
		            String hrlowerlimit = jsonObject.getString("hrlowerlimit");
		            String hralarm = jsonObject.getString("hralarm");
		            
		            String sbpupperlimit = jsonObject.getString("sbpupperlimit");
		            String sbplowerlimit = jsonObject.getString("sbplowerlimit");
		            String dbpupperlimit = jsonObject.getString("dbpupperlimit");
		            String dbplowerlimit = jsonObject.getString("dbplowerlimit");
		            String bpalarm = jsonObject.getString("bpalarm");
		            
		            String lowbs = jsonObject.getString("lowbs");
		            String highbs = jsonObject.getString("highbs");
		            String bsalarm = jsonObject.getString("bsalarm");
		            
		            String scs = jsonObject.getString("scs");
		            String scs_tmp = scs.substring(0,5).replace(":", "");
		            String sce = jsonObject.getString("sce");
		            String sce_tmp = sce.substring(0,5).replace(":", "");
		            String sci = jsonObject.getString("sci");
		            String stepcount = jsonObject.getString("stepcount");
		            
		            String los = jsonObject.getString("los");
		            String los_tmp = los.substring(0,5).replace(":", "");
		            String loe = jsonObject.getString("loe");
		            String loe_tmp = loe.substring(0,5).replace(":", "");
		            String loi = jsonObject.getString("loi");
		            String lng = jsonObject.getString("lng");
		            // org.json returns an explicit JSON null as the text "null", so null or empty
		            // values get defaults here: -999 for lng and lat, 300 for radius and 0 for
		            // status. These defaults then pass the parse checks below.
		            if(lng == null || lng.equals("null") || lng.length() == 0)
		            	lng = "-999";
		            String lat = jsonObject.getString("lat");
		            if(lat == null || lat.equals("null") || lat.length() == 0)
		            	lat = "-999";
		            String radius = jsonObject.getString("radius");
		            if(radius == null || radius.equals("null") || radius.length() == 0)
		            	radius = "300";
		            String status = jsonObject.getString("status");
		            if(status == null || status.equals("null") || status.length() == 0)
		            	status = "0";
		            
		            String sls = jsonObject.getString("sls");
		            String sls_tmp = sls.substring(0,5).replace(":", "");
		            String sle = jsonObject.getString("sle");
		            String sle_tmp = sle.substring(0,5).replace(":", "");
		            String sli = jsonObject.getString("sli");
		            
		            String sos1 = jsonObject.getString("sos1");
		            String sos2 = jsonObject.getString("sos2");
		            String sos3 = jsonObject.getString("sos3");
		            String soscontent = jsonObject.getString("soscontent");
		            
		            String sdnum1 = jsonObject.getString("sdnum1");
		            String sdnum2 = jsonObject.getString("sdnum2");
		            String sdnum3 = jsonObject.getString("sdnum3");
		            String sdnum4 = jsonObject.getString("sdnum4");
		            String seds = jsonObject.getString("sedstarttime");
		            String seds_tmp = seds.substring(0,5).replace(":", "");
		            String sede = jsonObject.getString("sedendtime");
		            String sede_tmp = sede.substring(0,5).replace(":", "");
		            String sedi = jsonObject.getString("sedstatus");
		            String dailyAlarm = jsonObject.getString("dayreport");  //发送日报开关
		            String weeklyAlarm = jsonObject.getString("weekreport");   //发送周报开关
		            
		            String sdname1 = jsonObject.getString("sdname1");
		            String sdname2 = jsonObject.getString("sdname2");
		            String sdname3 = jsonObject.getString("sdname3");
		            String sdname4 = jsonObject.getString("sdname4");
		            String sdpic1 = jsonObject.getString("sdpic1");
		            String sdpic2 = jsonObject.getString("sdpic2");
		            String sdpic3 = jsonObject.getString("sdpic3");
		            String sdpic4 = jsonObject.getString("sdpic4");                
		            
		            // Parse results are not kept; the block only checks that each field is
		            // numeric, so one bad value such as hri "abc" rejects the whole object.
		            try{
	                    Integer.parseInt(hri);
	                    Integer.parseInt(hrupperlimit);
	                    Integer.parseInt(hrlowerlimit);
	                    Integer.parseInt(hralarm);
	                    
	                    Integer.parseInt(sbpupperlimit);
	                    Integer.parseInt(sbplowerlimit);
	                    Integer.parseInt(dbpupperlimit);
	                    Integer.parseInt(dbplowerlimit);
	                    Integer.parseInt(bpalarm);
	                    
	                    // Blood sugar limits may be decimals, so they use parseFloat; lng and lat
	                    // use parseDouble.
	                    Float.parseFloat(highbs);
	                    Float.parseFloat(lowbs);
	                    Integer.parseInt(bsalarm);
	                    
	                    Integer.parseInt(sci);
	                    Integer.parseInt(stepcount);
	                    
	                    Integer.parseInt(radius);
	                    Integer.parseInt(status);
	                    Double.parseDouble(lng);
	                    Double.parseDouble(lat);                    
	                    Integer.parseInt(loi);

	                    Integer.parseInt(sli);
	                    Integer.parseInt(sedi);
	                    Integer.parseInt(dailyAlarm);          	                            
	                    Integer.parseInt(weeklyAlarm);          	                            
	                    
	                }catch (NumberFormatException e) {
	                    HealthDayLog.e(TAG, "====successGetSettings====e===" + e.toString());
	                    Toast.makeText(this, R.string.parse_error, Toast.LENGTH_SHORT).show();
	                    // Skips the store step for this object and goes on to the next one.
	                    continue;
	                } //try-catch NumberFormatException
		            
					// This local shadows the field, so the activity's mWSettings is left unchanged
					// by the call below.
					WSettings mWSettings = new WSettings();
					HealthControl.getInstance().addWSettings(mWSettings);
					
				}
	        }catch (JSONException e1) {
	            // Raised for a malformed array or a missing key; objects before the failing one
	            // have already been passed to addWSettings.
	            HealthDayLog.e(TAG, "====successGetSettings====e1===" + e1.toString());
	            Toast.makeText(DeviceSettingsActivity.this, R.string.parse_error, Toast.LENGTH_SHORT).show();
	        }catch (Exception e1) {
	            // Catches any other failure, such as the short time string above, with the same
	            // toast.
	            HealthDayLog.e(TAG, "====successGetSettings====e1===" + e1.toString());
	            Toast.makeText(DeviceSettingsActivity.this, R.string.parse_error, Toast.LENGTH_SHORT).show();
	        }   //try-catch JSONException
		}
	}
	
	/**
	 * Adapter over a plain string array; each item's id is its position, matching the switch
	 * positions in the click handler.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		String[] mStrArray;
		
		public MyAdapter(Context Mcontext, String[] StrArray) {
			mContext = Mcontext;
			mStrArray = StrArray;
		}

		@Override
		public int getCount() {
			return mStrArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, otherwise a row is inflated with no parent, so only the
			// row text and visibility are set below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_menu_item, null);
			}
            
			TextView mTextView = (TextView)convertView.findViewById( R.id.settings_title);
			mTextView.setText(mStrArray[position]);
			// Row 10 is shown for type-1 watches and hidden for type-2 watches. Every other row, and
			// row 10 of other types, is shown, since a recycled view may come hidden.
			convertView.setVisibility(View.VISIBLE);
			if(position == 10){
				if(1 == mType){
					convertView.setVisibility(View.VISIBLE);
				} else if(2 == mType){
					convertView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	
     /**
     * 主线程(UI线程)
     * 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
     */
    public static class MyHandler extends Handler {
        /**
         * 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
         */
    	ProgressDialog dialog = null;
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * handleMessage ignores messages once it is gone.
         */
        private final WeakReference<Activity> mActivity;
        public MyHandler(Activity activity)
        {
            mActivity = new WeakReference<Activity>(activity);
        }
        
        /**
         * Cancels and clears the dialog, so the next show message builds a fresh one.
         */
        public void releaseDialog(){
        	if(dialog != null){
        		dialog.cancel();
        		dialog = null;
        	}
        }
        
        @Override
        public void handleMessage(Message msg)
        {
        	if(mActivity.get() != null){
        		switch(msg.what)
        		{
        			case SHOW_PROGRESS_DIALOG:
        	        	// One dialog is reused across show messages and is created only when none
        	        	// exists.
        	        	if(dialog == null){
	        	    		dialog = new ProgressDialog(mActivity.get());
		        	        dialog.setCancelable(true);//true可用返回键取消，false禁止返回键
		        	        dialog.setIndeterminate(false);//设置进度条是否以明确的形式显示进展
		                    dialog.setMessage("请稍侯...");		                    
        	        	}
	                    dialog.show();
        				break;
        			case DIS_PROGRESS_DIALOG:
        				// Removing queued show messages keeps a delayed show from reopening the
        				// dialog after this dismiss.
        				removeMessages(SHOW_PROGRESS_DIALOG);
        	        	if(dialog != null){
		                    dialog.dismiss();
		                    dialog = null;
        	        	}
        				break;
        		}
        	}
        }
    }

}
