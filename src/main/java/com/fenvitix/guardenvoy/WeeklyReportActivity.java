/*
 * Shows a weekly report page in a full-screen WebView. When the intent carries both DEVICEID and a
 * non-zero DATETIME, the page URI comes from the first matching stored report fetched through
 * HealthControl. Otherwise the intent's data URI is loaded directly. Links open inside the same
 * view, and the back key returns to WeeklyReportListActivity for the same device when a stored
 * report was shown, then closes this screen.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvitix.guardenvoy.bean.WeeklyBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

public class WeeklyReportActivity extends BaseActivity{

    private static final String TAG = "WeeklyReportActivity";
	private WebView mWebView;
	
	WeeklyBean weeklyReport;
	String mDeviceId;
	long mDateTime=0;
    
    static final int MAXFILESIZE=8096;

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android rejects requestFeature once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        mWebView = new WebView(this);  
        setContentView(mWebView);
        
        WebSettings webSettings = mWebView.getSettings();   
        webSettings.setJavaScriptEnabled(true);// 支持js
        // File URLs may be loaded, but pages loaded from file URLs may not read other files or
        // other origins.
        webSettings.setAllowFileAccess(true);  
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        // A scale of 0 keeps the WebView's default initial zoom, which works together with the
        // wide viewport set below.
        mWebView.setInitialScale(0);
        mWebView.getSettings().setUseWideViewPort(true);
        
        Cursor mCursor=null;
        
        Intent intent=getIntent();     
        mDeviceId=intent.getStringExtra("DEVICEID");
        mDateTime=intent.getLongExtra("DATETIME", 0); 

        // A missing DATETIME reads as 0, so both extras are needed to look up a stored report.
        if(mDeviceId != null && mDateTime != 0){
	        mCursor = HealthControl.getInstance().getWeeklyReport(mDeviceId,mDateTime);
	
		    if (mCursor != null) {
		    	// Only the first row is used; the cursor is closed whether or not a row was found.
		    	if(mCursor.moveToFirst()){	    		
		    		weeklyReport=new WeeklyBean(mCursor);
		    		mWebView.loadUrl(weeklyReport.getUri());	    	
		    	}
		        mCursor.close();
		    }
        }
	    else if(intent.getData()!=null){
	    	Uri uri=intent.getData();
            String contentUri=uri.toString();
            mWebView.loadUrl(contentUri);
	    }
	    
        mWebView.setWebViewClient(new webViewClient());
    }   
         
    /**
     * Loading the URL in the same view and returning true keeps link navigation inside this
     * WebView.
     */
    private class webViewClient extends WebViewClient{   
        @Override 
        
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);     
            return true;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed;
		// The back key is consumed here, so the default back behaviour never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
		    backToWhere();
			processed = true;
		} else 
			processed = super.onKeyDown(keyCode, event);

		return processed;
	}

    public void backToWhere(){
   	
    	// Opens the list screen only when the report came from DEVICEID and DATETIME; a report
    	// opened by URI simply finishes.
    	if(mDeviceId != null && mDateTime != 0){  
	    	Intent intent = new Intent();
	        intent.setClass(WeeklyReportActivity.this, WeeklyReportListActivity.class);
	        intent.putExtra("DEVICEID", mDeviceId);
	        startActivity(intent);
    	}
        finish();
    }
}
