/*
 * Stand-in for com.baidu.mapapi.map.CircleOptions of the Baidu map SDK (not served by any
 * registry): a filled circle of a radius in metres around a centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    int mFillColor;
    LatLng mCenter;
    Stroke mStroke;
    int mRadius;

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        mStroke = stroke;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay(this);
    }
}
