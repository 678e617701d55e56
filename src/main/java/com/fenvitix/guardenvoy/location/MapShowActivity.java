/*
 * Shows an SOS alarm position on a Baidu map together with the viewer's own live position, and
 * offers buttons to call the wearer or the first guardian and a menu entry that opens the alarm
 * list. onCreate reads the alarm coordinates and contact data from the launching Intent, converts
 * the raw GPS point to Baidu coordinates, zooms and centers the map there and places the SOS
 * marker; if any of POS_LAT, POS_LOC or DEVICEID is missing, the activity finishes. A
 * LocationClient started in onCreate delivers fixes to the inner listener, which adds or moves the
 * self marker. The lifecycle methods forward to the MapView, and onDestroy also stops the client.
 * requestLocate posts the device id to a server and shows a toast chosen from the reply.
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

public class MapShowActivity extends BaseActivity {
    private final static String TAG = "MapShowActivity";
    /**
     * Packed ARGB colour ints, passed to MyLocationConfiguration as the fill and stroke of the
     * accuracy circle around the own-location icon.
     */
    private static final int accuracyCircleFillColor = -1426063480;
    private static final int accuracyCircleStrokeColor = -1442775296;

    // 定位相关
    LocationClient mLocClient;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    // 是否第一次定位  
    boolean isFirstLoc = true; 
    /**
     * The last own position received; null until the first fix. The listener uses null to decide
     * whether to add the self marker or move it.
     */
    LatLng myLatLng = null;
    
    /**
     * Filled from the launching Intent's extras in onCreate. mUserPhone is dialed by the
     * call-wearer row and mOne by the call-first-guardian row.
     */
    String mDeviceId = null;
    String mAddress = "";
    String mHeadPath = null;
    String mType = null;
    String mName = null;
    String mUserPhone = null;
    String mOne = null;
    
    MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Marker mMarkerSos; // sos marker
    private Marker mMarkerMySelf; // my self marker
    BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    
    TextView mCallOldManTv;
    TextView mAddressTv;
    RelativeLayout callOldManRL;
    RelativeLayout callFirstGuardianRL;
    BitmapDescriptor bdDefault; // default head img
    TextView customTitle; // title 
    
    /**
     * Format string with one placeholder, filled with mAddress for the address label.
     */
    String addressFormat;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar views are looked up on the View returned here, not through the activity's
        // own findViewById.
        final View v = initActionbar(R.layout.custom_actionbar_layout);
        customTitle= (TextView)v.findViewById(R.id.custom_actionbar_title);
        final ImageView btnBack= (ImageView)v.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        TextView alarmListMenu = (TextView) v.findViewById(R.id.custom_actionbar_menu_1);
        alarmListMenu.setVisibility(android.view.View.VISIBLE);
        alarmListMenu.setText(R.string.menu_list);
        alarmListMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // DEV_DID is forwarded as an int, defaulting to 0, while TYPE is fixed to 1. The
                // name and phone fields are read when the click happens, so they carry the values
                // set later in onCreate.
                intent.putExtra("DEV_DID", getIntent().getIntExtra("DEV_DID", 0));
                intent.putExtra("TYPE", 1);
                intent.putExtra("NAME", mName);
                intent.putExtra("USER_PHONE", mUserPhone);
                intent.putExtra("CALL_ONE", mOne);
                intent.setClass(MapShowActivity.this, AlarmDataListActivity.class);
                startActivity(intent);
            }
        });
        
        // Every findViewById call on the activity below depends on this layout being set first.
        setContentView(R.layout.sos_baidumap_layout);
        
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        mAddressTv = (TextView)findViewById(R.id.location_address);
        addressFormat = getString(R.string.old_man_position_address);
        mCallOldManTv = (TextView)findViewById(R.id.call_old_man);
        callOldManRL = (RelativeLayout)findViewById(R.id.call_old_man_rl);
        callOldManRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent();
                // ACTION_CALL starts the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+mUserPhone));
                startActivity(intent);
            }
        });
        callFirstGuardianRL = (RelativeLayout)findViewById(R.id.call_first_guardian_rl);
        callFirstGuardianRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+mOne));
                startActivity(intent);
            }
        });
        
        // One shared rounded default head image, used as the fallback icon for both the SOS marker
        // and the self marker, and recycled in onDestroy.
        bdDefault = BitmapDescriptorFactory.fromBitmap(Util.getRoundedCornerBitmap(MapShowActivity.this
                , R.drawable.default_man_img));
        
        // 开启定位图层  
        mBaiduMap.setMyLocationEnabled(true);  
        // 定位初始化  
        mLocClient = new LocationClient(this);  
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();  
        option.setOpenGps(true);// 打开gps  
        // Because the client already reports bd09ll coordinates, the listener uses its fixes as
        // they are, while the SOS point from the Intent must go through convertGpsToBaidu.
        option.setCoorType("bd09ll"); // 设置坐标类型  
        // Scan span in milliseconds: 20000 ms gives one fix about every 20 seconds.
        option.setScanSpan(20000);  // 设置定位间隔时间 20秒
        mLocClient.setLocOption(option);  
        mLocClient.start();  
        
        // 定位图标
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);  
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode keeps the map from following the user. true enables the direction arrow. The
        // last three arguments are the icon and the accuracy circle colours.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor, accuracyCircleStrokeColor));
        
        Intent intent = getIntent();
        // All three extras are required. The 0.0 that getDouble returns for a missing key cannot
        // reach the map, because the else branch finishes the activity instead.
        if(intent.hasExtra("POS_LAT") && intent.hasExtra("POS_LOC")
                && intent.hasExtra("DEVICEID")) {
            Bundle b = intent.getExtras();
            
            // POS_LAT is read as latitude and POS_LOC as longitude, both raw GPS, and converted
            // before any map use.
            LatLng p = convertGpsToBaidu(new LatLng(b.getDouble("POS_LAT"), 
                    b.getDouble("POS_LOC")));
            
            mDeviceId = b.getString("DEVICEID");
            // HEADPATH defaults to null, which selects the default icon below. ADDRESS defaults to
            // "", so the address label still formats.
            mHeadPath = b.getString("HEADPATH", null);
            mAddress = b.getString("ADDRESS", "");
            mType = b.getString("TYPE");
            mName = b.getString("NAME");
            mUserPhone = b.getString("USER_PHONE");
            mOne = b.getString("CALL_ONE");
            
            mAddressTv.setText(String.format(addressFormat, mAddress));
            mCallOldManTv.setText(getString(R.string.old_man)+" "+mName);
            customTitle.setText(mName+" "+getString(R.string.sos_title_dialog));
            
            //地图缩放级别
            float curZoomScale = 16.0f;
            // Zoom and centering are sent as two separate animated updates, zoom first.
            MapStatusUpdate mZ = MapStatusUpdateFactory.zoomTo(curZoomScale);
            mBaiduMap.animateMapStatus(mZ);
            
            // 地图位置
            MapStatusUpdate mP = MapStatusUpdateFactory.newLatLng(p);
            mBaiduMap.animateMapStatus(mP);
            
            //SOS 构建MarkerOption，用于在地图上添加Marker  
            if (mHeadPath != null) {
                Bitmap bitmap = Util.getRoundedCornerBitmap(mHeadPath);
                if(bitmap != null) {
                    OverlayOptions ooItemSos = new MarkerOptions().position(p)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .zIndex(9).draggable(false);
                    //在地图上添加Marker，并显示  
                    mMarkerSos = (Marker) mBaiduMap.addOverlay(ooItemSos);
                } else {
                    OverlayOptions ooItemSos = new MarkerOptions().position(p)
                            .icon(bdDefault)
                            .zIndex(9).draggable(false);
                    //在地图上添加Marker，并显示  
                    mMarkerSos = (Marker) mBaiduMap.addOverlay(ooItemSos);
                }
            } else {
                OverlayOptions ooItemSos = new MarkerOptions().position(p)
                        .icon(bdDefault)
                        .zIndex(9).draggable(false);
                //在地图上添加Marker，并显示  
                mMarkerSos = (Marker) mBaiduMap.addOverlay(ooItemSos);
            }
        } else {
            finish();
        }
    }
    
    /**
     * 将gps坐标转化为百度坐标
     * 
     * @param originalGps
     */
    public static LatLng convertGpsToBaidu(LatLng originalGps) {
        // 将GPS设备采集的原始GPS坐标转换成百度坐标  
        CoordinateConverter converter  = new CoordinateConverter();  
        // The input is declared as raw GPS (WGS-84 from the device), so convert() returns the
        // matching Baidu coordinate.
        converter.from(CoordinateConverter.CoordType.GPS);  
        converter.coord(originalGps);  
        return converter.convert();
    }
    
    /**
     * Get bit map for My self
     */
    private BitmapDescriptor getMySelfBD() {
        // Uses the account's head image from <external storage>/Watch when the name is set, the file exists
        // and it decodes. Otherwise it returns the shared bdDefault.
        AccountInfo info = new AccountInfo();
        String headName = info.getAccountHeadName();
        if (headName != null) {
            File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);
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
        // 退出时销毁定位  
        if(mMapView != null)
            mMapView.onDestroy();
        // The listener is unregistered and the client stopped before bdDefault is recycled,
        // because a location callback can pass bdDefault to a new marker through getMySelfBD.
        mLocClient.unRegisterLocationListener(myListener);  
        mLocClient.stop();  
        // default head recycle
        bdDefault.recycle();
        
        super.onDestroy();  
    }
    
    @Override
    protected void onPause() {
        // MapView must receive onPause and onResume from the hosting activity so it can pause and
        // resume its rendering.
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {  

        @Override  
        public void onReceiveLocation(BDLocation location) {  
            // Fixes are ignored while there is no map view or the SDK delivers null.
            if (location == null || mMapView == null)  
                return;  
            
            // The first fix adds the self marker. Later fixes do something only when latitude or
            // longitude differ exactly; for example, fixes (30.10, 120.20), (30.10, 120.20),
            // (30.11, 120.20) create the marker, skip the second fix and move the marker on the
            // third.
            if(myLatLng == null) {
                //Receive Location
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                
                OverlayOptions ooItemMySelf = new MarkerOptions().position(myLatLng)
                        .icon(getMySelfBD())
                        .zIndex(9).draggable(false);
                mMarkerMySelf = (Marker) mBaiduMap.addOverlay(ooItemMySelf);
            } else if(location.getLatitude() != myLatLng.latitude
                    || location.getLongitude() != myLatLng.longitude) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // If no marker is held even though a position is, a new marker is added instead of
                // moved.
                if(mMarkerMySelf != null)
                    mMarkerMySelf.setPosition(myLatLng);
                else {
                    OverlayOptions ooItemMySelf = new MarkerOptions().position(myLatLng)
                            .icon(getMySelfBD())
                            .zIndex(9).draggable(false);
                    mMarkerMySelf = (Marker) mBaiduMap.addOverlay(ooItemMySelf);
                }
            }
        }

        /**
         * The SDK's POI callback is left empty; only plain location fixes are handled.
         */
        public void onReceivePoi(BDLocation poiLocation) {  
        }  
    }
    
    /**
     * 请求定位
     * @param deviceId
     */
    @SuppressWarnings("deprecation")
    public void requestLocate(final String deviceId) {
        // Builds the body {"imei": deviceId}. A JSON error here ends the request silently, with
        // only a stack trace.
        JSONObject jsonObject = null;
        String jsonData = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("imei", deviceId);

            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        StringEntity se = null;
        try {
            // The body is encoded as UTF-8 and sent with an application/json content type.
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String url = "http://203.0.113.10/apk/setlocation.php";
        HttpUtil.post(this, url, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // An empty body produces no toast. Otherwise the reply is searched for the
                        // markers "[1]", "[-1]" and "[0]" in that order. A reply with none of them
                        // is only logged.
                        if (responseBody.length > 0) {
                            // Decoded with the platform default charset, which is enough for the
                            // ASCII markers being searched.
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "=requestLocate=onSuccess====" + response);
                            if (response.contains("[1]")) {
                                showToast(R.string.request_locate_success);
                            } else if(response.contains("[-1]")){
                                showToast(R.string.request_locate_failed);
                            } else if(response.contains("[0]")){
                                showToast(R.string.watch_not_online);
                            }
                        } 
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=requestLocate=onFailure====");
                        // Any failure, whatever the status code or error, shows the same
                        // network-error toast.
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
}
