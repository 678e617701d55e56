/*
 * Shows a tracked device's recorded position on a map, replays that day's track, and lets the user
 * edit and upload a circular geofence. onCreate loads the location row, the device settings and
 * the day's points, then either draws the map at once or asks HealthDayService for a position
 * lookup; the lookup's answer comes back through LocateLBSReceiver and triggers SearchProcess.
 * SearchProcess clears the map and starts a handler-driven replay that adds one track segment per
 * second from geoPointList, with the static indexList counting through it. The fence being edited
 * lives in currentPt, the seek bar and the check box, while originalPt, originalRandius and
 * originalChk hold the last accepted values that Cancel restores; markGeoFenceItemIcon keeps the
 * one fence marker and circle in step with them. Fence changes and on-demand locate requests are
 * posted as JSON over HTTP, and an accepted fence is saved into the local WSettings row.
 */
package com.fenvitix.guardenvoy.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.DeviceSettingsActivity;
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

public class BaiduMapActivity extends BaseActivity {

	private static final String TAG = "BaiduMapActivity";

	MapView mMapView = null;
	private BaiduMap mBaiduMap;
    GeoCoder mSearch = null;
    /**
     * Marker icons are loaded once per instance: bdA marks the first track point, bdF the found
     * position and bdGeo the fence centre. All three are recycled in onDestroy, so nothing may
     * draw with them after that.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_marka);
    BitmapDescriptor bdF = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_markf);
    BitmapDescriptor bdGeo = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_geo);
	/**
	 * At most one fence marker and one fence circle exist at a time. Each reference is set to null
	 * whenever its overlay is removed or the map is cleared, so callers test for null before
	 * reusing it.
	 */
	private Marker mMarkerGeo = null;
	private Overlay mOverlayFence = null;
	
	/**
	 * currentPt is the fence centre being edited, set by map taps or by loaded settings.
	 * originalPt, originalChk and originalRandius hold the last confirmed values; OK updates them
	 * and Cancel restores them.
	 */
	private LatLng currentPt = null;
	private LatLng originalPt = null;
	private boolean originalChk = false;
	
	TextView mAddressTv;
	/**
	 * mId is the location row id, and 0 means "take the first row for the device" in onCreate.
	 * mLatitude and mLongitude are raw GPS values and are converted with convertGpsToBaidu before
	 * drawing.
	 */
	int mId;
	double mLatitude;
	double mLongitude;
    String lbs;
    String multilbs;
    HealthDayService hds;
    
    /**
     * Timestamp in milliseconds of the loaded record. It stays 0 when no row is found, and then no
     * daily track is loaded.
     */
    long mDateTimeLong = 0;
    
    /**
     * Stored address text for the record. When it is empty, a successful reverse geocode result is
     * written back to the database.
     */
    String address = "";
    /**
     * Points of the record's day in map coordinates, deduplicated and in reverse cursor order. It
     * is null until initGeoPointList runs.
     */
    List<LatLng> geoPointList = null;
    /**
     * Replay position, shared by every instance because it is static. 0 means the next
     * MSG_SHOW_PATH starts a new replay.
     */
    private static int indexList = 0;
    
    /**
     * Extra keys, spelled as they stand. The broadcast receiver and the intent that opened this
     * screen both use these keys.
     */
    private static final String ID = "locatin_id";
    private static final String LAT = "locatin_lat";
    private static final String LOC = "locatin_loc";
    
    WSettings mWSettings = null;
    
    LinearLayout geofenceLayout;
    TextView lonEdit,latEdit;
    TextView fenceRandiusTxt;
    SeekBar fenceRandiusSb;
    TextView fenceInfoTxt;
    CheckBox fenceStatusChk;
    Button fenceCancle,fenceOk;
    
    /**
     * Both format strings take one argument: the address text and the radius number.
     */
    String addressFormat;
    String fenceRandiusFormat;
    
    Button locationTimerBtn;
    
    private static final int MSG_SHOW_PATH = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DIS_PROGRESS_DIALOG = 3;
	
