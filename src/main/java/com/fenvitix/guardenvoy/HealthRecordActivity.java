/*
 * Shows reports and records for a member picked from a spinner of all members, with four tabs:
 * daily, weekly, basic info and medical record. The members cursor is opened in onCreate, fed to
 * the spinner through CursorSpinnerAdapter and closed in onDestroy. Picking a member loads that
 * member's settings from the local database into mWSettings, or asks the service to fetch them
 * when none are stored, then pushes the member or the settings to the checked tab's fragment. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the settings when
 * HEALTH_CURRENT_WSETTINGS_ACTION arrives, so the shown fragment can be refreshed after a later
 * update.
 */
package com.fenvitix.guardenvoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.BasicInfoFragment;
import com.fenvitix.guardenvoy.fragment.DailyFragment;
import com.fenvitix.guardenvoy.fragment.MedicalRecordFragment;
import com.fenvitix.guardenvoy.fragment.WeeklyFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

public class HealthRecordActivity extends BaseActivity {
	private static final String TAG = "HealthRecordActivity";
	
	private RadioGroup radioGroup; 
    private FragmentManager fragmentManager; 
    ImageView mABImageMenu;
	TextView mABTitle;
	TextView mABTextMenu;
    Spinner selectSpinner;
    private Cursor mCursor;
    MyReceiver myReceiver;
    
	MedicalRecordFragment mMedicalRecordFragment = null;
	BasicInfoFragment mBasicInfoFragment = null;
	WeeklyFragment mWeeklyFragment = null;
	DailyFragment mDailyFragment = null;

