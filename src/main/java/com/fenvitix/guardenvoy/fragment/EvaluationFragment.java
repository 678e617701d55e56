package com.fenvitix.guardenvoy.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.MemberBean;

/**
 * Placeholder screen that only inflates the health-data layout and logs its create and destroy.
 */
public class EvaluationFragment extends Fragment {
    private static final String TAG = "DataFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// With a null parent, layout params on the layout's root are not resolved against the
    	// container.
    	View view = inflater.inflate(R.layout.fragment_health_data, null);
        return view;
    }
    
    
    
    public void updateSelectedMem(MemberBean bean){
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
