/*
 * Shows an SOS alert on a Baidu map. The launching intent supplies a device position in GPS
 * coordinates plus contact details; the position is converted to Baidu coordinates and drawn as a
 * marker using the sender's head image or a rounded default icon. A LocationClient started in
 * onCreate feeds MyLocationListenner, which adds and then moves a second marker for the phone's
 * own position, using getMySelfBD for its icon. The action bar and layout buttons open the alarm
 * list or dial the stored numbers, and the lifecycle methods pass pause, resume and destroy on to
 * the MapView and stop location updates. requestLocate posts a device id as JSON and reports the
 * server's reply through toasts.
 */
package com.fenvitix.guardenvoy.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.AlarmDataListActivity;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.model.AccountInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SosMapActivity extends BaseActivity {
	private static final String TAG = "SosMapActivity";
	
	MapView mMapView = null;
	TextView customTitle;

	private BaiduMap mBaiduMap;

	/**
	 * A single listener instance is kept so that onDestroy can unregister the same object that
	 * onCreate registered.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;

	private MyLocationConfiguration.LocationMode mCurrentMode;

	BitmapDescriptor mCurrentMarker;
	BitmapDescriptor bdDefault;
	
	private Marker mMarkerMySelf;
	private Marker mMarkerSos;
	
	/**
	 * These are passed as the fill and stroke colours of the accuracy circle in
	 * MyLocationConfiguration.
	 */
	private static final int accuracyCircleFillColor = -1426063480;
	private static final int accuracyCircleStrokeColor = -1442775296;
	
	boolean isFirstLoc = true;// 是否首次定位

	TextView mAddressTv;
	TextView mCallOldManTv;
	RelativeLayout callOldManRL;
	RelativeLayout callFirstGuardianRL;
	String addressFormat;
	//=================================Sos Data===================================
	LatLng myLatLng = null;
	/**
	 * The fields from here to mOne are filled from the intent extras in onCreate and read later by
	 * the list menu and the two call buttons.
	 */
	int mDid =  0;
	String mAddress = "";
	String mHeadPath = null;
	int mType = 0;
	String mName = null;
	String mUserPhone = null;
	String mOne = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title, back arrow and list menu belong to the view returned by initActionbar, not to
		// the activity layout, so they are looked up through v.
		View v = initActionbar(R.layout.custom_actionbar_layout);
		
    	customTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
    	ImageView btnBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	TextView alarmListMenu = (TextView) v.findViewById(R.id.custom_actionbar_menu_1);
    	alarmListMenu.setVisibility(View.VISIBLE);
    	alarmListMenu.setText(R.string.menu_list);
    	alarmListMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The SOS fields are read when the menu is clicked, so the list screen receives
				// the values that onCreate loaded from the intent.
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", mDid);
				intent.putExtra("TYPE", mType);
				intent.putExtra("NAME", mName);
				intent.putExtra("USER_PHONE", mUserPhone);
    			intent.putExtra("CALL_ONE", mOne);
				intent.setClass(SosMapActivity.this, AlarmDataListActivity.class);
				startActivity(intent);
			}
		});
		setContentView(R.layout.sos_baidumap_layout);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		
		mAddressTv = (TextView) findViewById(R.id.location_address);
		addressFormat = getString(R.string.old_man_position_address);
		
		mCallOldManTv = (TextView) findViewById(R.id.call_old_man);
		
		callOldManRL = (RelativeLayout) findViewById(R.id.call_old_man_rl);
		callOldManRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mUserPhone));  
    			startActivity(intent);
			}
		});
		callFirstGuardianRL = (RelativeLayout) findViewById(R.id.call_first_guardian_rl);
		callFirstGuardianRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOne));  
    			startActivity(intent); 
			}
		});
		
		// Built once and shared by the SOS marker fallback and getMySelfBD, then recycled in
		// onDestroy.
		bdDefault = BitmapDescriptorFactory.fromBitmap(Util.getRoundedCornerBitmap(this, R.drawable.default_man_img));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll makes the client report Baidu coordinates, so listener positions go onto the map
		// unconverted. The intent position is GPS and must go through convertGpsToBaidu.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 20000 ms, that is every 20 s, and each fix arrives in
		// onReceiveLocation.
		option.setScanSpan(20000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// Enables the location layer in NORMAL mode with the icon_geo image and the accuracy
		// circle colours above.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker,
				accuracyCircleFillColor, accuracyCircleStrokeColor));
		
		Intent i = getIntent();
		// All three extras are required, and without them there is no position to show, so the
		// activity closes. POS_LOC is read as the longitude.
		if(i.hasExtra("POS_LAT") && i.hasExtra("POS_LOC")  && i.hasExtra("DEV_DID") ){
			Bundle b = i.getExtras();
			LatLng p = convertGpsToBaidu(new LatLng(b.getDouble("POS_LAT"), b.getDouble("POS_LOC")));
			mDid = b.getInt("DEV_DID");
			mHeadPath = b.getString("HEADPATH", null);
			mAddress = b.getString("ADDRESS", "");
			mType = b.getInt("TYPE", 0);
			mName = b.getString("NAME");
			mUserPhone = b.getString("USER_PHONE");
    		mOne = b.getString("CALL_ONE");
    		
    		mAddressTv.setText(String.format(addressFormat, mAddress));
    		mCallOldManTv.setText(getString(R.string.old_man) + " " + mName);
    		customTitle.setText(mName + " " + getString(R.string.sos_title_dialog));
    		
    		//设置缩放比例,更新地图状
			MapStatusUpdate mZ = MapStatusUpdateFactory.zoomTo(16.0f);
			mBaiduMap.animateMapStatus(mZ);
			//移动到某经纬度
			MapStatusUpdate mP = MapStatusUpdateFactory.newLatLng(p);
			mBaiduMap.animateMapStatus(mP);
			
			// The head image at mHeadPath is used when the path is set and decodes to a bitmap;
			// otherwise bdDefault is used. The SOS marker gets the same zIndex of 9 as the
			// own-position marker.
			if (mHeadPath != null) {
				Bitmap bitmap = Util.getRoundedCornerBitmap(mHeadPath);
				if (bitmap != null) {
					OverlayOptions ooItemSos = new MarkerOptions().position(p).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(9).draggable(false);
					mMarkerSos = (Marker) (mBaiduMap.addOverlay(ooItemSos));
				} else {
					OverlayOptions ooItemSos = new MarkerOptions().position(p).icon(bdDefault).zIndex(9).draggable(false);
					mMarkerSos = (Marker) (mBaiduMap.addOverlay(ooItemSos));
				}
			} else {
				OverlayOptions ooItemSos = new MarkerOptions().position(p).icon(bdDefault).zIndex(9).draggable(false);
				mMarkerSos = (Marker) (mBaiduMap.addOverlay(ooItemSos));
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Converts a point given in GPS coordinates into Baidu map coordinates, building a new
	 * converter on each call so the static method keeps no shared state.
	 */
	public static LatLng convertGpsToBaidu(LatLng originalGps){
    	CoordinateConverter converter  = new CoordinateConverter();  
    	converter.from(CoordinateConverter.CoordType.GPS);
    	// originalGps待转换坐标  
    	converter.coord(originalGps);  
    	LatLng desLatLng = converter.convert(); 
    	return desLatLng;
    }
	
	/**
	 * Returns the account's rounded head image when a head name is set, the file exists under
	 * <external storage>/Watch and decoding succeeds; otherwise the shared default icon.
	 */
	private BitmapDescriptor getMySelfBD() {
		AccountInfo mAccountInfo = new AccountInfo();
		String headName = mAccountInfo.getAccountHeadName();
        if (headName != null) {
            File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch",
                    headName);
            if (fileHeadImg.exists()) {
            	Bitmap bitmap = Util.getRoundedCornerBitmap(fileHeadImg.getPath());
            	if (bitmap != null) {
            		return BitmapDescriptorFactory.fromBitmap(bitmap);
            	}
            }
        }
		return bdDefault;
	}
	
	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// The listener is unregistered before the client stops, so no fix reaches it after the map
		// view is destroyed.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		// The bitmap is recycled only after the map and location updates are shut down, so no
		// later marker creation picks it up.
		bdDefault.recycle();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The MapView has to receive the pause and resume events of the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The first fix adds the own-position marker, and its icon comes from getMySelfBD.
			if (myLatLng == null) {
				myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				OverlayOptions ooItemMySelf = new MarkerOptions().position(myLatLng).icon(getMySelfBD()).zIndex(9).draggable(false);
				mMarkerMySelf = (Marker) (mBaiduMap.addOverlay(ooItemMySelf));
			} else {
				// This is an exact comparison: a fix with identical coordinates leaves the marker
				// alone. Any change moves the marker, or adds it if none exists yet.
				if (location.getLatitude() != myLatLng.latitude || location.getLongitude() != myLatLng.longitude) {
					myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					if (mMarkerMySelf != null) {
						mMarkerMySelf.setPosition(myLatLng);
					} else {
						OverlayOptions ooItemMySelf = new MarkerOptions().position(myLatLng).icon(getMySelfBD()).zIndex(9).draggable(false);
						mMarkerMySelf = (Marker) (mBaiduMap.addOverlay(ooItemMySelf));
					}
				}
			}
		}

		/**
		 * Left empty, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * 发送定位请求
	 * 
	 * @param deviceId
	 */
	public void requestLocate(String deviceId) {
		String jsonData;
		try {
			JSONObject jsonObject = new JSONObject();
			// The request body is {"imei": deviceId}. A JSON or encoding error prints the trace
			// and returns without sending anything.
			jsonObject.put("imei", deviceId);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		String url = "http://203.0.113.10/apk/setlocation.php";
		HttpUtil.post(this, url, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply is matched by substring: "[1]" shows success, "[-1]" shows failure and
				// "[0]" shows that the watch is offline. "[-1]" does not contain "[1]", so the
				// checks cannot overlap, and any other reply shows nothing.
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "=requestLocate=onSuccess====" + response);
					if (response.contains("[1]")) {
						showToast(R.string.request_locate_success);
					}else if(response.contains("[-1]")){
						showToast(R.string.request_locate_failed);
					}else if(response.contains("[0]")){
						showToast(R.string.watch_not_online);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				HealthDayLog.i(TAG, "=requestLocate=onFailure====");
				// Any network or HTTP failure shows the same generic connection-error toast.
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
}
