/*
 * Shows one device's recorded position on a Baidu map, with that day's track of distinct points
 * and the position fence from the device's stored settings. onCreate reads the device and contact
 * data from the intent extras and loads one row from the local Locations table. It then builds the
 * day's track with initGeoPointList and draws the markers and line with justDrawMap. onResume
 * later adds the fence through updatePosFence, after justDrawMap has cleared the map. The fence
 * marker and circle are kept in mMarkerGeo and mOverlayFence, so each redraw replaces them instead
 * of stacking new ones. The activity finishes itself when the required extras or the device's
 * stored settings are missing.
 */
package com.fenvitix.guardenvoy.location;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.AlarmDataListActivity;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosMapActivity extends BaseActivity {

	/**
	 * Intent extra key for the location row id that onCreate reads into mId.
	 */
	private static final String ID = "locatin_id";
	private static final String LOC = "locatin_loc";
	private static final String LAT = "locatin_lat";

    private final static String TAG = "PosMapActivity";
    TextView customTitle;
    //地图view
    MapView mMapView = null;
    TextView mAddressTv;
    String addressFormat;
    
    TextView mCallOldManTv;
    RelativeLayout callOldManRL;
    RelativeLayout callFirstGuardianRL;

    /**
     * All overlays are added to this map, which is taken from mMapView in onCreate.
     */
    private BaiduMap mBaiduMap;
    /**
     * Marker icons are loaded once, when the activity is constructed, and recycled in onDestroy
     * after the map view is destroyed.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_marka);
    
    BitmapDescriptor bdF = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_markf);
    BitmapDescriptor bdGeo = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_geo);
    /**
     * The single fence marker and fence circle currently on the map, or null when none is shown.
     * markGeoFenceItemIcon removes or reuses them before adding new ones.
     */
    private Marker mMarkerGeo = null;
    private Overlay mOverlayFence = null;
    private LatLng currentPt = null;
    double mLatitude, mLongitude;
    long mDateTimeLong = 0;
    String address = "";
    LatLng myLatLng = null;
    /**
     * Location row id. If it is 0 after reading the intent, onCreate replaces it with the _id of
     * the first row found for the device.
     */
    int mId;
    
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DIS_PROGRESS_DIALOG = 3;
    ProgressDialog dialog;
    
    HealthDayService hds;
    int mDid = 0;
    String mAddress = "";
    String mHeadPath = null;
    int mAlertType = 0;
    String mName = null;
    String mUserPhone = null;
    String mOne = null;
    
     /**
      * Converted, de-duplicated points of the track for the day of mDateTimeLong, in reverse
      * cursor order. It stays null until initGeoPointList has run with a non-null cursor.
      */
     List<LatLng> geoPointList = null;
	/**
	 * Stored settings for the device. onCreate finishes the activity when none exist, and
	 * updatePosFence reads the fence from them.
	 */
	WSettings mWSettings = null;  
	
    /**
     * Both message codes are handled on the main thread. The dialog is created lazily, on the
     * first SHOW, and is then reused.
     */
    private final Handler mHandler = new Handler() {
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case SHOW_PROGRESS_DIALOG:
				if (dialog == null) {
					dialog = new ProgressDialog(PosMapActivity.this);
					dialog.setCancelable(true);
					dialog.setIndeterminate(false);
					dialog.setMessage("请稍侯...");
				}

				dialog.show();
				break;

			case DIS_PROGRESS_DIALOG:
				// Drops any SHOW message still queued, so a delayed show cannot pop the dialog up
				// again after it has been dismissed.
				removeMessages(SHOW_PROGRESS_DIALOG);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View mCustomActionBar =  initActionbar(R.layout.custom_actionbar_layout);
		customTitle = (TextView) mCustomActionBar.findViewById(R.id.custom_actionbar_title);
		ImageView btnBack = (ImageView) mCustomActionBar.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView alarmListMenu = (TextView) mCustomActionBar.findViewById(R.id.custom_actionbar_menu_1);
		alarmListMenu.setVisibility(View.VISIBLE);
		alarmListMenu.setText(R.string.menu_list);
		// Opens the alarm list for the same device, passing on the alert type, name and phone
		// numbers this screen received.
		alarmListMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", mDid);
				intent.putExtra("TYPE", mAlertType);
				intent.putExtra("NAME", mName);
				intent.putExtra("USER_PHONE", mUserPhone);
				intent.putExtra("CALL_ONE", mOne);
				intent.setClass(PosMapActivity.this, AlarmDataListActivity.class);
				startActivity(intent);
			}
		});
		
        setContentView(R.layout.pos_baidumap_layout);
		
        /*
         * 地图显示，定位图层相关
         */
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        
        mAddressTv = (TextView) findViewById(R.id.location_address);
        addressFormat = getString(R.string.old_man_position_address);
        mCallOldManTv = (TextView) findViewById(R.id.call_old_man);
        callOldManRL = (RelativeLayout) findViewById(R.id.call_old_man_rl);
        // ACTION_CALL places the call directly, without the dialer's confirmation step, which on
        // Android needs the CALL_PHONE permission.
        callOldManRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL,  
				        Uri.parse("tel:" + mUserPhone));  
				startActivity(intent);  
			}
		});
        callFirstGuardianRL = (RelativeLayout) findViewById(R.id.call_first_guardian_rl);
        callFirstGuardianRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL,  
				        Uri.parse("tel:" + mOne));  
				startActivity(intent);  
			}
		});
        
        Intent intent = this.getIntent();
        // All three extras are required. Without them the activity finishes at once, in the else
        // branch at the end.
        if (intent.hasExtra("POS_LAT") && intent.hasExtra("POS_LOC")
        		&& intent.hasExtra("DEV_DID")) {
        	Bundle b = intent.getExtras();
	        LatLng p = new LatLng(b.getDouble("POS_LAT"), b.getDouble("POS_LOC"));
	        p = convertGpsToBaidu(p);
	        mDid = b.getInt("DEV_DID", 0);
	        mHeadPath = b.getString("HEADPATH", null);
	        mAddress = b.getString("ADDRESS", "");
	        mAlertType = b.getInt("TYPE", 0);
	        mName = b.getString("NAME");
	        mUserPhone = b.getString("USER_PHONE");
	        mOne = b.getString("CALL_ONE");
	        
	        mAddressTv.setText(String.format(addressFormat, mAddress));
	        mCallOldManTv.setText(getString(R.string.old_man) + " " + mName);
	        customTitle.setText(getString(R.string.electronic_fence));
	        // A zero id means no specific row was requested, so the first row the Locations table
	        // returns for this device is used instead.
	        mId = getIntent().getIntExtra(ID, 0);
	    	Cursor cur = null;
	    	if (mId == 0) {
	    		cur = HealthControl.getInstance().getDataByURI("did="+mDid, HealthSettings.Locations.CONTENT_URI);
	    	} else {
	    		cur = HealthControl.getInstance().queryLocationById(mId);
	    	}
	    	
	    	if (cur != null) {
	    		// When the cursor has a row, mId, the coordinates, the address and the timestamp
	    		// are filled from it. When it is empty they keep their defaults.
	    		if (cur.moveToFirst()) {
	    			if (mId == 0) {
	    				mId = cur.getInt(cur.getColumnIndex("_id"));
	    			}
	    			mLatitude = cur.getDouble(cur.getColumnIndex("latitude"));
	    			mLongitude = cur.getDouble(cur.getColumnIndex("longitude"));
	    			address = cur.getString(cur.getColumnIndex("location"));
	    			mDateTimeLong = cur.getLong(cur.getColumnIndex("datetime"));
	    			cur.close();
	    			cur = null;
	    		} else {
	    			cur.close();
	    			cur = null;
	    		}
	    	}
	    	
	    	// Zoom 16 is used when a location row is identified. With no row the map stays zoomed
	    	// out at level 5.
	    	int zoomLevel = 16;
	    	if (mId <= 0)
	    		zoomLevel = 5;
	    	MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
	    	this.mBaiduMap.animateMapStatus(u);
	    	// The track is built only when the row carries a timestamp. onResume retries this
	    	// while geoPointList is still null.
	    	if (mDateTimeLong > 0)
				initGeoPointList(new Date(mDateTimeLong));

	        // -999 in either coordinate means no position to draw, so only the empty address text
	        // is shown.
	        if (mLatitude != -999.0 
	        		&& mLongitude != -999.0) {
	            mAddressTv.setText(String.format(addressFormat, address));
	            justDrawMap();
	        } else {
				hds = HealthDayService.getInstance();
				mAddressTv.setText(String.format(addressFormat, ""));
	        }
	        
        	hds = HealthDayService.getInstance();
        	// Stored settings for the device are required. If none exist, the user is told, the
        	// service is asked to fetch them from the web, and the activity finishes. The next
        	// visit can then read them locally.
        	Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
        	if (curWs != null) {
        		if (curWs.moveToFirst()) {
        			mWSettings = new WSettings(curWs);
        			curWs.close();
        			curWs = null;
        		} else {
    				Toast.makeText(PosMapActivity.this,
    					R.string.get_settings, Toast.LENGTH_SHORT).show();
    				if( hds != null ){
    					hds.queryWebSettings(mDid);
    				}
    				finish();
    				curWs.close();
        			curWs = null;
        		}
        	} else {
				Toast.makeText(PosMapActivity.this,
					R.string.get_settings, Toast.LENGTH_SHORT).show();
				if( hds != null ){
					hds.queryWebSettings(mDid);
				}
        		finish();
        	}
        } else {
        	finish();
		}
        
	}

	/**
	 * Clears every overlay, then draws two markers when the track is non-empty. Marker A goes on
	 * the first point of geoPointList, which is the last point the cursor returned because
	 * initGeoPointList reverses the list. Marker F goes on the current row's converted position. A
	 * red line joins the track points when there are at least two, and the map is then centred on
	 * marker F. The fence overlays are drawn later, in onResume.
	 */
	private void justDrawMap() {
    	if (mMapView != null) {
    		mBaiduMap.clear();
    		if (geoPointList == null || geoPointList.size() == 0)
    			;
    		else {
    			OverlayOptions ooItemA = new MarkerOptions()
	            	.position(geoPointList.get(0)).icon(bdA).zIndex(9).draggable(true);
	            mBaiduMap.addOverlay(ooItemA);
    			
    			LatLng foundGeoPoint = convertGpsToBaidu(new LatLng(mLatitude, mLongitude));
    			OverlayOptions ooItemF = new MarkerOptions()
    	            	.position(foundGeoPoint).icon(bdF).zIndex(9).draggable(true);
    			mBaiduMap.addOverlay(ooItemF);
    			
    			if (geoPointList.size() > 1) {
		             OverlayOptions ooPolyline = new PolylineOptions().width(10)
		                     .color(0xAAFF0000).points(geoPointList);
		             mBaiduMap.addOverlay(ooPolyline);
    			}
	             
	            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(foundGeoPoint);
	            this.mBaiduMap.animateMapStatus(u);
    		}
        }
    }
	
	/*
     * 根据传入的坐标点，在地图上标示出图标 
     * @param mGeoPoint 需要添加Marker的位置信息
     * @param resId 需要添加图标的资源ID
     * @param showFence 是否显示电子围栏
     * @param mRadiius 电子围栏半径
     */
    public void markGeoFenceItemIcon(LatLng mGeoPoint,int resId,boolean showFence,int mRadiius) {
        // When the fence is hidden, both the marker and the circle are removed, and their fields
        // are nulled so a later call adds fresh ones.
        if(!showFence) {
        	if (mMarkerGeo != null) {
        		mMarkerGeo.remove();
        		mMarkerGeo = null;
        	}
        	if (mOverlayFence != null) {
        		mOverlayFence.remove();
        		mOverlayFence = null;
        	}
        } else {
        	// The circle is always redrawn because its radius may have changed. The marker is only
        	// moved if it already exists.
        	if (mOverlayFence != null) {
        		mOverlayFence.remove();
        		mOverlayFence = null;
        	}
        	
        	if (mMarkerGeo != null) {
        		mMarkerGeo.setPosition(mGeoPoint);
        	} else {
        		OverlayOptions ooGeo = new MarkerOptions()
	            	.position(mGeoPoint).icon(bdGeo).zIndex(9).draggable(true);
	            mMarkerGeo = (Marker) mBaiduMap.addOverlay(ooGeo);
        	}
            
            if(showFence) {
                mOverlayFence = drawCircle(mGeoPoint,mRadiius);
            }
        }
    }
    
    /*
     * 画圈
     * @param mGeoPoint 圆心坐标
     * @param radius 半径
     */
    public Overlay drawCircle(LatLng mGeoPoint,int radius) {
        // The fill works out to 0x5000FF00: green with alpha 0x50 (80 of 255), so the map shows
        // through. The outline is a 3-pixel red stroke.
        OverlayOptions ooCircle = new CircleOptions().fillColor((0x50 << 24) | (0xff << 8))
            .center(mGeoPoint)
            .stroke(new Stroke(3, Color.RED))
            .radius(radius);
        return mBaiduMap.addOverlay(ooCircle);
    }
    
    /*
     * 绘制轨迹线（单个点时不绘制）
     */
    public void addCustomPath(List<LatLng> mGeoPtList) {
    	
        // A line needs at least two points, so a list with a single point draws nothing.
        if (mGeoPtList.size() == 1)
        	;
        else {
	         OverlayOptions ooPolyline = new PolylineOptions().width(10)
	                 .color(0xAAFF0000).points(mGeoPtList);
	         mBaiduMap.addOverlay(ooPolyline);
        }
    }
    
    /*
     * 取geoPointList设备位置数据 
     * @param mDate 指定的时间
     */
    public void initGeoPointList(Date mDate) {
    	// The window runs from the start of the given day to exactly 24 h later (86,400,000 ms),
    	// with both ends excluded. For example, a start of 1,000,000 gives rows with datetime
    	// strictly between 1,000,000 and 87,400,000.
    	long startDate =  Util.getStartDate(mDate).getTime();
    	long endDate = startDate+24*3600*1000;
    	Cursor cur = HealthControl.getInstance().getDataByURI("did="+mDid+" and (datetime>"+startDate+" and datetime<"+endDate+")",HealthSettings.Locations.CONTENT_URI);
		if (cur != null) {
			// A new list is made only when the cursor is non-null. With a null cursor,
			// geoPointList keeps its previous value, possibly null.
			geoPointList = new ArrayList<LatLng>(cur.getCount());
			
			double mLat, mLon;
			/*
			 * 去重经纬度相同的点
			 */
			List<MyPoint> myPointList = new ArrayList<MyPoint>(geoPointList.size());
			myPointList.clear();
			// Rows with -999 in either coordinate are skipped. Each remaining point is converted
			// from GPS to the map's coordinate system. It is then keyed by the converted degrees
			// times 1E6, truncated to int, so 39.9087654 becomes 39908765. Points whose keys match
			// an earlier point are dropped, keeping only the first occurrence in cursor order. The
			// check is a linear contains on MyPoint.equals, so the cost grows with the square of
			// the point count.
			while (cur.moveToNext()) {
				mLat = cur.getDouble(cur.getColumnIndex("latitude")); 
		    	mLon = cur.getDouble(cur.getColumnIndex("longitude"));
		    	if (mLat != -999 && mLon != -999) {
    				LatLng geoPoint = convertGpsToBaidu(new LatLng(mLat, mLon));
	    			MyPoint myTempPoint = new MyPoint((int)(geoPoint.latitude * 1E6), (int)(geoPoint.longitude * 1E6));
    				if (!myPointList.contains(myTempPoint)) {
    					myPointList.add(myTempPoint);
    					geoPointList.add(geoPoint);
    				}
		    	}
			}
			cur.close();
			cur = null;
		}
		
		if (geoPointList != null) {
			List<LatLng> reverseList = new ArrayList<LatLng>(geoPointList.size());
			// Reverses the order: for a size of 3, i = 1, 2, 3 picks indexes 2, 1, 0. The old list
			// is cleared and replaced by the reversed one.
			for (int i = 1; i <= geoPointList.size(); i++) {
				reverseList.add(geoPointList.get(geoPointList.size() - i));
			}
			geoPointList.clear();
			geoPointList = reverseList;
		}
    }
    
    /*
     * 根据传入的坐标点，在地图上标示出图标 
     * @param mGeoPoint 需要添加Marker的位置信息
     * @param bitmapDesc 需要添加的图标
     */
    public void markItemIcon(LatLng mGeoPoint,BitmapDescriptor bitmapDesc) {
        // Adds a marker and keeps no reference to it, so it is removed only by a later
        // mBaiduMap.clear().
        OverlayOptions ooItem = new MarkerOptions()
            	.position(mGeoPoint).icon(bitmapDesc).zIndex(9).draggable(true);
            mBaiduMap.addOverlay(ooItem);
    }

	/**
	 * 地球坐标转换为百度坐标
	 */
	public static LatLng convertGpsToBaidu(LatLng originalGps) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(originalGps);
		return converter.convert();
	}

    @Override
    protected void onDestroy() {
    	// The map view is destroyed before the icons are recycled.
    	if (mMapView != null) {
            mMapView.onDestroy();
    	}
        // 回收 bitmap 资源
    	bdGeo.recycle();
        bdA.recycle();
        bdF.recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	//在activity执行onPause时执行mMapView. onPause ()，暂停地图的绘制
		Log.i("baidu", "==="+"onPause"+"==");
    	mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
    	//在activity执行onResume时执行mMapView. onResume ()，重新绘制加载地图
        mMapView.onResume();
		Log.i("baidu", "==="+"onResume"+"==");
			// Runs after onCreate has drawn the track, so the fence added by updatePosFence is not
			// wiped by justDrawMap's clear.
			if (geoPointList == null && mDateTimeLong > 0)
				initGeoPointList(new Date(mDateTimeLong));
			updatePosFence();
        super.onResume();
    }
    
    /**
     * className: MyPoint
     * 位置对象类（用于去重经纬度相同的点）
     */
    class MyPoint {
    	/**
    	 * Coordinates scaled by 1E6 and truncated, so two points are equal when they agree to six
    	 * decimal places of degrees.
    	 */
    	int mLat, mLon;
    	
    	public MyPoint(int mLat, int mLon) {
    		this.mLat = mLat;
    		this.mLon = mLon;
    	}
    	
    	@Override
        public boolean equals(Object object) {
            return(
                MyPoint.class.isInstance(object)  ?
                	((mLat == ((MyPoint)object).mLat)
                		&& (mLon == ((MyPoint)object).mLon))
                    : false
            );
        }
    }
    
    /**
     * Returns the JSON text {"imei": ...} for the given id, or null if building the object throws.
     */
    public String buildQueryFence(String imei) {
        JSONObject jsonObject;
        String jsonData = null;
    	try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=buildQueryFence===="+jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return jsonData;
    }
    
    private void queryFence() {
    }
    
    /**
     * Expects a JSON array of objects with string fields imei, savedate, lng, lat, radius and
     * status. A missing field throws JSONException and stops the whole loop. An unparsable number
     * skips only that entry.
     */
    public void successQuery(String jsonDevice) {
		if(jsonDevice != null) {
	    	try {
	    		JSONArray jsonArray = new JSONArray(jsonDevice);
	    		for(int i=0; i< jsonArray.length(); i++) {
	    			JSONObject jsonObject = jsonArray.getJSONObject(i);
	    			String imei = jsonObject.getString("imei");
	    			String savedate = jsonObject.getString("savedate");
	    			String lng = jsonObject.getString("lng");
	    			String lat = jsonObject.getString("lat");
		    		String radius = jsonObject.getString("radius");
		    		String status = jsonObject.getString("status");
	    			
	    			double mLng, mLat;
	    			int mRadiius, mStatus;
	    			try {
		    			mLng = Double.parseDouble(lng);
		    			mLat = Double.parseDouble(lat);
		    			mRadiius = Integer.parseInt(radius);
		    			mStatus = Integer.parseInt(status);
		    			// markGeoFenceItemIcon keeps at most one marker and one circle, so with
		    			// several entries only the last valid one stays on the map. A status of 1
		    			// shows the fence; any other value hides it.
		    			currentPt = new LatLng(mLat, mLng);
		    			if (mStatus == 1)
		    				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo, true, mRadiius);
		    			else
		    				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo, false, mRadiius);
	    			} catch (NumberFormatException e) {
	    				HealthDayLog.e(TAG, "jsonObject get lng="+lng+", lat="+lat+", "+e.toString());
	    				continue;
	    			}
	    			
	    			Date locationDate = Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss");
	    		}
	    		  
	    	} catch (JSONException e1) {
	    		HealthDayLog.i(TAG, "========e1==="+e1.toString());
				e1.printStackTrace();
			}
		    	
		}
    	
		
	}
    
    private void updatePosFence() {
    	if (mWSettings != null) {
    		// Nothing is drawn when either fence coordinate is -999, and any fence overlays
    		// already on the map are left as they are.
    		if (mWSettings.getPosFenceLat() == -999 || mWSettings.getPosFenceLng() == -999)
    			return;
    		
    		currentPt = new LatLng(mWSettings.getPosFenceLat(), mWSettings.getPosFenceLng());
			if (mWSettings.getPosFenceStatus() == 1)
				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo, true, mWSettings.getPosFenceRadius());
			else
				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo, false, mWSettings.getPosFenceRadius());
    	}
    }
    
    /**
     * Posts {"imei": deviceId} as a UTF-8 JSON body and reports the outcome with a toast. It
     * returns early, sending nothing, if the body cannot be built.
     */
    private void requestLocate(String deviceId) {
        JSONObject jsonObject;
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
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
        
        HttpUtil.post(PosMapActivity.this,
        		"http://203.0.113.10/apk/setlocation.php",
        		se, "application/json",new AsyncHttpResponseHandler(){
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				// The checks run in this order: "[1]" means the request succeeded, "[-1]"
    				// means it failed, and "[0]" means the watch is offline. Any other response,
    				// or an empty body, shows no toast. The body is decoded with the platform's
    				// default charset.
    				if(responseBody.length > 0) {
    					String response=new String(responseBody);
    					HealthDayLog.i(TAG, "=requestLocate=onSuccess===="+response);
    					if (response.contains("[1]"))
    						showToast(R.string.request_locate_success);
    					else if (response.contains("[-1]"))
    						showToast(R.string.request_locate_failed);
    					else if (response.contains("[0]"))
    						showToast(R.string.watch_not_online);
    					
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
    					Throwable error) {
    				HealthDayLog.i(TAG, "=requestLocate=onFailure====");
    				// Any transport error or non-success status ends here and shows a generic
    				// network error toast.
    				showToast(R.string.network_connect_error_txt);
    			}
    		}
        );
    }
}
