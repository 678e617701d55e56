/*
 * Shows a health screen for one member, looked up by a device id passed in the launching intent,
 * with two tabs that swap a manager fragment and a record fragment into the content area. onCreate
 * reads INDEX_TYPE and DEV_DID and closes the activity if the id is not positive or no member row
 * is found. Otherwise it builds a custom action bar and a RadioGroup listener. Checking a tab
 * builds a fresh fragment for the member, replaces what is in R.id.content and retitles the bar;
 * the starting tab is chosen by checking a button, which fires that listener. updateMember
 * forwards a new member to the fragment that belongs to the checked tab.
 */
package com.fenvitix.guardenvoy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.HealthManagerFragment;
import com.fenvitix.guardenvoy.fragment.HealthRecordFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

public class HealthMonitorActivity extends Activity {
	private static final String TAG = "HealthMonitorActivity";
	
	private RadioGroup radioGroup; 
    private FragmentManager fragmentManager; 
    
	HealthManagerFragment mHealthManagerFragment = null;
	HealthRecordFragment mHealthRecordFragment = null;
	Spinner selectSpinner;
	TextView mABTitle;
    private Cursor mCursor;
    
    /**
     * Device id from the intent; zero, which is also the default when the extra is absent, or a
     * negative value ends the activity at once.
     */
    int selectDevDid = 0;
    MemberBean member = null; 
    /**
     * Starting tab: 0 picks the manager tab and 1 the record tab; any other value checks no tab
     * and leaves the content area empty.
     */
    int indexType = 0;
    
    @Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.data_monitor_layout);   
        fragmentManager = getFragmentManager(); 
        
        Intent intent = getIntent();
    	indexType = intent.getIntExtra("INDEX_TYPE", 0);
    	selectDevDid = intent.getIntExtra("DEV_DID", 0);
    	// finish() only schedules closing, so it is the else branch that keeps the rest of setup
    	// from running without a member.
    	if (selectDevDid <= 0) {
    		finish();
    	}else {
    		mCursor = HealthControl.getInstance().getMembersByDid(selectDevDid);
    		 if(mCursor != null){
    				// Only the first matching row is used, and the cursor is closed once
    				// MemberBean has read from it.
    				if(mCursor.moveToFirst()){
    					member = new MemberBean(mCursor);
    				}	
    				mCursor.close();	
             }
	         // Covers both a null cursor and a query that returned no rows.
	         if (member == null) {
	    		finish();
	    	}else {	    		
			    ActionBar actionBar = getActionBar();
			    LayoutInflater inflator =(LayoutInflater) getLayoutInflater();  
		    	View v = inflator.inflate(R.layout.custom_actionbar_select_layout, null);
				mABTitle = (TextView)v.findViewById(R.id.custom_actionbar_title);
				mABTitle.setText(R.string.health_manager);
				ImageView btnBack = (ImageView)v.findViewById(R.id.custom_actionbar_back);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					
					}
				});
				selectSpinner = (Spinner)v.findViewById(R.id.select_sp);
				// The member picker in the shared action-bar layout is hidden because this screen
				// is fixed to a single member.
				selectSpinner.setVisibility(View.GONE);
				actionBar.setCustomView(v);
	    		// This second call, with match-parent params, replaces the first and makes the
	    		// custom view fill the action bar.
	    		actionBar.setCustomView(v,new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	    	    // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the title
	    	    // and home parts are not shown.
	    	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    	    actionBar.setDisplayShowCustomEnabled(true); 
	    	    actionBar.setDisplayShowHomeEnabled(false);	    	    
				radioGroup = (RadioGroup) findViewById(R.id.rg_tab);

				// 绑定监听器
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,int checkedId) {
					
						HealthDayLog.i(TAG, "==radioGroup==onCheckedChanged=checkedId==" + checkedId);
						// Each tab change creates a new fragment rather than reusing the old one,
						// so each field holds the fragment last shown for its tab.
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
			        	switch (checkedId) {
						  case R.id.radiobtn_tab_manager: {
							mHealthManagerFragment = new HealthManagerFragment(member);
			                fragmentTransaction.replace(R.id.content, mHealthManagerFragment);   
			                mABTitle.setText(R.string.health_manager);
			                break;  
						  }
						  case R.id.radiobtn_tab_record: {
							mHealthRecordFragment = new HealthRecordFragment(member);
			                fragmentTransaction.replace(R.id.content, mHealthRecordFragment);  
			                mABTitle.setText(R.string.health_record);
			                break; 
						  }
						  default:
							  break;
					    }

			        	// Also reached for an unknown id, in which case an empty transaction is
			        	// committed.
			        	fragmentTransaction.commit();
					}
				});
				// 默认选中  
				switch (indexType) {
				// Checking a button calls the listener set above, so the listener has to be
				// attached before this switch or no fragment would appear.
				case 0:
					((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_manager)).setChecked(true); 
					break;
				case 1:
					((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_record)).setChecked(true); 
					break;

				default:
					break;
				}
	    	}
        }
	  	
    }
    
    /**
     * Only the fragment of the checked tab gets the new member; the other field may still hold a
     * fragment that replace() has already removed, and it is left alone.
     */
    public void updateMember(MemberBean fm){
    	
    	int checkId = radioGroup.getCheckedRadioButtonId();
    	switch(checkId){
        case R.id.radiobtn_tab_manager:
        	if(mHealthManagerFragment != null){
        		mHealthManagerFragment.updateSelectedMem(fm);
        	}	        			
            break;  
        case R.id.radiobtn_tab_record:
        	if(mHealthRecordFragment != null){
        		mHealthRecordFragment.updateMember(fm);
        	}			
            break;
        default:
        	break;
    	}
    	
    }
         
    @Override
    protected void onResume() {
    	super.onResume();
   }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
}
