/*
 * Lets the user pick a place on a Baidu map. A tap goes through setPoint, which stores the point,
 * creates or moves the single marker and starts an asynchronous reverse geocode. The geocode
 * listener later writes the address into the edit field. The OK handler refuses to return until a
 * point exists. Lifecycle calls are forwarded to the MapView, and onDestroy releases the geocoder,
 * the map and the marker icon.
 */
package com.fenvitix.guardenvoy.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;

/**
 * Map place picker (InputApplyDetailsActivity's address). A tap on the map sets the marker and asks
 * the reverse geocoder for the address, which then fills the address field; the field can also be
 * typed. OK returns RESULT_OK with double "LatLng_lat", "LatLng_lng" and String "LocateAddr".
 */
public class BaiduMapPlace extends BaseActivity {

	private static final String TAG = "BaiduMapPlace";

	MapView mMapView;
	private BaiduMap mBaiduMap;
	GeoCoder mSearch;
	BitmapDescriptor bdGeo;
	/**
	 * Created on the first tap and only moved after that, so the map never shows more than one
	 * marker.
	 */
	private Marker mMarker = null;
	/**
	 * Stays null until the first tap; the OK handler uses null to refuse an empty result.
	 */
	private LatLng mPoint = null;
	EditText mAddressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap_place_layout);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mAddressEdit = (EditText) findViewById(R.id.place_address);
		bdGeo = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);

		mSearch = GeoCoder.newInstance();
		// Registered before the map click listener exists, so no reverse geocode can start without
		// a handler.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// without an address the field keeps what it holds
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					String addr = result.getAddress();
					// A failed lookup or an empty address leaves the field as it is, so text the
					// user typed survives. A successful lookup after a new tap replaces it.
					if (addr != null && addr.length() > 0) {
						mAddressEdit.setText(addr);
					}
				} else {
					HealthDayLog.i(TAG, "no address for the point: "
							+ (result == null ? null : result.error));
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				setPoint(point);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		findViewById(R.id.place_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPoint == null) {
					// Returns without setResult, so the activity stays open until a point is
					// tapped.
					showToast(R.string.scr2_place_tap_map);
					return;
				}
				Intent data = new Intent();
				data.putExtra("LatLng_lat", mPoint.latitude);
				data.putExtra("LatLng_lng", mPoint.longitude);
				// The address is trimmed and can be empty when the geocoder found none and nothing
				// was typed.
				data.putExtra("LocateAddr", mAddressEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void setPoint(LatLng point) {
		mPoint = point;
		if (mMarker != null) {
			mMarker.setPosition(point);
		} else {
			mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(point)
					.icon(bdGeo).zIndex(9).draggable(false));
		}
		// The result arrives later in onGetReverseGeoCodeResult; the marker and mPoint are already
		// updated before the lookup finishes.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The geocoder and map view are released before bdGeo is recycled, because the marker
		// still draws with that descriptor.
		mSearch.destroy();
		mMapView.onDestroy();
		bdGeo.recycle();
		super.onDestroy();
	}
}
