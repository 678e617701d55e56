/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the handmark pull-to-refresh
 * library (not served by any registry): a vertical LinearLayout of a header row, the refreshable
 * view and a footer row. A refresh is started by setRefreshing (there is no pull gesture): it shows
 * the refreshing label and calls the refresh listener; onRefreshComplete ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        BOTH,
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that is refreshed; attrs are those of this view's layout element. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart ? mHeader : null, includeEnd ? mFooter : null);
    }

    /**
     * Starts a refresh unless one runs: shows the refreshing label and calls the listener
     * (onPullUpToRefresh of an OnRefreshListener2 when the mode is PULL_FROM_END, else
     * onPullDownToRefresh). doScroll is for the real view's header animation; there is none.
     */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        boolean fromEnd = mMode == Mode.PULL_FROM_END;
        (fromEnd ? mFooter : mHeader).refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromEnd) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.reset();
        mFooter.reset();
    }
}
