/*
 * Shows a member's health record as four tabs chosen with a RadioGroup, each selection swapping a
 * newly built child fragment into content_record. The daily and weekly tabs get the member's
 * WSettings, read from the local database by device id; the basic info and medical record tabs get
 * the member itself. onCreate must run before onCreateView, because checking the first tab there
 * uses fragmentManager at once. A HEALTH_CURRENT_WSETTINGS_ACTION broadcast, or a call to
 * updateMember, reloads the settings and passes them to whichever tab is checked.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

public class HealthRecordFragment extends Fragment {
	private static final String TAG = "HealthManagerFragment";
	private FragmentManager fragmentManager;

	private RadioGroup radioGroup;

	/**
	 * Each field holds the last instance built for its tab, and updateMember only updates the one
	 * for the checked tab.
	 */
	MedicalRecordFragment mMedicalRecordFragment = null;
	BasicInfoFragment mBasicInfoFragment = null;
	WeeklyFragment mWeeklyFragment = null;
	DailyFragment mDailyFragment = null;
	MyReceiver myReceiver;

	/**
	 * Shared by the tab listener, updateMember and the receiver; mWSettings may be null when no
	 * settings are stored for the member's device.
	 */
	MemberBean member = null;
	WSettings mWSettings = null;

	public HealthRecordFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public HealthRecordFragment(MemberBean member) {
		super();
		HealthDayLog.i(TAG, "HealthManagerFragment()");
		this.member = member;
		if(member != null)
			getWSettingsByDeviceId(member.getDid());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_record, null);
		HealthDayLog.i(TAG, "onCreateView()");

		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);

		// Every check change builds a new child fragment rather than reusing the old one, so a tab
		// restarts from whatever mWSettings or member holds at that moment.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						switch (checkedId) {
						case R.id.radiobtn_tab_1:
							mDailyFragment = new DailyFragment(mWSettings);
							transaction.replace(R.id.content_record,
									mDailyFragment);
							break;
						case R.id.radiobtn_tab_2:
							mWeeklyFragment = new WeeklyFragment(mWSettings);
							transaction.replace(R.id.content_record,
									mWeeklyFragment);
							break;
						case R.id.radiobtn_tab_3:
							mBasicInfoFragment = new BasicInfoFragment(member);
							transaction.replace(R.id.content_record,
									mBasicInfoFragment);
							break;
						case R.id.radiobtn_tab_4:
							mMedicalRecordFragment = new MedicalRecordFragment(member);
							transaction.replace(R.id.content_record,
									mMedicalRecordFragment);
							break;
						}
						// An id matching no case commits an empty transaction.
						transaction.commit();
					}
				});
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
		// Registered here and unregistered in onDestroy; checking tab 1 next fires
		// onCheckedChanged, so the daily tab is shown first.
		getActivity().registerReceiver(myReceiver, filter);
		
		((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1))
				.setChecked(true);
		return view;
	}
	
	/**
	 * Returns no value and only updates mWSettings. A null cursor leaves mWSettings unchanged, so
	 * the previous member's settings stay in use. The first row wins when rows exist. With no
	 * rows, mWSettings becomes null and the service is asked to query the web.
	 */
	public void getWSettingsByDeviceId(int did) {
		Cursor mCurWSettings = HealthControl.getInstance().queryWSettingsByDevId(did);
		
		if(mCurWSettings != null) {
			if (mCurWSettings.moveToFirst()) {
				// Built before close, while the cursor still holds the row.
				mWSettings = new WSettings(mCurWSettings);
				mCurWSettings.close();
			} else {
				mCurWSettings.close();
				mWSettings = null;
				// no local settings yet: ask the service to fetch them
				HealthDayService hds = HealthDayService.getInstance();
				hds.queryWebSettings(did);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
		// Set here so the tab listener has it when onCreateView checks tab 1.
		fragmentManager = getFragmentManager();
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}
	
	/**
	 * Needs radioGroup from onCreateView. For example, with tab 2 checked, the new member's
	 * settings go to mWeeklyFragment; with tab 3 checked, selectedMem goes to mBasicInfoFragment.
	 */
	public void updateMember(MemberBean selectedMem) {
		member = selectedMem;
		
		if(member != null)
			getWSettingsByDeviceId(member.getDid());
		
		// Returns -1 when nothing is checked, which matches no case.
		int checkId = radioGroup.getCheckedRadioButtonId();
		switch(checkId) {
		case R.id.radiobtn_tab_1:
			if(mDailyFragment != null) {
				mDailyFragment.updateWSetting(mWSettings);
			}
			break;
		case R.id.radiobtn_tab_2:
			if(mWeeklyFragment != null) {
				mWeeklyFragment.updateWSetting(mWSettings);
			}
			break;
		case R.id.radiobtn_tab_3:
			if(mBasicInfoFragment != null) {
				mBasicInfoFragment.updateSelectedMem(selectedMem);
			}
			break;
		case R.id.radiobtn_tab_4:
			if(mMedicalRecordFragment != null) {
				mMedicalRecordFragment.updateSelectedMem(selectedMem);
			}
			break;
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())) {
				HealthDayLog.i(TAG, "currentWSettings change ======>");
				// Reruns the lookup for the current member so the checked tab picks up newly
				// stored settings.
				if(member != null) {
					updateMember(member);
				}
			}
		}
	}
}
