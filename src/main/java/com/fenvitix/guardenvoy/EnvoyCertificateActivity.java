/*
 * Shows the current account's envoy certificate: a congratulation line with the full name, the
 * envoy id, and the head image when one is found on external storage. The launching intent's
 * "JUMPTO" extra picks the exit route. With "AA", a Done menu item appears, and back, Done and the
 * back key all restart FirstTimeBind in a cleared task. Otherwise the activity just finishes.
 */
package com.fenvitix.guardenvoy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Environment;

import com.fenvitix.custom.view.EnvoyCertificate;
import com.fenvitix.guardenvoy.model.AccountInfo;

import java.io.File;

public class EnvoyCertificateActivity extends Activity{
	EnvoyCertificate mEnvoyCertificate;
	/**
	 * Null when the extra is absent, which selects the plain finish route.
	 */
	String JUMPTO;//AA=firstTimeBind
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.envoy_certificate_layout);
		JUMPTO = getIntent().getStringExtra("JUMPTO");
		ActionBar actionBar = getActionBar();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.custom_actionbar_layout, null);
		TextView titleTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
		titleTxt.setText(R.string.view_certificate);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToWhere();
			}
		});
		TextView menuNext = (TextView)view.findViewById(R.id.custom_actionbar_menu_1);
		// The menu listener is attached either way, but it can only be tapped when visible, that
		// is, for "AA".
		if("AA".equals(JUMPTO)){//AA=firstTimeBind
			menuNext.setText(R.string.done);	
			menuNext.setVisibility(View.VISIBLE);
		}else{
			menuNext.setVisibility(View.INVISIBLE);
		}
		menuNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToWhere();
			}	
		});
		actionBar.setCustomView(view);
		// The second call replaces the first with explicit parameters, so the custom bar fills the
		// action bar and is centered.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Showing only the custom view hides the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		mEnvoyCertificate = (EnvoyCertificate)findViewById(R.id.envoy_certificate);
		// A new AccountInfo instance. Its getters supply the head, name and envoy id used below.
		AccountInfo mAccountInfo = new AccountInfo();
		String imgStr = mAccountInfo.getHead();
	    	// The head image is drawn only when the head string is non-empty and the file exists
	    	// in <external storage>/Watch. Otherwise the certificate keeps its default center.
	    	if (imgStr != null && imgStr.length() > 0) {	    	
	    		String picName = mAccountInfo.getAccountHeadName();	    		
	    		File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", picName);
	    		if(fileHeadImg.exists()){
	    			Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
	    			if(headBitmap!=null){
	    				mEnvoyCertificate.setCenterBitmap(headBitmap);
	    			}
	    		}
	    	}
	    	
	    	String congratulate_str = getString(R.string.congratulate_str);
	    	String certificate_id_str = getString(R.string.certificate_id_str);
	    	mEnvoyCertificate.setCongratulateName(String.format(congratulate_str, mAccountInfo.getFullname()));
	    	mEnvoyCertificate.setCertificateId(String.format(certificate_id_str, mAccountInfo.getEnvoyid()));	    	
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it follows the same route as the back button instead of
		// always finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			backToWhere();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void backToWhere(){
		if("AA".equals(JUMPTO)){//AA=firstTimeBind
    		Intent intent = new Intent();
    		// CLEAR_TASK with NEW_TASK removes every activity in the task, this one included, so
    		// FirstTimeBind becomes the only screen and back from it cannot return here.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		intent.setClass(EnvoyCertificateActivity.this, FirstTimeBind.class);
    		startActivity(intent);
		}else{
			finish();
		}
	}

}
