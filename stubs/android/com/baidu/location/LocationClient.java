/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any
 * registry), which reports the phone's position from GPS and network. Here the phone's GPS fix is
 * the Java system property location.latlng ("lat,lng" in WGS-84, e.g. -Dlocation.latlng=22.54,114.06),
 * read when start() is called; without it nothing is reported. As a device does, the client reports
 * to its listeners on the main looper once started, and again every scan span when one of at least
 * 1000 ms is set, until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private BDLocation mLocation;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(mLocation);
            }
            if (mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        String fix = System.getProperty("location.latlng");
        if (fix == null) {
            return;
        }
        String[] parts = fix.split(",");
        LatLng point = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        if ("bd09ll".equals(mOption.mCoorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        mLocation = new BDLocation(point.latitude, point.longitude);
        mHandler.post(mReport);
    }

    public void stop() {
        mHandler.removeCallbacks(mReport);
    }
}
