/*
 * Shows the selected member's to-do calendar by handing the member to a CalendarView and asking it
 * to rebuild its list. This happens both when the view is created and each time the member
 * changes.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.calendar.CalendarView;

public class ProcessFragment extends Fragment {
	
	private static final String TAG = "ProcessFragment";
	CalendarView mCalendarView;
	MemberBean member = null;
	
	public ProcessFragment(){   	
    }
	
    @SuppressLint("ValidFragment")
	public ProcessFragment(MemberBean mb){
    	this.member = mb;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_process, null);
        mCalendarView = (CalendarView) rootView.findViewById(R.id.watch_todolist_calendar_view);
        mCalendarView.setMemberBean(member);
        mCalendarView.invalidateList();
        return rootView;
    }
    
    /**
     * Needs onCreateView to have run first, since it uses mCalendarView directly; a null member is
     * passed on to the calendar as is.
     */
    public void updateSelectedMem(MemberBean mb){
    	this.member = mb;
    	mCalendarView.setMemberBean(mb);
        mCalendarView.invalidateList();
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
