/*
 * Shows a member's blood pressure over the last month. updateChart averages the systolic and
 * diastolic readings stored for the member's device, then gives the averages to a BpChart and a
 * grade from 0 to 5 to an AssessChart. It runs from onCreateView with the member given at
 * construction, and again from updateSelectedMem. The charts must therefore already be inflated
 * when updateSelectedMem is called.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.custom.view.AssessChart;
import com.fenvitix.custom.view.BpChart;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.util.Calendar;

public class HBPFragment extends Fragment {

	private static final String TAG = "DataFragment";
	AssessChart mAssessChart;
	BpChart mBpChart;

	MemberBean member = null;

	public HBPFragment() {
		super();
	}

	// 默认可选的成员对象
	@SuppressLint("ValidFragment")
	public HBPFragment(MemberBean defMember) {
		super();
		this.member = defMember;
	}

	public void updateSelectedMem(MemberBean mb) {
		this.member = mb;
		updateChart(mb);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hbp, null);

		mAssessChart = (AssessChart) view.findViewById(R.id.assess_chart);
		mBpChart = (BpChart) view.findViewById(R.id.hbp_chart);

		updateChart(member);

		return view;
	}

	public void updateChart(MemberBean mb) {
		if (mb == null) {
			mBpChart.setAverageDias(0);
			mBpChart.setAverageSys(0);
			mAssessChart.setCurLevel(0);
		} else {
			int avgDias, avgSys;
			int allDias = 0, allSys = 0, allCnt = 0;
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			// Selects rows for this device whose datetime, in epoch milliseconds, is later than
			// the same moment one month ago; for example, "did=7 and datetime>" followed by that
			// millisecond value.
			String condition = "did=" + mb.getDid() + " and "
					+ "datetime>" + c.getTimeInMillis();
			Cursor dataC = HealthControl.getInstance().quireBloodpByDevId(
					condition);

			if (dataC != null) {
				while (dataC.moveToNext()) {
					int sysData = dataC.getInt(dataC
							.getColumnIndex("sbp"));
					int dviasData = dataC.getInt(dataC
							.getColumnIndex("dbp"));
					allDias = allDias + dviasData;
					allSys = allSys + sysData;
					allCnt++;
				}
				dataC.close();
			}
			if (allCnt > 0) {
				// Integer division truncates, so a diastolic sum of 245 over 2 readings gives 122.
				avgDias = allDias / allCnt;
				avgSys = allSys / allCnt;
				mBpChart.setAverageDias(avgDias);
				mBpChart.setAverageSys(avgSys);
				// Each grade needs both averages under its limits, so the worse of the two decides
				// the grade. Diastolic 95 with systolic 145 fails grade 1 on systolic and lands in
				// grade 2. If diastolic reaches 200 or systolic reaches 250, no branch matches and
				// the assess chart keeps its earlier level.
				if (avgDias< 100 && avgSys < 140) {
					mAssessChart.setCurLevel(1);
				} else if (avgDias < 105 && avgSys < 150) {
					mAssessChart.setCurLevel(2);
				} else if (avgDias < 110 && avgSys < 155) {
					mAssessChart.setCurLevel(3);
				} else if (avgDias < 120 && avgSys < 170) {
					mAssessChart.setCurLevel(4);
				} else if (avgDias < 200 && avgSys < 250) {
					mAssessChart.setCurLevel(5);
				}
			} else {
				// A month with no readings resets both charts, the same as having no member.
				mBpChart.setAverageDias(0);
				mBpChart.setAverageSys(0);
				mAssessChart.setCurLevel(0);
			}
		}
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
