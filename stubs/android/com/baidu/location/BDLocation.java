/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served by any
 * registry): one position fix of the phone.
 */
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
