/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout of the handmark pull-to-refresh
 * library (not served by any registry): the labels of a refresh header or footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