    /**
     * IMEI of the member to preselect, read from the DEVICEID extra and compared with
     * MemberBean.getImei().
     */
    String selectDeviceId = null;
    MemberBean member = null; 
    /**
     * Settings of the selected member. They stay null until a member is selected and are set to
     * null when the local database has none; the daily and weekly fragments are built with
     * whatever value is here.
     */
    WSettings mWSettings = null;
    @Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.health_record_layout);   
        fragmentManager = getFragmentManager(); 
        selectDeviceId = getIntent().getStringExtra("DEVICEID");
        // This cursor backs the spinner for the whole life of the activity and is closed only in
        // onDestroy.
        mCursor = HealthControl.getInstance().getMembers();

        View contentView =  initActionbar(R.layout.custom_actionbar_select_layout);
        	
		mABTitle = (TextView)contentView.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.health_manager);
		ImageView btnBack = (ImageView)contentView.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			
			}
		});
		selectSpinner = (Spinner)contentView.findViewById(R.id.select_sp);
		CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this, mCursor);
		selectSpinner.setAdapter(spinnerAdapter);
		// A non-negative result is taken as a spinner position, and doneFlag is set first so
		// bindView does not select a row again.
		int selected = Util.memberPosition(mCursor, selectDeviceId);
		if (selected >= 0) {
			spinnerAdapter.doneFlag = true;
			selectSpinner.setSelection(selected);
		}
		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				HealthDayLog.i(TAG, "onItemSelected===position=" + position);
				// CursorAdapter.getItem returns its cursor moved to that position, so MemberBean
				// reads the chosen row.
				Cursor c = (Cursor) parent.getAdapter().getItem(position);
				member = new MemberBean(c);
				
				// Settings must be loaded before updateMember, because the daily and weekly tabs
				// receive mWSettings rather than the member.
				getWSettingsByDeviceId(member.getDid());
				
				updateMember(member);
				

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});		
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);

		// 绑定监听器
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
			
				HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
	        	switch (checkedId) {
				  case R.id.radiobtn_tab_1: {
					  // The fragment gets the current mWSettings, which is still null if no member
					  // has been selected yet.
					  mDailyFragment = new DailyFragment(mWSettings);
	                fragmentTransaction.replace(R.id.content, mDailyFragment);   
	                mABTitle.setText(R.string.daily_report);
	                break;  
				  }
				  case R.id.radiobtn_tab_2: {
					  mWeeklyFragment = new WeeklyFragment(mWSettings);
	                fragmentTransaction.replace(R.id.content, mWeeklyFragment);   
	                mABTitle.setText(R.string.weekly_report);
	                break; 
				  }
				  case R.id.radiobtn_tab_3: {
					  mBasicInfoFragment = new BasicInfoFragment(member);
	                fragmentTransaction.replace(R.id.content, mBasicInfoFragment);    
	                mABTitle.setText(R.string.basic_information);
	                break;  
				  }
				  case R.id.radiobtn_tab_4: {
					  mMedicalRecordFragment = new MedicalRecordFragment(member);
		                fragmentTransaction.replace(R.id.content, mMedicalRecordFragment);   
		                mABTitle.setText(R.string.electronic_medical_record);
		                break;  
					}									
					default: break;
			    }

	        	fragmentTransaction.commit();
			}
		});

		// Listens for the settings-changed action; the matching unregisterReceiver call is in
		// onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
		
		registerReceiver(myReceiver, filter);
	        
        // 默认选择
		((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1)).setChecked(true); 

    }
    
    /**
     * Lists members by full name, inflating one ab_spinner_layout view per cursor row.
     */
    class CursorSpinnerAdapter extends CursorAdapter {

		private LayoutInflater mFactory;
		/**
		 * Becomes true once a row has been selected automatically, either in onCreate or in
		 * bindView, so that selection happens at most once.
		 */
		boolean doneFlag = false;
		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			// Rows are bound as they are drawn, which gives a second chance to select the member
			// whose IMEI matches selectDeviceId.
			if(doneFlag == false){
				if(memberBean.getImei() .equals(selectDeviceId)){
					doneFlag = true;
					selectSpinner.setSelection(cursor.getPosition());
				}	
			}
			
			// The view is cast directly, so the root of ab_spinner_layout must be a TextView.
			TextView mTextView = (TextView) view;

			mTextView.setText(memberBean.getFullname());
		}
	}
    
    /**
     * Fills mWSettings from the first settings row for did. With no row it sets mWSettings to
     * null, asks a running HealthDayService instance to query the server and returns; with a null
     * cursor mWSettings keeps its earlier value.
     */
    public void getWSettingsByDeviceId(int did){
		Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
        if(mCurWSettings != null){
			if(mCurWSettings.moveToFirst()){
				mWSettings = new WSettings(mCurWSettings);
				mCurWSettings.close();
			}else{
				mCurWSettings.close();
				// 本地没有设置，向服务器查询
				mWSettings = null;
				HealthDayService hds = HealthDayService.getInstance();
				if( hds != null ){
					hds.queryWebSettings(did);
				}
				return;
			}	

        }
	}
    
    /**
     * Updates only the checked tab's fragment: daily and weekly get mWSettings and ignore fm,
     * while basic info and medical record get fm. When no tab is checked, nothing is updated.
     */
    public void updateMember(MemberBean fm){
    	
    	int checkId = radioGroup.getCheckedRadioButtonId();
    	switch(checkId){
        case R.id.radiobtn_tab_1:
        	if(mDailyFragment != null){
        		mDailyFragment.updateWSetting(mWSettings);
        	}	        			
            break;  
        case R.id.radiobtn_tab_2:
        	if(mWeeklyFragment != null){
        		mWeeklyFragment.updateWSetting(mWSettings);
        	}			
            break;
        case R.id.radiobtn_tab_3:
        	if(mBasicInfoFragment != null){
        		mBasicInfoFragment.updateSelectedMem(fm);
        	}			
            break;
        case R.id.radiobtn_tab_4:
        	if(mMedicalRecordFragment != null){
        		mMedicalRecordFragment.updateSelectedMem(fm);
        	}			
            break;            
    	}
    	
    	
    }
         
    @Override
    protected void onResume() {
    	super.onResume();
    	// The spinner is shown only when the members cursor has at least one row; the cursor is
    	// not queried again here.
    	if(mCursor != null){
    		if(mCursor.getCount() > 0){	
    			selectSpinner.setVisibility(View.VISIBLE);
    		}else{
    			selectSpinner.setVisibility(View.GONE);
    		}
       }
   }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The cursor is closed here because the spinner adapter has used it since onCreate.
    	if(mCursor != null){
    		mCursor.close();
    	}
    	unregisterReceiver(myReceiver);
    }
    

    private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		    String action= intent.getAction();
		    if("HEALTH_CURRENT_WSETTINGS_ACTION".equals(action)){
		    	
		        HealthDayLog.i(TAG, "currentWSettings change ======>");
				// member stays null until the spinner reports a selection, so a broadcast that
				// arrives before then is ignored.
				if(member != null){
					getWSettingsByDeviceId(member.getDid());
					updateMember(member);
				}
		    }
		    
		}
    	
    }


}
