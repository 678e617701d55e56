/*
 * Stand-in for com.handmark.pulltorefresh.library.LoadingLayoutProxy of the handmark pull-to-refresh
 * library (not served by any registry): passes label changes to the chosen header and/or footer
 * (null entries are the ones not chosen).
 */
package com.handmark.pulltorefresh.library;

class LoadingLayoutProxy implements ILoadingLayout {
    private final LoadingLayout[] mLayouts;

    LoadingLayoutProxy(LoadingLayout... layouts) {
        mLayouts = layouts;
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            if (layout != null) {
                layout.setPullLabel(label);
            }
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            if (layout != null) {
                layout.setRefreshingLabel(label);
            }
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            if (layout != null) {
                layout.setReleaseLabel(label);
            }
        }
    }
}
