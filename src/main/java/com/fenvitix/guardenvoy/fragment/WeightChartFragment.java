/*
 * Shows a weight chart screen whose tab radio group starts on the month view when its layout is
 * created; the fragment otherwise only logs its creation and destruction.
 */
package com.fenvitix.guardenvoy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvitix.custom.view.CenterDatePickerView;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;

public class WeightChartFragment extends Fragment {
    private static final String TAG = "DataFragment";
    CenterDatePickerView mDatePicker;
    private RadioGroup radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weight_chart, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        // The month button is looked up inside the radio group and checked here so the month tab
        // is selected as soon as the layout appears.
        RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.month_view);
        rb.setChecked(true);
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
