/*
 * Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeOption of the Baidu map SDK (not
 * served by any registry): the point whose address is asked for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng mLocation;

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
