/*
 * Hosts a WebView that loads a remote store page with JavaScript on and file access off, keeps
 * every link it follows inside that same view, and on a load error blanks the page and shows a
 * short network-error toast if an activity is still attached.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvitix.guardenvoy.HealthDayLog;

public class StoreFragment extends Fragment {

	private static final String TAG = "DataFragment";
	
	private WebView mWebView;

    static final int MAXFILESIZE=8096;
    private static final String ENCODING_AUTO_DETECTED = "auto-detector";
	
	String mDeviceId;
	long mDateTime = 0;
	
	String errorUrl = "file:///android_asset/store_error.html";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Built in code with the activity as context and returned as the fragment's whole view.
		mWebView = new WebView(getActivity());

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		
		mWebView.loadUrl("http://store.example/jksc");

		mWebView.setWebViewClient(new webViewClient());
		
		return mWebView;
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
	
	private class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL here and returning true keeps each navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Blanks the current content so the failed page is not left on screen.
			view.clearView();
			
			// After the fragment detaches, getActivity returns null and no toast can be shown.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
