/*
 * Shows one order passed in the launching intent under "ENVOY_ORDER" and lets the envoy accept or
 * reject it. On each resume, getDevUserInfo posts the order's device id to the app server. A reply
 * with status 0 goes to successGetDevUserInfo, which fills the screen from both the order and the
 * returned member. The accept and reject buttons call handleOrderRequest with 1 or 2. On a
 * status-0 reply it writes the new status into the shared mEnvoyOrder and updates the status text
 * and buttons in place.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.model.EnvoyOrder;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EarlyOrderDetails extends BaseActivity {
	private static final String TAG = "EarlyOrderDetails";
	
	Bundle mBundle;
	EnvoyOrder mEnvoyOrder;
	/**
	 * Labels for the wearer's sex. Index 1 is used when the member's sex is 1, and index 0 for any
	 * other value.
	 */
	String[] sexArray;
	/**
	 * Format string filled with a start date and a month count, used only for basic (type 0)
	 * orders.
	 */
	String serviceStartMonthF;
	TextView order_num,order_generation_time,build_order_name,
	         order_status,serice_object_name,serice_object_age,
	         serice_object_sex,serice_object_weight,
	         contact_phone,live_address,serice_name,
	         order_type,serice_months,serice_end_time;
	ImageView call_build_order;
	View ll_serice_months,ll_end_time;
	TextView take_order,order_cancel;
	
	LinearLayout order_handle_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoy_order_details);				
		serviceStartMonthF = getString(R.string.serice_start_to_months);
		mBundle = getIntent().getExtras();		
		// Starts as an empty order. If extras exist but lack the key, getSerializable returns
		// null, and the null checks in onResume and the two button listeners then skip every
		// request.
		mEnvoyOrder = new EnvoyOrder();
		if(mBundle != null){
			mEnvoyOrder = (EnvoyOrder)mBundle.getSerializable("ENVOY_ORDER");
			HealthDayLog.i(TAG, "==mEnvoyOrder="+mEnvoyOrder);
		}
		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView titleTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
		titleTxt.setText(R.string.order_details);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);	
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		
		order_num = (TextView)findViewById(R.id.order_num);
		order_generation_time = (TextView)findViewById(R.id.order_generation_time);
		build_order_name = (TextView)findViewById(R.id.build_order_name);
		call_build_order = (ImageView)findViewById(R.id.call_build_order);
		call_build_order.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The tag holds the order phone that successGetDevUserInfo stores. ACTION_CALL
				// places the call directly and needs the CALL_PHONE permission.
				String phone = (String)v.getTag();
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(callIntent);
			}
		});
		order_status = (TextView)findViewById(R.id.order_status);
		//service object info
		serice_object_name = (TextView)findViewById(R.id.serice_object_name);
		serice_object_age = (TextView)findViewById(R.id.serice_object_age);
		serice_object_sex = (TextView)findViewById(R.id.serice_object_sex);
		serice_object_weight = (TextView)findViewById(R.id.serice_object_weight);
		contact_phone = (TextView)findViewById(R.id.contact_phone);
		live_address = (TextView)findViewById(R.id.live_address);
		//serice info
		ll_serice_months = (View)findViewById(R.id.ll_serice_months);		
		ll_end_time = (View)findViewById(R.id.ll_end_time);
		serice_name = (TextView)findViewById(R.id.serice_name);
		order_type = (TextView)findViewById(R.id.order_type);
		serice_months = (TextView)findViewById(R.id.serice_months);
		serice_end_time = (TextView)findViewById(R.id.serice_end_time);
		order_handle_ll = (LinearLayout)findViewById(R.id.order_handle_ll);
		take_order = (TextView)findViewById(R.id.take_order);
		take_order.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 1 means accept in the request body sent by handleOrderRequest.
				if(mEnvoyOrder!=null)
				handleOrderRequest(mEnvoyOrder.getOrderid(), 1);	
			}
		});
		order_cancel = (TextView)findViewById(R.id.order_cancel);
		order_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 2 means reject.
				if(mEnvoyOrder!=null)
				handleOrderRequest(mEnvoyOrder.getOrderid(), 2);
			}
		});

	}
	
	@Override
	protected void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Runs on every resume, so the details are reloaded each time the screen comes back to the
		// front.
		if(mEnvoyOrder!=null){
			getDevUserInfo(mEnvoyOrder);			
		}

	}
	
	@Override
	protected void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}
	@Override
	protected void onStop() {
		HealthDayLog.d(TAG, "-->onStop");		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	
	/**
	 * The post is asynchronous, so this returns before any reply arrives; synchronized covers only
	 * the building of the request. The order is passed to the callback rather than read from the
	 * field.
	 */
	public synchronized void getDevUserInfo(final EnvoyOrder envoyOrder){
		HealthDayLog.i(TAG,"getDevUserInfo()");
		StringEntity entity;
		try {// get the device user info
			// Base request envelope for request code 150. The device id is nested under "body".
			JSONObject e = HealthDayApplication.getBaseJson(150);
			JSONObject peData = new JSONObject();
			peData.put("did", envoyOrder.getDid());
			e.put("body", peData);
			
			String jsonData = e.toString();
			HealthDayLog.i(TAG,"==getDevUserInfo=jsonData=>"+jsonData);
			try {
				entity = new StringEntity(jsonData);
			} catch (UnsupportedEncodingException ex) {
				HealthDayLog.e(TAG, ex.toString());
				return;
			}
			
			HttpUtil.post(EarlyOrderDetails.this,  Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A reply with an empty body is ignored without any message.
					if (responseBody.length > 0) {
						HealthDayLog.i(TAG,"getDevUserInfo==onSuccess===="+new String(responseBody));
						try {
							JSONObject jsonData = new JSONObject(new String(responseBody));
							int status = jsonData.getInt("status");
							if(status == 0){
								JSONObject body = jsonData.getJSONObject("body");								
								successGetDevUserInfo(envoyOrder,body);
							}else{
								// A non-zero status is shown only as its number.
								showToast(status + "");
							}
						} catch (JSONException e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
			    			showToast(getString(R.string.data_parsing_exception)+e1.toString());
			    			return;
						}
					}
				}

				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG,"==onFailure===="+error.toString());					
					showToast(R.string.network_connect_error_txt);
				}
			});
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
	}
	
	/**
	 * Any exception, such as a bad member JSON or a field mismatch, lands in the catch and shows a
	 * toast. Views already set before the failure keep their new text.
	 */
	public void successGetDevUserInfo(EnvoyOrder envoyOrder,JSONObject body){
		try {
			if(body == null)return;
			MemberBean memberBean = JSON.parseObject(body.toString(), MemberBean.class);
			order_num.setText(envoyOrder.getOrderid());
			// Savedate is in seconds. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms
			// before formatting.
			order_generation_time.setText(Util.formatDateTime((envoyOrder.getSavedate()
					*1000L), "yyyy-MM-dd HH:mm"));
			build_order_name.setText(envoyOrder.getOrdername());
			call_build_order.setTag(envoyOrder.getOrderphone());
			//order status ,0=applied,1/5=taken,2=rejected,3=completed,4=cancelled,6=terminated,7=unpaid
			if(envoyOrder.getStatus() == 0){
				order_status.setText(R.string.un_take_order);
				// Only an applied order keeps the accept/reject buttons. INVISIBLE still reserves
				// their space. A status outside 0, 1, 3, 4, 5, 6, 7 leaves the layout's default text.
				order_handle_ll.setVisibility(View.VISIBLE);
			}else{
				order_handle_ll.setVisibility(View.INVISIBLE);
				if(envoyOrder.getStatus() == 1 || envoyOrder.getStatus() == 5){
					order_status.setText(R.string.taken_order);
				}else if(envoyOrder.getStatus() == 3){
					order_status.setText(R.string.completed_order);
				}else if(envoyOrder.getStatus() == 4){
					order_status.setText(R.string.order_cancelled);
				}else if(envoyOrder.getStatus() == 6){
					order_status.setText(R.string.order_terminated);
				}else if(envoyOrder.getStatus() == 7){
					order_status.setText(R.string.order_unpay);
				}
				
			}
			serice_object_name.setText(memberBean.getFullname());
			serice_object_age.setText(""+memberBean.getAge());
			if(1 == memberBean.getSex()){
				serice_object_sex.setText(sexArray[1]);
			}else{
				serice_object_sex.setText(sexArray[0]);
			}			
			serice_object_weight.setText(""+memberBean.getWeight());			
			contact_phone.setText(memberBean.getPhone());			
			//address detail info
			String addressDetail = memberBean.getAddress();
			live_address.setText(addressDetail);			
			Calendar cal = Calendar.getInstance();
			// Start and end dates are also seconds. Each Calendar round trip returns the same
			// milliseconds that were set.
			cal.setTimeInMillis(envoyOrder.getStartdate()*1000L);
			long startTime = cal.getTimeInMillis();
			cal.setTimeInMillis(envoyOrder.getEnddate()*1000L);
			long endTime = cal.getTimeInMillis();	
			
        	    	
	    	serice_name.setText(envoyOrder.getSubject());
	    	if(envoyOrder.getOrdertype() == 0){// 0= basic ,1= derive
	    		order_type.setText(R.string.basic_service);
	    		ll_end_time.setVisibility(View.GONE);
	    		// whole days between start and end, counted in 30-day months
	    		int mon = (int)((endTime - startTime)/86400000L/30L);
	    		String monDateStr = Util.formatDateTime((startTime), "yyyy-MM-dd");
	    		serice_months.setText(String.format(serviceStartMonthF, monDateStr, mon));
	    		
	    	}else{
	    		order_type.setText(R.string.derive_service);
	    		ll_end_time.setVisibility(View.VISIBLE);
	    		// For derived orders, the months row shows the start time instead of a count, and
	    		// the end-time row is made visible.
	    		serice_months.setText(Util.formatDateTime((startTime), "yyyy-MM-dd HH:mm"));
	    		String serviceEndDateStr = Util.formatDateTime((endTime), "yyyy-MM-dd HH:mm");
	    		serice_end_time.setText(serviceEndDateStr);
	    	}

		} catch (Exception e) {
			showToast(getString(R.string.data_parsing_exception)+e.toString());
			HealthDayLog.e(TAG, "===successSyncTrainList error===" + e.toString());
		}
		
	}
	
	/**
	 * Expects exactly four semicolon-separated parts and returns the third and fourth joined by a
	 * space, e.g. "30.1;120.2;City;Street 5" gives "City Street 5". Null, empty or any other part
	 * count returns "". Because split drops trailing empty parts, "a;b;c;" has three parts and
	 * also returns "".
	 */
	public String getAddressDetail(String addressStr){
		String addressDetail = "";
		if (addressStr != null && addressStr.length() > 0) {// parse address 1=mylatitude,	2=mylongitude,	3=simpleaddress	,4=detailaddress
			String[] addressStrs = addressStr.split(";");
			if (addressStrs.length == 4) {				
				addressDetail = addressStrs[2] + " " + addressStrs[3];
			}
		}
		return addressDetail;
	}
	/**
	 * Same four-part rule as getAddressDetail, but returns the first two parts rejoined with ";",
	 * e.g. "30.1;120.2".
	 */
	public String getAddressLatLng(String addressStr){
		String addressLatLng = "";
		if (addressStr != null && addressStr.length() > 0) {// parse address  1=mylatitude,	2=mylongitude,	3=simpleaddress	,4=detailaddress
			String[] addressStrs = addressStr.split(";");
			if (addressStrs.length == 4) {				
				addressLatLng = addressStrs[0] + ";" + addressStrs[1];
			}
		}
		return addressLatLng;
	}
	/**
	 * @param orderid
	 * @param handleStatus  int ,1 =accept ,2=reject
	 */
	public synchronized void handleOrderRequest(final String orderid,final int handleStatus){
		HealthDayLog.i(TAG,"handleOrderRequest()");
		StringEntity entity;
		try {
			JSONObject e = HealthDayApplication.getBaseJson(41);
			JSONObject peData = new JSONObject();
    		peData.put("orderid", orderid);
    		peData.put("accept", handleStatus);
			e.put("body", peData);
			
			String jsonData = e.toString();			
			HealthDayLog.i(TAG,"==handleOrderRequest=jsonData=>"+jsonData);
			try {
				entity = new StringEntity(jsonData);
			} catch (UnsupportedEncodingException ex) {
				HealthDayLog.e(TAG, "==make StringEntity error==>"+ex.toString());
				return;
			}
			
			HealthDayLog.i(TAG,"==handleOrderRequest==post======>");
			HttpUtil.post(EarlyOrderDetails.this,  Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody.length > 0) {
						HealthDayLog.i(TAG,"==onSuccess===="+new String(responseBody));
						try {							
							JSONObject jsonData = new JSONObject(new String(responseBody));
							int status = jsonData.getInt("status");
							// On success the status text and buttons are updated locally, with no
							// refetch, and the order keeps the new status for the refetch on resume.
							// Any other status shows the raw reply body.
							if(status == 0){
								// Accept maps to STATUS_IN_SERVICE and reject to STATUS_EV_REJECT.
								// The next resume refetch then renders from this stored value.
								mEnvoyOrder.setStatus(handleStatus == 1 ? EnvoyOrder.STATUS_IN_SERVICE : EnvoyOrder.STATUS_EV_REJECT);
								if(handleStatus == 1){
									order_status.setText(R.string.taken_order);
									showToast(R.string.taken_order_success);
								}else{
									order_status.setText(R.string.order_cancelled);
									showToast(R.string.order_cancelled_success);
								}
								order_handle_ll.setVisibility(View.INVISIBLE);								
							}else{
								showToast(new String(responseBody));
							}
						} catch (JSONException e1) {
			    			showToast(getString(R.string.data_parsing_exception)+e1.toString());
			    			HealthDayLog.e(TAG, "========e1===" + e1.toString());
			    			return;
						}
					}
				}

				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG,"==onFailure===="+error.toString());					
					showToast(R.string.network_connect_error_txt);
				}
			});
		} catch (JSONException e) {
			// A failure while building the JSON only logs, and no request is sent.
			HealthDayLog.e(TAG, "==make json data error==>"+e.toString());
		}		
	}
	
}
