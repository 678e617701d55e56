/*
 * Hosts two tabs that swap a DiabetesFragment or an HBPFragment into the risk_content container as
 * the radio selection changes. Each switch builds a new child for the current member and replaces
 * the one shown. updateSelectedMem forwards a new member to the visible child, so it relies on
 * onCreateView having set up the radio group and a child.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.MemberBean;

public class RickFragment extends Fragment {
	/**
	 * The tag reads DataFragment, so this fragment's log lines appear under that name.
	 */
	private static final String TAG = "DataFragment";
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	DiabetesFragment mDiabetesFragment; 
	HBPFragment mHBPFragment;
	MemberBean member = null;

	public RickFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public RickFragment(MemberBean member) {
		this.member = member;
	}
	
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		// Only the child for the checked tab gets the new member; the other child is built again
		// with the current member the next time its tab is chosen.
		int checkedId = radioGroup.getCheckedRadioButtonId();
    	switch (checkedId) {
    	case R.id.radiobtn_tab_diabetes:
    		mDiabetesFragment.updateSelectedMem(member); 
    	    break;
    	case R.id.radiobtn_tab_hbp:
    		mHBPFragment.updateSelectedMem(member);
    	    break;
    	default:
    	    break;
    	}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_risk_assessment, null);
		fragmentManager = getFragmentManager();
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	            HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            
            	switch (checkedId) {
            	case R.id.radiobtn_tab_diabetes:
            		// A new child is created on every tab switch and keeps the member that was
            		// current at that moment.
            		mDiabetesFragment = new DiabetesFragment(member); 
            	    fragmentTransaction.replace(R.id.risk_content, mDiabetesFragment);
            	    break;
            	case R.id.radiobtn_tab_hbp:
            		mHBPFragment = new HBPFragment(member);
            	    fragmentTransaction.replace(R.id.risk_content, mHBPFragment);
            	    break;
            	default:
            	    break;
            	}
            	fragmentTransaction.commit();
			}
			
		});
		((RadioButton)radioGroup.findViewById(R.id.radiobtn_tab_diabetes)).setChecked(true);
        return view;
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
	}
}
