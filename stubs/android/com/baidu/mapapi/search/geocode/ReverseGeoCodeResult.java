/*
 * Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult of the Baidu map SDK (not
 * served by any registry): the answer to a point-to-address search.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    String mAddress;

    public String getAddress() {
        return mAddress;
    }
}
