/*
 * Sends two JSON POST requests for a phone-based check. The first asks the server to send a
 * verification code, and the second submits the phone, the account type and the code. Both start
 * from the base JSON returned by HealthDayApplication.getMallBaseJson, add a "body" object, encode
 * it as UTF-8 and post it through HttpUtil with the Context given at construction. Results go to
 * the caller's CallBack: raw response bytes on success, or the Throwable after a toast on failure.
 * If the JSON or the entity cannot be built, the method logs the error and returns without calling
 * the callback.
 */
package com.fenvitix.guardenvoy.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtil {
	private static final String TAG = "VerificationUtil";
	/**
	 * Held for the object's lifetime and used for every post and every failure toast.
	 */
	private Context mContext;

	public VerificationUtil(Context context) {
		mContext = context;
	}

	public void sendVerification(String phoneNum, String memberTID,
			final CallBack cb) {
		HealthDayLog.i(TAG, "sendVerification()");
		JSONObject json = null;
		String str = null;

		try {
			// For example, phoneNum "5550100" and memberTID "2" give
			// {"pay_account_phone":"5550100","pay_account_type":"2"}, stored under the key "body"
			// of the base object.
			json = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("pay_account_phone", phoneNum);
			jsonBody.put("pay_account_type", memberTID);
			json.put("body", jsonBody);
			str = json.toString();
			HealthDayLog.i(TAG, "==sendVerification jsonData==>" + str);
		} catch (JSONException ex) {
			HealthDayLog.e(TAG, ex.toString());
			// Returning here means cb receives neither onSuccess nor onFailure.
			return;
		}
		StringEntity stringEntity = null;
		try {
			// The entity is encoded as UTF-8 so non-ASCII text survives. The JSON content type is
			// passed separately to the post.
			stringEntity = new StringEntity(str, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			HealthDayLog.e(TAG, ex.toString());
			return;
		}
		HttpUtil.post(mContext, "http://203.0.113.10/mall/apk/m1/verificationsend.php"
				, stringEntity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The bytes are handed over unparsed, so the caller must read the server's
						// reply to learn whether the send was accepted.
						cb.onSuccess(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						Toast.makeText(mContext, R.string.network_connect_error_txt,
								Toast.LENGTH_SHORT).show();
						cb.onFailure(error);
					}
				});
	}

	/**
	 * Builds the same body as sendVerification plus a "pwd" field holding the code, and posts it
	 * to a different endpoint. Errors are handled the same way.
	 */
	public void verification(String phoneNum, String memberTID, String code,
			final CallBack cb) {
		HealthDayLog.i(TAG, "sendVerification()");
		JSONObject json = null;
		String str = null;

		try {
			json = HealthDayApplication.getMallBaseJson(12345);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("pay_account_phone", phoneNum);
			jsonBody.put("pay_account_type", memberTID);
			jsonBody.put("pwd", code);
			json.put("body", jsonBody);
			str = json.toString();
			// the request carries the verification code, so it is not logged
			HealthDayLog.i(TAG, "==verification jsonData built==");
		} catch (JSONException ex) {
			HealthDayLog.e(TAG, ex.toString());
			// As in sendVerification, a build failure returns without calling cb.
			return;
		}
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(str, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			HealthDayLog.e(TAG, ex.toString());
			return;
		}
		HttpUtil.post(mContext, "http://203.0.113.10/mall/apk/m1/verification.php", stringEntity,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Success here only means the request completed. Whether the code matched
						// must be read from the response bytes.
						cb.onSuccess(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						Toast.makeText(mContext, R.string.network_connect_error_txt,
								Toast.LENGTH_SHORT).show();
						cb.onFailure(error);
					}
				});
	}

	/**
	 * On each path that reaches the post, exactly one of these methods is called: onSuccess with
	 * the raw body, or onFailure after the toast.
	 */
	interface CallBack {
		public void onSuccess(byte[] responseBody);

		public void onFailure(Throwable error);
	}
}
