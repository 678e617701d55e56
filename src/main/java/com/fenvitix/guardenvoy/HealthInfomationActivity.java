/*
 * Opens the page named by the URL extra in a full-screen WebView with JavaScript, file access and
 * zoom enabled. Link navigation stays inside the WebView, and the back key walks its history
 * before closing the activity.
 */
package com.fenvitix.guardenvoy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class HealthInfomationActivity extends BaseActivity {

	private static final String TAG = "HealthInfomationActivity";
	private WebView mWebView;
	private static final String ENCODING_AUTO_DETECTED = "auto-detector";
	long mDateTime = 0;
	String mDeviceId;

	String errorUrl = "file:///android_asset/store_error.html";

	static final int MAXFILESIZE = 8096;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must run before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		String url = getIntent().getStringExtra("URL");

		// Without a URL there is nothing to load, so the activity closes at once.
		if (url == null) {
			// Error
			finish();
		} else {
			mWebView = new WebView(this);
			setContentView(mWebView);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			mWebView.loadUrl(url);
			mWebView.setWebViewClient(new webViewClient());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bHandler = false;
		// Back steps through page history first and finishes only when there is none left; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			bHandler = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bHandler = true;
		}
		return (bHandler || super.onKeyDown(keyCode, event));

	}

	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Blanks the failed page before showing the short error toast.
			view.clearView();
			Toast.makeText(HealthInfomationActivity.this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
		}
	}

}
