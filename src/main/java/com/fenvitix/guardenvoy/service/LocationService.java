package com.fenvitix.guardenvoy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvitix.guardenvoy.HealthDayLog;

/**
 * Finds the phone's own position on request and broadcasts it as "LOCATE_RESULT_OK" with the
 * double extras "LAT" and "LNG" (bd09ll coordinates).
 */
public class LocationService extends Service {
	private static final String TAG = "LocationService";
	private static LocationService sInstance;

	private LocationClient mLocClient;

	/** The running service, or null when it is not running. */
	public static LocationService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One fix per request: the client stops after it.
				mLocClient.stop();
				if (location == null) {
					return;
				}
				HealthDayLog.i(TAG, "onReceiveLocation lat=" + location.getLatitude() + " lng="
						+ location.getLongitude());
				Intent intent = new Intent("LOCATE_RESULT_OK");
				intent.putExtra("LAT", location.getLatitude());
				intent.putExtra("LNG", location.getLongitude());
				sendBroadcast(intent);
			}
		});
	}

	/** Asks the location client for one fix; the answer comes as the broadcast. */
	public void requestLocation() {
		mLocClient.start();
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		sInstance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
