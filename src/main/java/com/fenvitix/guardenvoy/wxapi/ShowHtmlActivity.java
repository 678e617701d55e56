/*
 * Shows a web page in a window-filling WebView under a custom action bar, taking the page address
 * and the bar title from the launching intent's URL and TITLE string extras. Tapping the back
 * image in the bar finishes the activity, and a load error shows a short toast while the activity
 * stays open.
 */
package com.fenvitix.guardenvoy.wxapi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.guardenvoy.R;

public class ShowHtmlActivity extends Activity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both extras are required. If either is absent, the activity finishes at once without
        // building any views.
        if (getIntent().hasExtra("URL") && getIntent().hasExtra("TITLE")) {
            String url = getIntent().getStringExtra("URL");
            String title = getIntent().getStringExtra("TITLE");
            // Stored so that the anonymous WebViewClient below can show its toast. It is only set
            // on the branch that loads a page.
            mContext = this;
            ActionBar bar = getActionBar();
            View customAccountView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
            TextView titleView = (TextView) customAccountView.findViewById(R.id.custom_actionbar_title);
            titleView.setText(title);
            ImageView back = (ImageView) customAccountView.findViewById(R.id.custom_actionbar_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.setCustomView(customAccountView);
            // This second call passes the same view again, with layout params that stretch it
            // across the whole bar and center it.
            bar.setCustomView(customAccountView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Setting the display options to DISPLAY_SHOW_CUSTOM alone clears the other flags, so
            // the default title and home area are not drawn.
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setDisplayShowCustomEnabled(true);//设置是否显示自定义视图
            bar.setDisplayShowHomeEnabled(false);
            // No setContentView is called, so the WebView added below is the activity's only
            // content and fills the window.
            WebView webView = new WebView(this);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                //这个方法是加载失败后会返回的。
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // The toast is shown after the default error handling runs. The activity is
                    // not closed, so the user leaves through the back image.
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            finish();
        }
    }
}
