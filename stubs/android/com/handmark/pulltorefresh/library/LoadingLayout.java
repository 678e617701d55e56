/*
 * Stand-in for the loading layout of the handmark pull-to-refresh library (not served by any
 * registry): the header or footer row of a PullToRefreshBase. It keeps its labels and shows the
 * refreshing label while a refresh runs; there is no pull gesture, so the pull and release labels
 * are only kept.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel = "Loading...";
    private CharSequence mReleaseLabel;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
        setText(label);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    void refreshing() {
        setText(mRefreshingLabel);
        setVisibility(VISIBLE);
    }

    void reset() {
        setVisibility(GONE);
    }
}
