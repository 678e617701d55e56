/*
 * Shows and edits one member's personal medical history as four sections of checkboxes with
 * free-text boxes: allergy, exposure, operation and disease. A pull-to-refresh scroll view drives
 * reloading. autoRefresh sets the refreshing state, the refresh listener calls historySync when a
 * member is set, and handleSyncResponse feeds a JSON reply into the four updateXView methods that
 * set the boxes and text. The get...Info methods work the other way. They pack each section into
 * checked indices, optionally followed by "||" and the typed text, which is the format the update
 * methods parse.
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

public class PersonalHistoryFragment extends BaseFragment {
	
	private static final String TAG = "PersonalHistoryFragment";
	
	/**
	 * Set in onCreateView, so autoRefresh and onRefreshComplete need the view to have been created
	 * first.
	 */
	PullToRefreshScrollView mPTRSV;
	/**
	 * Member whose history is shown; while it is null no refresh, sync or save is started.
	 */
	MemberBean member = null;
	public final MyHandler mHandler = new MyHandler(getActivity());
	
	/**
	 * Array sizes must match the checkbox ids looked up in onCreateView, because the packing and
	 * parsing loops run over each array's length and use the array position as the stored index.
	 */
	CheckBox allergyCK[] = new CheckBox[4];
	EditText allergyEdit;
	CheckBox exposureCK[] = new CheckBox[4];
	EditText exposureEdit;
	CheckBox operationCK1;
	EditText operationEdit;
	CheckBox diseaseCK[] = new CheckBox[8];
	EditText diseaseEdit;
	Button saveBtn;
	
	public PersonalHistoryFragment(){   	
    }
	
    @SuppressLint("ValidFragment")
	public PersonalHistoryFragment(MemberBean mb){
    	this.member = mb;
    }
    
    /**
     * Swaps the shown member and reloads; a null member leaves the current boxes and text as they
     * are rather than clearing them.
     */
    public void updateSelectedMem(MemberBean mb){
    	this.member = mb;
    	if(mb!=null){
    		autoRefresh();
    	}
    }
    
    /**
     * Posts after 300 ms; setRefreshing(true) puts the scroll view into its refreshing state, and
     * the library then calls the OnRefreshListener registered in onCreateView, which runs
     * historySync.
     */
    public void autoRefresh(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPTRSV.setRefreshing(true);
			}
		}, 300);
    }
    
    /**
     * Ends the refreshing state started either by autoRefresh or by the user's pull.
     */
    public void onRefreshComplete(){
    	mPTRSV.onRefreshComplete();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_personal_history, null);
        
        mPTRSV = (PullToRefreshScrollView) contentView.findViewById(R.id.personal_history_ptrsv);
		// Customize the Pull To Refresh
        mPTRSV.setVerticalScrollBarEnabled(true);
        mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// Syncing needs a member, so a pull with none selected starts no request.
            	if(member!=null){
    		        historySync();        					
            	}
            }
        });
        
        allergyCK[0] = (CheckBox) contentView.findViewById(R.id.allergy_ck1);
        allergyCK[1] = (CheckBox) contentView.findViewById(R.id.allergy_ck2);
        allergyCK[2] = (CheckBox) contentView.findViewById(R.id.allergy_ck3);
        allergyCK[3] = (CheckBox) contentView.findViewById(R.id.allergy_ck4);
        allergyEdit = (EditText) contentView.findViewById(R.id.allergy_edit);
        exposureCK[0] = (CheckBox) contentView.findViewById(R.id.exposure_ck1);
        exposureCK[1] = (CheckBox) contentView.findViewById(R.id.exposure_ck2);
        exposureCK[2] = (CheckBox) contentView.findViewById(R.id.exposure_ck3);
        exposureCK[3] = (CheckBox) contentView.findViewById(R.id.exposure_ck4);
        exposureEdit = (EditText) contentView.findViewById(R.id.exposure_edit);
        operationCK1 = (CheckBox) contentView.findViewById(R.id.operation_ck1);
        operationEdit = (EditText) contentView.findViewById(R.id.operation_edit);
        diseaseCK[0] = (CheckBox) contentView.findViewById(R.id.disease_ck1);
        diseaseCK[1] = (CheckBox) contentView.findViewById(R.id.disease_ck2);
        diseaseCK[2] = (CheckBox) contentView.findViewById(R.id.disease_ck3);
        diseaseCK[3] = (CheckBox) contentView.findViewById(R.id.disease_ck4);
        diseaseCK[4] = (CheckBox) contentView.findViewById(R.id.disease_ck5);
        diseaseCK[5] = (CheckBox) contentView.findViewById(R.id.disease_ck6);
        diseaseCK[6] = (CheckBox) contentView.findViewById(R.id.disease_ck7);
        diseaseCK[7] = (CheckBox) contentView.findViewById(R.id.disease_ck8);
        diseaseEdit = (EditText) contentView.findViewById(R.id.disease_edit);
        saveBtn = (Button) contentView.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(member!=null){
					mdHistory();
				}
			}
		});
        
        // Starts the first load once the views exist, for a fragment that was built with a member.
        if(member!=null){
        	autoRefresh();
        }
        
        return contentView;
    }
    

	/**
	 * Packs the checked allergy boxes as zero-based indices joined by commas, then "||" and the
	 * typed text if any. With boxes 0 and 2 checked and "pollen" typed the result is
	 * "0,2||pollen". With only text it is "||pollen", and with nothing it is "".
	 */
	private String getAllergyInfo() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<allergyCK.length;i++){
			if(allergyCK[i].isChecked()){
				if(sb.length()>0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		String allergyDesc = allergyEdit.getEditableText().toString();
		if(allergyDesc!=null && allergyDesc.length()>0){
			sb.append("||");
			sb.append(allergyDesc);
		}
		String result = "";
		if(sb.length()>0){		    	
    		result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Same packing as getAllergyInfo for the four exposure boxes, also returning "" when nothing
	 * is checked or typed.
	 */
	private String getExposureInfo() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<exposureCK.length;i++){
			if(exposureCK[i].isChecked()){
				if(sb.length()>0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		String allergyDesc = exposureEdit.getEditableText().toString();
		if(allergyDesc!=null && allergyDesc.length()>0){
			sb.append("||");
			sb.append(allergyDesc);
		}
		String result = "";
		if(sb.length()>0){		    	
    		result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Same packing for the eight disease boxes, indices 0 to 7, but an empty section returns "0"
	 * instead of "".
	 */
	private String getDiseaseInfo() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<diseaseCK.length;i++){
			if(diseaseCK[i].isChecked()){
				if(sb.length()>0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		String allergyDesc = diseaseEdit.getEditableText().toString();
		if(allergyDesc!=null && allergyDesc.length()>0){
			sb.append("||");
			sb.append(allergyDesc);
		}
		String result = "0";
		if(sb.length()>0){		    	
    		result = sb.toString();
		}
		return result;
	}
	
	/**
	 * The single operation box is written as index 0, so the result is "0", "0||text" or "||text";
	 * an empty section also returns "0".
	 */
	private String getOperationInfo() {
		StringBuilder sb = new StringBuilder();
		if(operationCK1.isChecked()){
			sb.append(0);
		}
		String allergyDesc = operationEdit.getEditableText().toString();
		if(allergyDesc!=null && allergyDesc.length()>0){
			sb.append("||");
			sb.append(allergyDesc);
		}
		String result = "0";
		if(sb.length()>0){		    	
    		result = sb.toString();
		}
		return result;
	}
	
    private void mdHistory(){
    }
    
    private void historySync(){
    }
    
    /**
     * Parses the reply only if it contains "allergy"; otherwise all four strings stay null and
     * every section is cleared. Each key is read only when present, so a missing key clears just
     * that section.
     */
    public void handleSyncResponse(String result){
    	String aStr = null;
    	String eStr = null;
    	String opStr = null;
    	String dStr = null;
    	if(result!=null && result.contains("allergy")){
    		try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("allergy")){
					aStr = jsonObject.getString("allergy");
				}
				if(jsonObject.has("exposure")){
					eStr = jsonObject.getString("exposure");
				}
				if(jsonObject.has("operation")){
					opStr = jsonObject.getString("operation");
				}
				if(jsonObject.has("disease")){
					dStr = jsonObject.getString("disease");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
			}
    	}
    	updateAView(aStr);
    	updateEView(eStr);
    	updateOView(opStr);
    	updateDView(dStr);
    	
    }

    // data: checked indices separated by ",", optionally followed by "||" and a description
	public void updateAView(String data) {
		// Null means no data for this section, so every box is unchecked and the text is emptied.
		if(data == null){
			for(int i=0;i<allergyCK.length;i++){
				allergyCK[i].setChecked(false);
			}
			allergyEdit.setText("");
		}else{
			// Example: "0,2||pollen" gives index 3, text "pollen" and boxes 0 and 2 checked.
			// "||pollen" gives index 0, the text and no boxes. "1" gives -1, empty text and box 1
			// checked.
			int index = data.indexOf("||");
			String data1 = data;
			if(index==0){
				allergyEdit.setText(data.substring(index + 2));
				for(int i=0;i<allergyCK.length;i++){
					allergyCK[i].setChecked(false);
				}
			}else{
				if(index>0){
					allergyEdit.setText(data.substring(index + 2));
					data1 = data.substring(0, index);
				}else{
					allergyEdit.setText("");
				}
				for(int i=0;i<allergyCK.length;i++){
					// A substring test is enough here because each index, 0 to 3, is a single
					// digit.
					if(data1.contains(String.valueOf(i))){
						allergyCK[i].setChecked(true);
					}else{
						allergyCK[i].setChecked(false);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors updateAView for the exposure section. Null clears everything, text after "||" fills
	 * the edit box, and each index 0 to 3 found before it checks the matching box.
	 */
	public void updateEView(String data) {
		if(data == null){
			for(int i=0;i<exposureCK.length;i++){
				exposureCK[i].setChecked(false);
			}
			exposureEdit.setText("");
		}else{
			int index = data.indexOf("||");
			String data1 = data;
			if(index==0){
				exposureEdit.setText(data.substring(index + 2));
				for(int i=0;i<exposureCK.length;i++){
					exposureCK[i].setChecked(false);
				}
			}else{
				if(index>0){
					exposureEdit.setText(data.substring(index + 2));
					data1 = data.substring(0, index);
				}else{
					exposureEdit.setText("");
				}
				for(int i=0;i<exposureCK.length;i++){
					if(data1.contains(String.valueOf(i))){
						exposureCK[i].setChecked(true);
					}else{
						exposureCK[i].setChecked(false);
					}
				}
			}
		}
	}
	
	/**
	 * Same parsing for the single operation box, which is checked when any "0" appears before
	 * "||"; a stored "0" therefore reads back as checked.
	 */
	public void updateOView(String data) {
		if(data == null){
			operationCK1.setChecked(false);
			operationEdit.setText("");
		}else{
			int index = data.indexOf("||");
			String data1 = data;
			if(index==0){
				operationEdit.setText(data.substring(index + 2));
				operationCK1.setChecked(false);
			}else{
				if(index>0){
					operationEdit.setText(data.substring(index + 2));
					data1 = data.substring(0, index);
				}else{
					operationEdit.setText("");
				}
				if(data1.contains("0")){
					operationCK1.setChecked(true);
				}else{
					operationCK1.setChecked(false);
				}
			}
		}
		
	}
	
	/**
	 * Mirrors updateAView for the eight disease boxes; the "0" that getDiseaseInfo writes for an
	 * empty section reads back with the first box checked.
	 */
	public void updateDView(String data) {
		if(data == null){
			for(int i=0;i<diseaseCK.length;i++){
				diseaseCK[i].setChecked(false);
			}
			diseaseEdit.setText("");
		}else{
			int index = data.indexOf("||");
			String data1 = data;
			if(index==0){
				diseaseEdit.setText(data.substring(index + 2));
				for(int i=0;i<diseaseCK.length;i++){
					diseaseCK[i].setChecked(false);
				}
			}else{
				if(index>0){
					diseaseEdit.setText(data.substring(index + 2));
					data1 = data.substring(0, index);
				}else{
					diseaseEdit.setText("");
				}
				for(int i=0;i<diseaseCK.length;i++){
					// Indices 0 to 7 are all single digits, so each substring test matches one
					// box.
					if(data1.contains(String.valueOf(i))){
						diseaseCK[i].setChecked(true);
					}else{
						diseaseCK[i].setChecked(false);
					}
				}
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
