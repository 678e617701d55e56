/*
 * Hosts four tabs in a RadioGroup and swaps a new child fragment for the checked tab into
 * manager_content, passing it the current member. onCreate fetches the fragment manager before
 * onCreateView installs the listener that uses it. onCreateView then checks the first tab, so its
 * fragment loads at once. updateSelectedMem stores the new member for later tab switches and
 * forwards it to the fragment of the tab currently checked.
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

public class HealthManagerFragment extends Fragment {

	private static final String TAG = "HealthManagerFragment";
	private RadioGroup radioGroup;
	RickFragment mRickFragment = null;
	ProgramFragment mProgramFragment = null;
	ProcessFragment mProcessFragment = null;
	EvaluationFragment mEvaluationFragment = null;
	MemberBean member = null;
	private FragmentManager fragmentManager;

	public HealthManagerFragment() {
		super();
	}

	// 默认可选的成员对象
	@SuppressLint("ValidFragment")
	public HealthManagerFragment(MemberBean defMember) {
		super();
		HealthDayLog.i(TAG, "HealthManagerFragment()");
		this.member = defMember;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_manager, null);
		HealthDayLog.i(TAG, "onCreateView()");
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				HealthDayLog.i(TAG, "=====checkedId======" + checkedId);

				// Every switch builds a fresh fragment, so a revisited tab starts over with the
				// member held at that moment instead of keeping its earlier state.
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();

				switch (checkedId) {
				case R.id.radiobtn_tab_rick:
					mRickFragment = new RickFragment(member);
					transaction
							.replace(R.id.manager_content, mRickFragment);

					break;

				case R.id.radiobtn_tab_program:
					mProgramFragment = new ProgramFragment(member);
					transaction.replace(R.id.manager_content,
							mProgramFragment);

					break;
				case R.id.radiobtn_tab_process:
					mProcessFragment = new ProcessFragment(member);
					transaction
							.replace(R.id.manager_content, mProcessFragment);
					break;

				case R.id.radiobtn_tab_evaluation:
					// This tab's fragment gets no member when it is created and receives one only
					// through updateSelectedMem.
					mEvaluationFragment = new EvaluationFragment();
					transaction.replace(R.id.manager_content,
							mEvaluationFragment);
					break;

				default:
					break;
				}
				transaction.commit();

			}
		});
		RadioButton rb = (RadioButton) radioGroup
				.findViewById(R.id.radiobtn_tab_rick);
		// Checking the button here fires the listener above, so the first tab is shown as soon as
		// the view is built.
		rb.setChecked(true);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
		// Must be set before onCreateView, because the tab listener begins a transaction on it as
		// soon as the first tab is checked.
		fragmentManager = getFragmentManager();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();

	}

	public void updateSelectedMem(MemberBean mb) {
		this.member = mb;
		// The field for the checked tab was assigned when that tab was selected, so it holds the
		// fragment now shown. With no tab checked the id is -1 and nothing is forwarded.
		// radioGroup exists only after onCreateView.
		int checkedId = radioGroup.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.radiobtn_tab_rick:
			mRickFragment.updateSelectedMem(mb);
			break;
		case R.id.radiobtn_tab_program:
			mProgramFragment.updateSelectedMem(mb);
			break;
		case R.id.radiobtn_tab_process:
			mProcessFragment.updateSelectedMem(mb);
			break;
		case R.id.radiobtn_tab_evaluation:
			mEvaluationFragment.updateSelectedMem(mb);
			break;

		default:
			break;
		}
	}

}