	ProgressDialog dialog;
    /**
     * Created on the activity's thread, so every case below runs on the UI thread and may touch
     * views and the map directly.
     */
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each MSG_SHOW_PATH advances the replay one step and reposts itself after 1000 ms
			// until the list is used up. With 3 points, index 0 centres on point 0, index 1 draws
			// 0→1, index 2 draws 1→2, and index 3 equals the size, so it places the found marker
			// and resets to 0: four messages in all.
			switch (msg.what) {
			case MSG_SHOW_PATH:
			    Log.i("baidu", "=MSG_SHOW_PATH====="+"indexList="+indexList+"==="+geoPointList.size());
				// First step: centre on the first point. The start marker is added only when there
				// are two or more points, so a one-point day shows no separate start icon.
				if( indexList == 0 ){

				    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(geoPointList.get(0));
				    mBaiduMap.animateMapStatus(u);
                    if (geoPointList.size() > 1) {
                        markItemIcon(geoPointList.get(0),bdA);
                    }

                    LatLng foundGP = geoPointList.get(indexList);
                    if( foundGP.latitude == mLatitude && foundGP.longitude == mLongitude ){
                        markItemIcon(foundGP,bdF);
                    }
					indexList++;
			        mHandler.sendEmptyMessageDelayed(MSG_SHOW_PATH,1000);
                    Log.i("baidu", "=MSG_SHOW_PATH==0000===");
				    break;
				}

				// subList(indexList - 1, indexList + 1) is exactly the previous and current point,
				// so each step adds one two-point segment. The guard keeps indexList + 1 within
				// size.
				if( indexList > 0 && indexList < geoPointList.size() ){
				    Log.i("baidu", "=MSG_SHOW_PATH==go -> add===");
					addCustomPath(geoPointList.subList(indexList - 1, indexList + 1));
					int size=geoPointList.subList(indexList - 1, indexList + 1).size();
					Log.i("baidu", "=MSG_SHOW_PATH==go -> add==="+size);
					
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(geoPointList.get(indexList));
                    mBaiduMap.animateMapStatus(u);

					indexList++;
			        mHandler.sendEmptyMessageDelayed(MSG_SHOW_PATH,1000);
					break;
				}

				// Past the last segment, the found marker is placed at the converted record
				// position, but only when a record id is known. The index is then reset, so the
				// next SearchProcess replays from the start.
				if( indexList == geoPointList.size() && mId > 0){
                    LatLng foundGeoPoint = convertGpsToBaidu(
                            new LatLng(mLatitude,mLongitude));
					markItemIcon(foundGeoPoint,bdF);
				}
				indexList=0;
                Log.i("baidu", "=MSG_SHOW_PATH==go -> 0===");
				break;
			// The progress dialog is created on first use and reused for later shows.
			case SHOW_PROGRESS_DIALOG:
		       	 if (dialog == null) {
		                 dialog = new ProgressDialog(BaiduMapActivity.this);
		                 dialog.setCancelable(true);
		                 dialog.setIndeterminate(false);
		                 dialog.setMessage("请稍侯...");
		       	 }
		       	 dialog.show();
				 break;
			// A still-pending delayed show is removed first, so the dialog cannot pop up after it
			// has been dismissed.
			case DIS_PROGRESS_DIALOG:
                 mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
                 if( dialog != null){
                      dialog.dismiss();
                 }
			    break;
			default:
				break;
			}
		}
	};

    /**
     * Accepts a lookup result only for the record on screen and only when both coordinates are
     * present. The -1000 defaults mark missing extras. An accepted result replaces the stored
     * position and redraws through SearchProcess.
     */
    private class LocateLBSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int myId = intent.getIntExtra(ID, 0);
            double myLatitude = intent.getDoubleExtra(LAT, -1000);
            double myLongitude = intent.getDoubleExtra(LOC, -1000);
            HealthDayLog.i("BaiduMap","onReceive mID="+myId
                +", lat="+myLatitude
                +", loc="+myLongitude);

            if (myId == mId && myLatitude != -1000 && myLongitude != -1000) {
                mLatitude = myLatitude;
                mLongitude = myLongitude;
                SearchProcess();
                Log.i("baidu", "==========web serar");
            }
        }
    }
    private LocateLBSReceiver mLocateLBSReceiver;
    
    /**
     * Registered at the start of onCreate, before any path that calls finish, so onDestroy always
     * has a receiver to unregister. On Android 13 and later it is flagged not exported, so
     * broadcasts from other apps are not delivered.
     */
    private void registerMyReceiver() {
        mLocateLBSReceiver = new LocateLBSReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_LAT_LOC_BY_LBS_WEB_SEARCH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLocateLBSReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLocateLBSReceiver, filter);
        }
    }

    /**
     * Must run once per registration; Android throws IllegalArgumentException for a receiver that
     * is not registered.
     */
    private void unRegisterMyReceiver() {
    	unregisterReceiver(mLocateLBSReceiver);
    }
    
    private int originalRandius;
	
    
	/**
	 * Set to -1 whenever the choice dialog opens; it stays -1 if the dialog closes without a pick.
	 */
	private int selectItemIndex=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when the system has no "up" view id. The back icon is swapped
        // only when that view exists in this window.
        if( getActionBar() != null ){
        	getActionBar().setDisplayHomeAsUpEnabled(true);
	    	int upid=Resources.getSystem().getIdentifier("up", "id", "android");
	    	if (upid != 0) {
				ImageView up = (ImageView)findViewById(upid);
				if (up != null) {
					up.setImageResource(R.drawable.icon_btn_back);
					getActionBar().setDisplayShowHomeEnabled(false);
				}
	    	} 
    		// Fully opaque ARGB colour for the action bar background.
    		getActionBar().setBackgroundDrawable(new ColorDrawable(0xff007aff));
        }        
        registerMyReceiver();
        setContentView(R.layout.location_baidumap_layout);

        mMapView = (MapView) findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        
        mAddressTv = (TextView) findViewById(R.id.sport_location_item_address);
        addressFormat = getString(R.string.sport_location_concrete_address);
        fenceRandiusFormat = getString(R.string.fence_radius);

        geofenceLayout = (LinearLayout) findViewById(R.id.geofence_layout);
        lonEdit = (TextView) findViewById(R.id.geofence_edit_long);
        latEdit = (TextView) findViewById(R.id.geofence_edit_lat);
        fenceRandiusTxt = (TextView) findViewById(R.id.geofence_txt_randius);
        fenceRandiusSb = (SeekBar) findViewById(R.id.geofence_sb_randius);
        // The label and originalRandius both start from the seek bar's initial progress, until
        // updatePosFence or successQuery load a stored radius.
        fenceRandiusTxt.setText(
        		String.format(fenceRandiusFormat, fenceRandiusSb.getProgress()));
        originalRandius = fenceRandiusSb.getProgress();
        // Each progress change redraws the marker and circle, using the progress value directly as
        // the circle radius, then updates the label.
        fenceRandiusSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
	    		if( currentPt != null ){
	    			markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
	    		}
				fenceRandiusTxt.setText(
						String.format(fenceRandiusFormat, progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});  
        fenceStatusChk = (CheckBox) findViewById(R.id.geofence_check_enable);
        // Checking draws a circle at currentPt, or nothing while it is null; unchecking removes
        // the current circle.
        fenceStatusChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
                HealthDayLog.i(TAG, "=======isChecked==="+isChecked);
				if( isChecked == true ){
					enableGeoFence(currentPt);
				} else {
					disableGeoFence();
				}
			} 	
        });
        fenceCancle = (Button) findViewById(R.id.geofence_cancle);
        fenceCancle.setText(android.R.string.cancel);
        // Cancel hides the panel first, then restores the confirmed values. setProgress and
        // setChecked fire their listeners, and the final markGeoFenceItemIcon call runs with the
        // panel hidden: if the restored check is off, the marker and circle are removed; otherwise
        // they are redrawn at originalPt.
        fenceCancle.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				geofenceLayout.setVisibility(View.INVISIBLE);
				
				currentPt = originalPt;
				fenceRandiusSb.setProgress(originalRandius);
				fenceStatusChk.setChecked(originalChk);
				markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
			}        	
        });
        
        fenceOk = (Button) findViewById(R.id.geofence_ok);
        fenceOk.setText(android.R.string.ok);
        // OK needs a centre and timed locating turned on (locate span above 0). The confirmed
        // values are updated before the upload starts, so a later Cancel restores the submitted
        // fence even if the upload fails.
        fenceOk.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( currentPt == null ){
					Toast.makeText(BaiduMapActivity.this,
							R.string.geo_fence_note,
							Toast.LENGTH_LONG).show();
				} else {
					if( mWSettings != null && mWSettings.getLocateSpan() > 0 ){

						originalPt = currentPt;
						originalChk = fenceStatusChk.isChecked();
						originalRandius = fenceRandiusSb.getProgress();
						// The device id is sent as the "imei" field, and the check box becomes
						// status 1 or 0.
						addFence(String.valueOf(mDid), currentPt, fenceStatusChk.isChecked(), fenceRandiusSb.getProgress());
					} else {
						Toast.makeText(BaiduMapActivity.this,
								R.string.enable_timing_locate,
								Toast.LENGTH_LONG).show();
					}
				}						
			}
        	
        });	
        fenceInfoTxt = (TextView) findViewById(R.id.geofence_info);

        locationTimerBtn = (Button) findViewById(R.id.location_timer_set);
        // Opens device settings with the record id and device id. mWSettings must already be
        // loaded here, because getDid is called on it.
        locationTimerBtn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
		        Intent intent = new Intent();
		        Bundle myBundle = new Bundle();
		        myBundle.putInt("locatin_id", mId);
		        myBundle.putInt("DEV_DID", mWSettings.getDid());
		        intent.putExtras(myBundle);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.setClass(BaiduMapActivity.this, DeviceSettingsActivity.class);
		        startActivity(intent);
			}
        	
        });
        initListener();
        mSearch = GeoCoder.newInstance(); 
        // Only error-free results are used. The database address is filled in only when the loaded
        // address is empty and the result is non-empty, so an existing stored address is never
        // overwritten. The result is shown as a toast and in the address label.
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            	if( result != null && result.error == SearchResult.ERRORNO.NO_ERROR ){
            		     String strInfo = result.getAddress();
            		     if((address == null || address.length() == 0) 
            		    		 && strInfo != null && !strInfo.equals("")){
                             HealthControl.getInstance().updateNoLocateAddress(mId, strInfo);
            		     }
        				Toast.makeText(BaiduMapActivity.this,
        						strInfo,
        						Toast.LENGTH_LONG).show();
            			
                         mAddressTv.setText(String.format(addressFormat, strInfo));
            	}               
            }
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
            	if( result != null && result.error != SearchResult.ERRORNO.NO_ERROR ){

            	}				
			}
        });

        // A non-positive device id closes the screen; nothing below is loaded in that case.
        if( mDid <= 0 ) {
        	finish();
        } else {
            mId = getIntent().getIntExtra(ID, 0);
            Log.i("baidu", "===onCreate==");
            // The fence panel is opened only when the extra equals "SHOW" and the device settings
            // load.
            String fenceStr = getIntent().getStringExtra("posFence");
            boolean isShowFence = false;
            if("SHOW".equals(fenceStr)){
            	isShowFence = true;
            }
        	
        	Cursor cur;
       	    // With no record id, every row for the device is queried and the first row's _id
       	    // becomes mId. Otherwise the row is fetched by id.
       	    if (mId == 0) {
            	cur = HealthControl.getInstance().getDataByURI(
                        "did="+mDid,HealthSettings.Locations.CONTENT_URI);
         	    HealthDayLog.i("===1===","======baidu==="+(cur != null ? String.valueOf(cur.getCount()) : "null"));
       	    } else {
            	cur = HealthControl.getInstance().queryLocationById(mId);
          	    HealthDayLog.i("===2===","======baidu==="+(cur != null ? String.valueOf(cur.getCount()) : "null"));
       	    }
       	    // When the cursor is null or empty, mLatitude, mLongitude, address and mDateTimeLong
       	    // keep their current values.
       	    if (cur != null) {
                if (cur.moveToFirst()) {
                    if (mId == 0)
                        mId = cur.getInt(cur.getColumnIndex("_id"));
               	    HealthDayLog.i("===3===","======baidu=="+"mId="+mId);
                      mLatitude = cur.getDouble(cur.getColumnIndex("latitude"));
                      mLongitude = cur.getDouble(cur.getColumnIndex("longitude"));

                      address = cur.getString(cur.getColumnIndex("location"));
                      mDateTimeLong = cur.getLong(cur.getColumnIndex("datetime"));
                      cur.close();
                } else {
                    cur.close();
                }
            }
       	    // Street-level zoom 16 is used for a found record; zoom 5 gives a wide view when no
       	    // record is known.
       	    int zoomLevel = 16;
       	    if( mId <= 0 ){
       	    	zoomLevel = 5;
       	    }
    		
		     MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		     mBaiduMap.animateMapStatus(u);
            // The track is loaded before justDrawMap, because that method draws only when
            // geoPointList has points.
            if (mDateTimeLong > 0) {
    		    initGeoPointList(new Date(mDateTimeLong));
    		} 
            // A stored coordinate of -999.0 means no position. The service is then asked to look
            // it up for mId, and the answer arrives through LocateLBSReceiver.
            if ((mLatitude != -999.0)&&(mLongitude != -999.0)) {
                mAddressTv.setText(String.format(addressFormat, address));
	        	justDrawMap();
            } else {
                hds = HealthDayService.getInstance();
                if( hds != null ){
                    hds.doSearchBS(lbs,multilbs,mId);
            	}
                mAddressTv.setText(String.format(addressFormat, ""));
            }
            // Settings are needed by the fence panel and the timer button. If there is no row, the
            // user is told, the service is asked to fetch settings from the web, and finish is
            // called; finish does not stop the rest of this method.
            hds = HealthDayService.getInstance();
	        cur = HealthControl.getInstance().queryWSettingsByDevId(mDid);
	        if (cur != null) {
	            if (cur.moveToFirst()) {
	                mWSettings = new WSettings(cur);
	                cur.close();
	                if(isShowFence){
	                	geofenceLayout.setVisibility(View.VISIBLE);
	                }
	            } else {
		            Toast.makeText(BaiduMapActivity.this,
							R.string.get_settings,Toast.LENGTH_SHORT).show();
	            	if( hds != null ){
	            		hds.queryWebSettings(mDid);
	            	}
	            	finish();
	                cur.close();
	            }    	
	        } else {
	            Toast.makeText(BaiduMapActivity.this,
						R.string.get_settings,Toast.LENGTH_SHORT).show();
	            if( hds != null ){
	                hds.queryWebSettings(mDid);
	            }
	        	finish();
	        }
        }
    }
	/**
	 * Clears every overlay, then draws the start marker at the first track point, the found marker
	 * at the converted record position, and a polyline through all points when there are two or
	 * more, and centres on the found position. Nothing is drawn when the list is null or empty.
	 */
	private void justDrawMap(){
		if( mMapView != null) {
	       	 mBaiduMap.clear();
			 if( geoPointList != null && geoPointList.size() != 0) {
			   OverlayOptions ooItemA = new MarkerOptions().position(geoPointList.get(0))
		                .icon(bdA)
			            .zIndex(9)
			            .draggable(true);
		       mBaiduMap.addOverlay(ooItemA);

	            LatLng foundGeoPoint = convertGpsToBaidu(
	                    new LatLng(mLatitude,mLongitude));
		        OverlayOptions ooItemF = new MarkerOptions().position(
		                foundGeoPoint)
		                .icon(bdF)
		                .zIndex(9)
		                .draggable(true);
		        mBaiduMap.addOverlay(ooItemF);
		        
		        if( geoPointList.size() > 1 ) {
    	            OverlayOptions ooPolyline = new PolylineOptions()
    	                .width(10)
    	                .color(0xAAFF0000)
    	                .points(geoPointList);
    	            mBaiduMap.addOverlay(ooPolyline);
		        }
			    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(foundGeoPoint);
			    mBaiduMap.animateMapStatus(u);
			 }
		}	
	}
	/**
	 * Tap, long press and double tap all pick a new fence centre, but only while the fence panel
	 * is visible. The touch, POI and status-change callbacks do nothing, and returning false from
	 * onMapPoiClick leaves POI taps to the map.
	 */
	private void initListener(){
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener(){

			@Override
			public void onTouch(MotionEvent event) {
			}
			
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng point) {
				if(geofenceLayout.getVisibility() == View.VISIBLE) {
					currentPt = point;				
					updateMapState();
				}
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			
			
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				if(geofenceLayout.getVisibility() == View.VISIBLE) {
					currentPt = point;
					updateMapState();
				}
		    }
			
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener(){

			@Override
			public void onMapDoubleClick(LatLng point) {
				if(geofenceLayout.getVisibility() == View.VISIBLE) {
					currentPt = point;		
					updateMapState();
				}
			}
			
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {	
			
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			
			}
			
		});
		
		
	}	
	/**
	 * Called only from the map tap listeners right after currentPt is set, so the coordinate
	 * fields and the marker always get a point here.
	 */
	private void updateMapState() {
		
		String state;
		if (currentPt == null) {
			state = "点击、长按、双击地图以获取经纬度和地图状态";
		} else {
			state = String.format("当前经度 ： %f 当前纬度：%f",
					currentPt.longitude,
					currentPt.latitude);
			
		}	

		lonEdit.setText(String.format("%f", currentPt.longitude));       
	    latEdit.setText(String.format("%f", currentPt.latitude));       
	    
		markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
		fenceInfoTxt.setText(state);
	}

	/**
	 * Adds a circle for the given centre using the current seek bar radius; a null centre adds
	 * nothing.
	 */
	private void enableGeoFence(LatLng mGeoPoint) {
		if( mGeoPoint != null ){
			mOverlayFence = drawCircle(mGeoPoint,fenceRandiusSb.getProgress());
		}
	}
	/**
	 * Removes the fence circle and clears the reference so later calls see no circle.
	 */
	private void disableGeoFence() {
		if( mOverlayFence != null ){
			mOverlayFence.remove();
			mOverlayFence = null;
		}
	}
	/**
	 * When the panel is INVISIBLE and the check box is off, the fence marker and circle are
	 * removed. Otherwise the old circle is always removed first and redrawn only if the box is
	 * checked, which keeps at most one circle; the marker is moved if it exists, or created with
	 * bdGeo.
	 */
	public void markGeoFenceItemIcon(LatLng mGeoPoint,int resId) {
		if((geofenceLayout.getVisibility() == View.INVISIBLE) 
				&& fenceStatusChk.isChecked() == false) {
			if (mMarkerGeo != null ){
				mMarkerGeo.remove();
				mMarkerGeo = null;
			}
			if( mOverlayFence != null ){
				mOverlayFence.remove();
				mOverlayFence = null;
			}						
		} else {
			if( mOverlayFence != null ){
				mOverlayFence.remove();
				mOverlayFence = null;
			}			
			if (mMarkerGeo != null ){
				mMarkerGeo.setPosition(mGeoPoint);
			} else {
			    OverlayOptions ooGeo = new MarkerOptions().position(
			    		mGeoPoint)
			       	    .icon(bdGeo)
			    	    .zIndex(9)
			    	    .draggable(true);
			    mMarkerGeo = (Marker) mBaiduMap.addOverlay(ooGeo);
			}
			if(fenceStatusChk.isChecked() == true ){
				mOverlayFence = drawCircle(mGeoPoint,fenceRandiusSb.getProgress());
			}			    
		}
		
	}	
	/**
	 * Draws a translucent green disc with a 3-pixel red outline. The overlay is returned so the
	 * caller can remove it later.
	 */
	public Overlay drawCircle(LatLng mGeoPoint,int radius) {
	    OverlayOptions ooCircle = new CircleOptions()
		    .fillColor(0x5000FF00)
		    .center(mGeoPoint)
		    .stroke(new Stroke(3, 0xFFFF0000))
		    .radius(radius);
        return mBaiduMap.addOverlay(ooCircle);
	}
	/**
	 * A one-point list is skipped because a line needs two points; the replay handler always
	 * passes two.
	 */
	public void addCustomPath(List<LatLng> mGeoPtList) {
		//画线段
		if( mGeoPtList.size() != 1){
            OverlayOptions ooPolyline = new PolylineOptions()
                .width(10)
                .color(0xAAFF0000)
                .points(mGeoPtList);
            mBaiduMap.addOverlay(ooPolyline);
		}
	}	
	/**
	 * The window runs from the start of the record's day to 24 hours later, with both bounds
	 * exclusive. For a day start T, endDate = T + 86,400,000 ms. Rows at -999.0 are skipped, the
	 * rest are converted to map coordinates, duplicates are dropped, and the list is reversed.
	 */
	public void initGeoPointList(Date mDate) {
    	long startDate = Util.getStartDate(mDate).getTime();
    	long endDate = startDate + 1000*60*60*24;
    	
        Cursor cur = HealthControl.getInstance().getDataByURI(
        		"did="+mDid+" and "+"("+"datetime" + ">" + startDate+" and "+
                		"datetime" + "<" + endDate + ")",
                HealthSettings.Locations.CONTENT_URI);
        if (cur != null) {	
		    double mLat;
		    double mLon;
		    LatLng geoPoint;
		    MyPoint myTempPoint = null;
		    geoPointList = new ArrayList<LatLng>(cur.getCount());
		    
		    List<MyPoint> myPointList = new ArrayList<MyPoint>(geoPointList.size());
		    myPointList.clear(); 
            while (cur.moveToNext()) {
                mLat = cur.getDouble(cur.getColumnIndex("latitude"));
                mLon = cur.getDouble(cur.getColumnIndex("longitude"));
                if ((mLat == -999.0)||(mLon == -999.0))
                	continue;
                    geoPoint = convertGpsToBaidu(
                            new LatLng(mLat,mLon));
                    Log.i("baidu", "==convertGpsToBaidu=="+"mLat="+geoPoint.latitude+"==mLon="+geoPoint.longitude);
		    		// The duplicate key truncates the coordinates to whole millionths of a degree;
		    		// for example 39.9150123 becomes 39915012. List.contains uses MyPoint.equals,
		    		// and each lookup scans the whole list.
		    		myTempPoint = new MyPoint((int)(geoPoint.latitude*1E6),(int)(geoPoint.longitude*1E6));
		    		if( !myPointList.contains(myTempPoint)){
		    			myPointList.add(myTempPoint);
		    			geoPointList.add(geoPoint);	
		    		};
              }
		    cur.close();
        }   
		// Taking index size - i for i = 1..size reverses the list: [p0, p1, p2] becomes [p2, p1,
		// p0], so the replay starts from the last cursor row.
		if( geoPointList != null ){
			 List<LatLng>  reverseList = new ArrayList<LatLng>(geoPointList.size());
		
		     Log.i("baidu", "==reverseList="+reverseList.size()+"==geoPointList="+geoPointList.size());
		     for(int i=1;i<=geoPointList.size();i++){
		    	 Log.i("baidu","=for=reverseList===="+(geoPointList.size()-i));
		         reverseList.add(geoPointList.get(geoPointList.size()-i));
		    }
		     geoPointList.clear();
		     geoPointList = reverseList;
		}
	}
	/**
	 * Adds a new marker on every call; these markers are removed only when the map is cleared.
	 */
	public void markItemIcon(LatLng mGeoPoint,BitmapDescriptor bitmapDesc) {
        OverlayOptions ooItem = new MarkerOptions().position(
                mGeoPoint)
                .icon(bitmapDesc)
                .zIndex(9)
                .draggable(true);
        mBaiduMap.addOverlay(ooItem);				
	}
    /**
     * Item 0 replays the trail and geocodes the known position through menuLocateAction; item 1
     * posts a real-time locate request for the device. The dialog cannot be closed by touching
     * outside it.
     */
    private void showSelectDialog(Context mContext) {
    	selectItemIndex = -1;
    	final CharSequence[] syncMethod = {
    			mContext.getString(R.string.locate_trail),
    			mContext.getString(R.string.real_time_positioning)};			
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		mContext);
        builder
            .setItems(syncMethod, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						 selectItemIndex = which;
						 if( which == 0) {
							 menuLocateAction();
							 queryFence();
						 } else {
							 requestLocate(mDid);
						 }
					}
		        	
		        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
        	@Override
        	public void onDismiss(DialogInterface dialog) {
        		if(selectItemIndex == -1){

        		}
        	}
        	
        });
        dialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.baidumap_location_menu, menu);

        return true;
    }
    /**
     * Home closes the screen. The list item opens the location list and closes this screen, and
     * the geofence item only shows the panel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_sync:
                showSyncSelectDialog(this, 5);
                break;
            case R.id.action_location:
            	showSelectDialog(this);
                break;
            case R.id.action_list:
                Intent myIntent = new Intent();
                myIntent.setClass(BaiduMapActivity.this, LocationListActivity.class);
                myIntent.putExtra("DEV_DID", mDid);
                startActivity(myIntent);
                finish();
                break;
            case R.id.action_offlinemap:
                Intent offlineIntent = new Intent();
                offlineIntent.setClass(BaiduMapActivity.this, OfflineMapActivity.class);
                offlineIntent.putExtra("DEV_DID", mDid);
                startActivity(offlineIntent);
                break;
            case R.id.action_addGeofence:
			geofenceLayout.setVisibility(View.VISIBLE);
            	break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * With a known position it redraws and geocodes locally; otherwise it asks the service for a
     * lookup, whose result later arrives through LocateLBSReceiver.
     */
    void menuLocateAction() {
    	 if ((mLatitude != -999.0)&&(mLongitude != -999.0)) {
         	SearchProcess();
    	 } else {
             HealthDayService hds = HealthDayService.getInstance();
             if( hds != null ){
                 hds.doSearchBS(lbs,multilbs,mId);
             }
    	 }
    }

	/**
	 * mBaiduMap.clear removes every overlay, so the marker and circle references are nulled before
	 * markGeoFenceItemIcon runs, which makes it create new ones. The replay starts from the
	 * current indexList, and the geocode result arrives in the listener set up in onCreate.
	 */
	void SearchProcess() {
		mBaiduMap.clear();
		mMarkerGeo = null;
		mOverlayFence = null;
		if( currentPt != null ){
			markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
		}
		
		if( geoPointList != null && geoPointList.size() > 0 ){
			mHandler.sendEmptyMessage(MSG_SHOW_PATH);
		}
    	mSearch.reverseGeoCode(
    			new ReverseGeoCodeOption().location(
    					convertGpsToBaidu(
    		            new LatLng(mLatitude,mLongitude))));
	}
    /**
     * Converts a raw GPS coordinate into the map SDK's coordinate system, using a new converter
     * each call. It is static and shares no state.
     */
    public static LatLng convertGpsToBaidu(LatLng originalGps) {
        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(originalGps);
         
        return converter.convert();    	
    }
    /**
     * Releases the map view, the geocoder, the three marker icons and the receiver; the icons must
     * not be used after this.
     */
    @Override
    protected void onDestroy() {
    	if( mMapView != null ){
            mMapView.onDestroy();
    	}
    	if( mSearch != null ){
    		mSearch.destroy();
    	}
    	
        bdGeo.recycle();
        bdA.recycle();
    	bdF.recycle();
		unRegisterMyReceiver();		
        super.onDestroy();
    }
    /**
     * Pending replay steps are dropped, but the static indexList is kept, so a later SearchProcess
     * continues from the step it had reached.
     */
    @Override
    protected void onPause() {
    	Log.i("baidu", "===onPause==");
    	mHandler.removeMessages(MSG_SHOW_PATH);
        mMapView.onPause();
        super.onPause();
    }
    /**
     * Loads the track if onCreate did not, then applies the stored fence from mWSettings. Because
     * this runs after onCreate, stored fence values replace the seek bar's initial ones.
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
    	Log.i("baidu", "===onResume==");
		if(geoPointList == null && mDateTimeLong > 0) {
		    initGeoPointList(new Date(mDateTimeLong));
		}
		updatePosFence();
        super.onResume();
    }
    
    /**
     * Builds a JSON object with imei, lng, lat, radius, status and appid; it returns null if
     * JSONException is thrown.
     */
    public String buildFence(String imei, LatLng mGeoFence, int radius, int status) {
    	String jsonData = null;
		  try {
				  JSONObject jsonObject = new JSONObject();
				  jsonObject.put("imei", imei); 
				  jsonObject.put("lng", mGeoFence.longitude);
				  jsonObject.put("lat", mGeoFence.latitude);
				  jsonObject.put("radius", radius);
				  jsonObject.put("status", status);
				  jsonObject.put("appid", Util.getAppId());
				  jsonData = jsonObject.toString();
		          HealthDayLog.i(TAG, "=buildFence===="
		        		  +jsonData.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}  	
        return jsonData;
    }
    
    /**
     * The response counts as accepted only when its body contains "[1]". The panel is then hidden
     * and the marker redrawn, which removes it if the fence is off, and the fence is saved to
     * WSettings and the database. Any other non-empty body reports failure, and an empty body
     * shows nothing.
     */
    private void addFence(String deviceId, LatLng point, boolean check, int radius) {
    	String jsonArgs = buildFence(deviceId, point, radius, check == true?1:0);
	    	
    	StringEntity se = null;
    		try {
				se = new StringEntity(jsonArgs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

            HttpUtil.post(this,"http://203.0.113.10/apk/electronicfenceadd.php",se,
		           "application/json",new AsyncHttpResponseHandler(){
					// The response callbacks run on the thread that started the request, here the
					// UI thread, so they update views directly.
					@Override
                     public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                          HealthDayLog.i(TAG, "=addFence=onSuccess===="+responseBody);				
                          HealthDayLog.i(TAG, "=addFence=onSuccess===="+new String(responseBody));				
                          if( responseBody.length > 0 ){
                        	  if( new String(responseBody).contains("[1]") == true ){
	                          	   geofenceLayout.setVisibility(View.INVISIBLE);
	                              	markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);

	                              	 Toast.makeText(BaiduMapActivity.this,R.string.set_success,
	                          		        Toast.LENGTH_LONG).show();
	                              	 mWSettings.setPosFenceLng(point.longitude);
	                              	 mWSettings.setPosFenceLat(point.latitude);
	                              	 mWSettings.setPosFenceRadius(radius);
	                              	 mWSettings.setPosFenceStatus((check == true ? 1 : 0));
	                                 HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                        	  } else {
	                                 Toast.makeText(BaiduMapActivity.this,R.string.set_fail,
	                        		        Toast.LENGTH_LONG).show();
                        	  }
                          }
                     }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                          HealthDayLog.i(TAG, "=addFence=onFailure====");				
                          Toast.makeText(BaiduMapActivity.this,R.string.set_fail,
                		        Toast.LENGTH_LONG).show();
                    }
            	    
           });  
    }
    
    /**
     * Builds a one-field JSON object holding the imei, or returns null if JSONException is thrown.
     */
    public String buildQueryFence(String imei) {
    	String jsonData = null;
		  try {
				  JSONObject jsonObject = new JSONObject();
				  jsonObject.put("imei", imei); 
				  jsonData = jsonObject.toString();
		          HealthDayLog.i(TAG, "=buildQueryFence===="
		        		  +jsonData.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}  	
        return jsonData;
    }

    private void queryFence(){
    }
    /**
     * Parses a JSON array of fence records. Each parsable record overwrites the fence fields and
     * redraws, so the last one wins. A record with a non-numeric number is skipped, while a
     * missing key throws JSONException and ends the loop. Status 1 checks the box; any other value
     * unchecks it.
     */
    public void successQuery(String jsonDevice){
		 if( jsonDevice != null ){
		      try {  
		    	    String savedate;
		    	    String lng;
		    	    String lat;
		    	    String radius;
		    	    String status;
		    	    
		    	    double mLng;
		    	    double mLat;
		    	    int mRadiius;
		    	    int mStatus;
	                JSONArray jsonArray = new JSONArray(jsonDevice);                    
	                for (int i=0;i<jsonArray.length();i++) {  
	          	         JSONObject jsonObject = jsonArray.getJSONObject(i);  
	          	         jsonObject.getString("imei");   
	          	         savedate = jsonObject.getString("savedate");   
	          	         lng = jsonObject.getString("lng");  
	          	         lat = jsonObject.getString("lat"); 
	          	         radius = jsonObject.getString("radius");   
	          	         status = jsonObject.getString("status"); 
	          	         try {
		          	         mLng = Double.parseDouble(lng);
		          	         mLat = Double.parseDouble(lat);
		          	         mRadiius = Integer.parseInt(radius);
		          	         mStatus = Integer.parseInt(status);
	          	        	 currentPt = new LatLng(mLat,mLng);
	          	        	 originalPt = new LatLng(mLat,mLng);
	         	        	lonEdit.setText(String.format("%f", currentPt.longitude));       
	        	    	    latEdit.setText(String.format("%f", currentPt.latitude)); 
	          	        	 fenceRandiusSb.setProgress(mRadiius);
	          	        	 originalRandius = mRadiius;
	          	        	 if(mStatus == 1){
		                    	 fenceStatusChk.setChecked(true);
		                    	 originalChk = true;
		           				 markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
		                     } else {
		                    	 fenceStatusChk.setChecked(false);
		                    	 originalChk = false;
		           				 markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
		                     }
		            	} catch (NumberFormatException e) {
		            		HealthDayLog.e(TAG, "jsonObject get lng="+lng+", lat="+lat+", "+e.toString());
		            		continue;
		                }

		
	          	         Util.StrToDate(savedate,
	          	        		 "yyyy-MM-dd HH:mm:ss");	
	                     }
	            } catch (JSONException e1) {
	                HealthDayLog.i(TAG,"========e1==="+e1.toString());
	                e1.printStackTrace(); 
	            }		
		}
    }

    /**
     * Applies the stored fence only when both coordinates differ from -999.0. It sets the current
     * and confirmed values together, so Cancel right after returns to this stored fence.
     */
    private void updatePosFence() {
     	if( mWSettings != null && mWSettings.getPosFenceLat() != -999.0 
     			&& mWSettings.getPosFenceLng() != -999.0) {
    	    currentPt = new LatLng(mWSettings.getPosFenceLat(),
    	    		mWSettings.getPosFenceLng());
    	    originalPt = new LatLng(mWSettings.getPosFenceLat(),
    	    		mWSettings.getPosFenceLng());
        	lonEdit.setText(String.format("%f", currentPt.longitude));       
    	    latEdit.setText(String.format("%f", currentPt.latitude)); 
     		fenceRandiusSb.setProgress(mWSettings.getPosFenceRadius());
     		originalRandius = mWSettings.getPosFenceRadius();
     		if(mWSettings.getPosFenceStatus() == 1){
            	 fenceStatusChk.setChecked(true);
            	 originalChk = true;
   				 markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
             } else {
            	 fenceStatusChk.setChecked(false);
            	 originalChk = false;
   				 markGeoFenceItemIcon(currentPt,R.drawable.icon_geo);
             }
    	}
    	
    }

    /**
     * Posts the device id as "imei". "[1]", "[-1]" and "[0]" in the body select the success,
     * failure and watch-offline messages; "[-1]" cannot match the first test because a '-' comes
     * before the 1. Any other body shows nothing.
     */
    private void requestLocate(int did) {
    	StringEntity se = null;
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("imei", String.valueOf(did));
    		se = new StringEntity(jsonObject.toString(), "UTF-8");
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return;
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return;
    	}
    	HttpUtil.post(this, "http://203.0.113.10/apk/setlocation.php", se, "application/json", new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			String response = new String(responseBody);
    			HealthDayLog.i(TAG, "=requestLocate=onSuccess====" + response);
    			if (response.contains("[1]")) {
    				showToast(R.string.request_locate_success);
    			} else if (response.contains("[-1]")) {
    				showToast(R.string.request_locate_failed);
    			} else if (response.contains("[0]")) {
    				showToast(R.string.watch_not_online);
    			}
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			HealthDayLog.i(TAG, "=requestLocate=onFailure====");
    			showToast(R.string.network_connect_error_txt);
    		}
    	});
    }
    
    /**
     * Value key for removing duplicate track points: truncated microdegree latitude and longitude.
     * Equality by value is all that List.contains needs.
     */
    class MyPoint {
    	int mLat;
    	int mLon;
        public MyPoint(int mLat,int mLon ){
            super();
            this.mLat = mLat;
            this.mLon = mLon;
        }   
        @Override
        public boolean equals(Object object) {
        	// isInstance is false for null and for other types, so those never count as equal.
        	return MyPoint.class.isInstance(object) ? 
        			(mLat == ((MyPoint)object).mLat && mLon == ((MyPoint)object).mLon) : false;
        }
    }	
}
