/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not served by any
 * registry): how a LocationClient reports.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    String mCoorType;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** "bd09ll" reports in the map's BD-09 coordinates; anything else reports the GPS (WGS-84) fix. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between reports; below 1000 the client reports once. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
