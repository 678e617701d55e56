/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK (not served by any registry): one
 * thing drawn on a BaiduMap, made from the OverlayOptions it keeps.
 */
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions mOptions;
    BaiduMap mMap;

    Overlay(OverlayOptions options) {
        mOptions = options;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }
}
