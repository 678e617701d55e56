/*
 * Shows a full-screen WebView with no title bar that loads a fixed login page, with JavaScript,
 * file access and built-in zoom enabled. Links clicked in the page load inside the same WebView
 * through the custom client. The back key steps back through the WebView history before it closes
 * the activity.
 */
package com.fenvitix.guardenvoy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HealthServiceActivity extends BaseActivity {
	private static final String TAG = "HealthServiceActivity";
    private WebView mWebView;
    
	static  final int MAXFILESIZE = 8096;
	private static final String ENCODING_AUTO_DETECTED = "auto-detector"; //$NON-NLS-1$

	String mDeviceId;
	long mDateTime = 0;
	
	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	@Override  
       protected void onCreate(Bundle savedInstanceState) {  
       super.onCreate(savedInstanceState);  
       
       
       // requestFeature has to run before setContentView, or the window rejects it.
       getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       
       mWebView = new WebView(this);
       setContentView(mWebView);
       
       WebSettings settings = mWebView.getSettings();
       settings.setJavaScriptEnabled(true);
       settings.setAllowFileAccess(true);
       settings.setBuiltInZoomControls(true);
       mWebView.loadUrl("http://bdzy.mvip.guahao.com/login?partnerid=YOUR_PARTNER_ID&info=YOUR_INFO&timestamp=150819230321&type=pc&sign=YOUR_SIGN");
       mWebView.setWebViewClient(new webViewClient()); 
	}
	
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link navigation inside this
			// WebView instead of passing it to another app.
			view.loadUrl(url);
			// 返回true
			return true;
		}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Back键的判断
		 boolean flag = false;
        // Back with history goes back one page and returns true. Back with no history finishes the
        // activity and returns false, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
