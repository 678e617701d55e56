/*
 * Shows four profile tabs for one member (basic situation, personal history, family history,
 * living habits) in a single container. Checking a radio button builds a new child fragment for
 * that tab with the current member and replaces the container's content, so each switch drops the
 * previous tab's fragment and its view state. updateSelectedMem stores the new member and forwards
 * it only to the tab currently checked; the other tabs receive it when they are next built.
 * onCreateView checks the first tab, which fires the listener and shows the basic situation page.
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

public class BasicInfoFragment extends Fragment {
	private static final String TAG = "BasicInfoFragment";

	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	BasicSituationFragment mBasicSituationFragment;
	PersonalHistoryFragment mPersonalHistoryFragment;
	FamilyHistoryFragment mFamilyHistoryFragment;
	LivingHabitsFragment mLivingHabitsFragment;
	/**
	 * Null when the no-arg constructor is used; it is then passed as-is to every tab fragment.
	 */
	MemberBean member = null;

	/**
	 * The framework uses this constructor when re-creating the fragment, which leaves member null.
	 */
	public BasicInfoFragment() {
	}

	/**
	 * The annotation silences the lint check on non-default fragment constructors; this value
	 * survives only while the framework does not re-create the instance.
	 */
	@SuppressLint("ValidFragment")
	public BasicInfoFragment(MemberBean member) {
		this.member = member;
	}

	/**
	 * Must run after onCreateView, because radioGroup is only assigned there.
	 */
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		// Example: with the family history tab checked, only mFamilyHistoryFragment is updated;
		// the other tabs are rebuilt with the stored member when next selected.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radiobtn_tab_basic_situation:
			if(mBasicSituationFragment!=null){
				mBasicSituationFragment.updateSelectedMem(member);
			}
			break;
		case R.id.radiobtn_tab_personal_history:
			if(mPersonalHistoryFragment!=null){
				mPersonalHistoryFragment.updateSelectedMem(member);
			}
			break;
		case R.id.radiobtn_tab_family_history:
			if(mFamilyHistoryFragment!=null){
				mFamilyHistoryFragment.updateSelectedMem(member);
			}
			break;
		case R.id.radiobtn_tab_living_habits:
			if(mLivingHabitsFragment!=null){
				mLivingHabitsFragment.updateSelectedMem(member);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_info, null);
		// Child manager, so the tab fragments are nested in this fragment and follow its
		// lifecycle.
		fragmentManager = getChildFragmentManager();
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						HealthDayLog.i(TAG, "=====checkedId======" + checkedId);
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						// An id matching no case leaves the transaction empty, and the commit
						// below then changes nothing.
						switch (checkedId) {
						case R.id.radiobtn_tab_basic_situation:
							mBasicSituationFragment= new BasicSituationFragment(
									member);
							// 将Fragment1中的内容显示到主布局中
							transaction.replace(R.id.basic_info_content,
									mBasicSituationFragment);
							break;
						case R.id.radiobtn_tab_personal_history:
							
							mPersonalHistoryFragment= new PersonalHistoryFragment(
									member);
							// 将Fragment2中的内容显示到主布局中
							transaction.replace(R.id.basic_info_content,
									mPersonalHistoryFragment);
							break;
						case R.id.radiobtn_tab_family_history:
							
							mFamilyHistoryFragment= new FamilyHistoryFragment(
									member);
							// 将Fragment3中的内容显示到主布局中
							transaction.replace(R.id.basic_info_content,
									mFamilyHistoryFragment);
							break;
						case R.id.radiobtn_tab_living_habits:
						
							mLivingHabitsFragment= new LivingHabitsFragment(
									member);
							transaction.replace(R.id.basic_info_content,
									mLivingHabitsFragment);

							break;
						}
						// 使用commit提交
						transaction.commit();

					}
				});

		// Checked after the listener is set, so this change runs it and fills the container with
		// the first tab.
		RadioButton rb_basic_situation = (RadioButton) radioGroup
				.findViewById(R.id.radiobtn_tab_basic_situation);

		rb_basic_situation.setChecked(true);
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
