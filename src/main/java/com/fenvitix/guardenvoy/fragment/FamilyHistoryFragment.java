/*
 * Shows a member's family medical history as four rows of eight checkboxes (father, mother,
 * siblings, children) and a free-text remark, all inside a pull-to-refresh scroll view. A member
 * set through the constructor or updateSelectedMem starts a delayed refresh, and the refresh
 * listener and save button act only while member is non-null. handleSyncResponse parses a JSON
 * reply and passes each field to its updateXView method. Those methods read the same
 * comma-separated, 1-based numbering that the getXInfo methods write. Every view field is bound in
 * onCreateView, so the public methods that touch views need that to have run first.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.MemberBean;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHistoryFragment extends BaseFragment {

	private static final String TAG = "FamilyHistoryFragment";
	/**
	 * Each array holds the eight boxes of one relative row, and index i stands for item number i +
	 * 1 in the encoded strings. The length of 8 must stay in step with the layout ids bound in
	 * onCreateView.
	 */
	CheckBox[] chkF = new CheckBox[8];
	CheckBox[] chkM = new CheckBox[8];
	CheckBox[] chkB = new CheckBox[8];
	CheckBox[] chkC = new CheckBox[8];
	PullToRefreshScrollView mPTRSV;
	EditText fhDescEdit;
	Button saveBtn;

	MemberBean member = null;
	/**
	 * Used only to post the delayed refresh in autoRefresh.
	 */
	public final MyHandler mHandler = new MyHandler(getActivity());

	public FamilyHistoryFragment() {
		super();
	}

	// 默认可选的成员对象
	@SuppressLint("ValidFragment")
	public FamilyHistoryFragment(MemberBean defMember) {
		super();
		// The framework recreates fragments through the no-argument constructor, so a member
		// passed here is not restored after recreation and stays null until updateSelectedMem is
		// called.
		this.member = defMember;
	}

	/**
	 * A null member is stored without touching the views, so the boxes keep showing the previous
	 * member's data.
	 */
	public void updateSelectedMem(MemberBean mb) {
		this.member = mb;
		if (this.member != null) {
			autoRefresh();
		}
	}

	/**
	 * Turns on the refreshing state 300 ms later on mHandler. mPTRSV must have been bound by
	 * onCreateView by the time the runnable runs, or it throws a NullPointerException.
	 */
	public void autoRefresh() {
		// Auto start fresh
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPTRSV.setRefreshing(true);
			}
		}, 300);
	}

	public void onRefreshComplete() {
		mPTRSV.onRefreshComplete();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_family_history, null);
		mPTRSV = (PullToRefreshScrollView) view
				.findViewById(R.id.family_history_ptrsv);
		mPTRSV.setVerticalScrollBarEnabled(true);
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulls made before a member is chosen start no sync.
				if (member != null) {
					historySync();
				}
			}
		});

		chkF[0] = (CheckBox) view.findViewById(R.id.chk_f1);
		chkF[1] = (CheckBox) view.findViewById(R.id.chk_f2);
		chkF[2] = (CheckBox) view.findViewById(R.id.chk_f3);
		chkF[3] = (CheckBox) view.findViewById(R.id.chk_f4);
		chkF[4] = (CheckBox) view.findViewById(R.id.chk_f5);
		chkF[5] = (CheckBox) view.findViewById(R.id.chk_f6);
		chkF[6] = (CheckBox) view.findViewById(R.id.chk_f7);
		chkF[7] = (CheckBox) view.findViewById(R.id.chk_f8);

		chkM[0] = (CheckBox) view.findViewById(R.id.chk_m1);
		chkM[1] = (CheckBox) view.findViewById(R.id.chk_m2);
		chkM[2] = (CheckBox) view.findViewById(R.id.chk_m3);
		chkM[3] = (CheckBox) view.findViewById(R.id.chk_m4);
		chkM[4] = (CheckBox) view.findViewById(R.id.chk_m5);
		chkM[5] = (CheckBox) view.findViewById(R.id.chk_m6);
		chkM[6] = (CheckBox) view.findViewById(R.id.chk_m7);
		chkM[7] = (CheckBox) view.findViewById(R.id.chk_m8);

		chkB[0] = (CheckBox) view.findViewById(R.id.chk_bs1);
		chkB[1] = (CheckBox) view.findViewById(R.id.chk_bs2);
		chkB[2] = (CheckBox) view.findViewById(R.id.chk_bs3);
		chkB[3] = (CheckBox) view.findViewById(R.id.chk_bs4);
		chkB[4] = (CheckBox) view.findViewById(R.id.chk_bs5);
		chkB[5] = (CheckBox) view.findViewById(R.id.chk_bs6);
		chkB[6] = (CheckBox) view.findViewById(R.id.chk_bs7);
		chkB[7] = (CheckBox) view.findViewById(R.id.chk_bs8);

		chkC[0] = (CheckBox) view.findViewById(R.id.chk_c1);
		chkC[1] = (CheckBox) view.findViewById(R.id.chk_c2);
		chkC[2] = (CheckBox) view.findViewById(R.id.chk_c3);
		chkC[3] = (CheckBox) view.findViewById(R.id.chk_c4);
		chkC[4] = (CheckBox) view.findViewById(R.id.chk_c5);
		chkC[5] = (CheckBox) view.findViewById(R.id.chk_c6);
		chkC[6] = (CheckBox) view.findViewById(R.id.chk_c7);
		chkC[7] = (CheckBox) view.findViewById(R.id.chk_c8);

		fhDescEdit = (EditText) view.findViewById(R.id.family_history_desc_edit);

		saveBtn = (Button) view.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mdHistory
				if (member != null) {
					mdHistory();
				}

			}
		});

		// Auto start fresh
		if (member != null) {
			// Covers a member supplied through the constructor, which never passes through
			// updateSelectedMem. It runs after mPTRSV is bound, which the delayed runnable needs.
			autoRefresh();
		}

		return view;
	}

	/**
	 * Encodes the checked father boxes as their 1-based positions, joined by commas in ascending
	 * order; for example, boxes 0 and 3 checked gives "1,4". With nothing checked it returns "0",
	 * which updateFView reads back as a cleared row because no box number is 0.
	 */
	private String getFInfo() {
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < chkF.length; i++) {
			if (chkF[i].isChecked()) {
				if (info.length() > 0) {
					info.append(",");
					info.append(i + 1);
				} else {
					info.append(i + 1);
				}
			}
		}
		return info.length() > 0 ? info.toString() : "0"; 
	}
	
	/**
	 * Same encoding as getFInfo, for the mother row.
	 */
	private String getMInfo() {
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < chkM.length; i++) {
			if (chkM[i].isChecked()) {
				if (info.length() > 0) {
					info.append(",");
					info.append(i + 1);
				} else {
					info.append(i + 1);
				}
			}
		}
		return info.length() > 0 ? info.toString() : "0";
	}
	
	/**
	 * Same encoding as getFInfo, for the siblings row.
	 */
	private String getBInfo() {
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < chkB.length; i++) {
			if (chkB[i].isChecked()) {
				if (info.length() > 0) {
					info.append(",");
					info.append(i + 1);
				} else {
					info.append(i + 1);
				}
			}
		}
		return info.length() > 0 ? info.toString() : "0";
	}
	
	/**
	 * Same encoding as getFInfo, for the children row.
	 */
	private String getCInfo() {
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < chkC.length; i++) {
			if (chkC[i].isChecked()) {
				if (info.length() > 0) {
					info.append(",");
					info.append(i + 1);
				} else {
					info.append(i + 1);
				}
			}
		}
		return info.length() > 0 ? info.toString() : "0";
	}
	
	private void mdHistory() {
		
	}

	private void historySync() {

	}

	public void handleSyncResponse(String resp) {
		String f = null;
		String m = null;
		String b = null;
		String c = null;
		String e = null;
		// A reply that contains "[]" anywhere is treated as having no record, so every field stays
		// null and all boxes and the remark are cleared below.
		if (resp != null && !resp.contains("[]")) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				if (jsonObj.has("father")) {
					f = jsonObj.getString("father");
				}
				if (jsonObj.has("mother")) {
					m = jsonObj.getString("mother");
				}
				if (jsonObj.has("siblings")) {
					b = jsonObj.getString("siblings");
				}
				if (jsonObj.has("children")) {
					c = jsonObj.getString("children");
				}
				if (jsonObj.has("remark")) {
					e = jsonObj.getString("remark");
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e1.toString());
			}
		}
		HealthDayLog.i(TAG, "=handleSyncResponse=father==" + f);
		updateFView(f);
		updateMView(m);
		updateBView(b);
		updateCView(c);
		updateDescView(e);
	}
	
	/**
	 * Checks box i when the text contains the digit i + 1 anywhere; for example, "2,5" checks
	 * boxes 1 and 4 and clears the rest. Null clears the whole row.
	 */
	public void updateFView(String f){
		if(f != null){
			for (int i = 0; i < chkF.length; i++) {
				if (f.contains(String.valueOf(i + 1))) {
					chkF[i].setChecked(true);
				} else {
					chkF[i].setChecked(false);
				}
			}
		}else{
			for (int i = 0; i < chkF.length; i++) {
				chkF[i].setChecked(false);
			}
		}
	}
	/**
	 * Same substring rule as updateFView, applied to the mother row.
	 */
	public void updateMView(String f){
		if(f != null){
			for (int i = 0; i < chkM.length; i++) {
				if (f.contains(String.valueOf(i + 1))) {
					chkM[i].setChecked(true);
				} else {
					chkM[i].setChecked(false);
				}
			}
		}else{
			for (int i = 0; i < chkM.length; i++) {
				chkM[i].setChecked(false);
			}
		}
	}
	/**
	 * Same substring rule as updateFView, applied to the siblings row.
	 */
	public void updateBView(String f){
		if(f != null){
			for (int i = 0; i < chkB.length; i++) {
				if (f.contains(String.valueOf(i + 1))) {
					chkB[i].setChecked(true);
				} else {
					chkB[i].setChecked(false);
				}
			}
		}else{
			for (int i = 0; i < chkB.length; i++) {
				chkB[i].setChecked(false);
			}
		}
	}
	/**
	 * Same substring rule as updateFView, applied to the children row.
	 */
	public void updateCView(String f){
		if(f != null){
			for (int i = 0; i < chkC.length; i++) {
				if (f.contains(String.valueOf(i + 1))) {
					chkC[i].setChecked(true);
				} else {
					chkC[i].setChecked(false);
				}
			}
		}else{
			for (int i = 0; i < chkC.length; i++) {
				chkC[i].setChecked(false);
			}
		}
	}
	public void updateDescView(String f){
		// Null and empty text both leave an empty remark field, so the previous member's text is
		// replaced.
		if(f != null && f.length()>0){
			fhDescEdit.setText(f);
		}else{
			fhDescEdit.setText("");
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
