/*
 * Stand-in for com.baidu.mapapi.map.PolylineOptions of the Baidu map SDK (not served by any
 * registry): a line through points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    int mWidth;
    int mColor;
    List<LatLng> mPoints;

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay(this);
    }
}
