/*
 * Stand-in for com.baidu.mapapi.map.Marker of the Baidu map SDK (not served by any registry): an
 * icon overlay at a point, made from MarkerOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng mPosition;

    Marker(MarkerOptions options) {
        super(options);
        mPosition = options.mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }
}
