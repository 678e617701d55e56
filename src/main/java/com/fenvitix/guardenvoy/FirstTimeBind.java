/*
 * Shows an applicant's progress through three steps and sends taps to the next screen based on a
 * cached integer status. onResume reads the status from the "userStatus" preference and draws it
 * with updateView. It then calls checkEnvoyStatus, which posts to the app server, stores the
 * returned status and draws the screen again. A returned status of 3 triggers commitToCheck, and a
 * missing name, head or envoy id triggers applyInfoSync, whose reply handleSyncResponse copies
 * into mAccountInfo and saves. Every click handler branches on the shared mCurStatus field.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.fenvitix.custom.view.CircleImageView;
import com.fenvitix.guardenvoy.model.AccountInfo;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status codes handled below: -2 not yet known, 0 no application entered, 2 at the middle step,
 * and 3, 1 and -1 at the last step. The last step's label is set from the reviewing,
 * review_success and review_fail strings.
 */
public class FirstTimeBind extends BaseActivity {
	private static final String TAG = "FirstTimeBind";
	RelativeLayout applyHeadRl, applyRL, trainRL, checkRL, serviceRL;
	CircleImageView mCircleImageView;
	TextView applyRealNameTxt, applyTip, customerManaTxt, earlyWarnTxt,
			trainCheckTip, reviewTip, viewCertificate;
	View statusIndex1, statusIndex2, statusIndex3;

	/**
	 * Marks a status that has not been loaded. It is also the default when the "userStatus"
	 * preference is absent.
	 */
	private static final int UN_UPDATE_STATE = -2;
	/**
	 * Written by onResume, by checkEnvoyStatus and by nothing else. Every click handler and
	 * updateView read it, and all of them run on the UI thread.
	 */
	int mCurStatus = UN_UPDATE_STATE;
	AccountInfo mAccountInfo;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Zero until the first
	 * press, so that first press always shows the toast.
	 */
	private long mExitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_bind_layout);
		View mView = initActionbar(R.layout.custom_actionbar_layout);
		TextView mTitle = (TextView) mView
				.findViewById(R.id.custom_actionbar_title);
		mTitle.setText(R.string.special_envoy);
		ImageView mSetting = (ImageView) mView
				.findViewById(R.id.custom_actionbar_back);
		// The actionbar's back icon is hidden, so the hardware back key handled in onKeyDown is
		// the only way to leave.
		mSetting.setVisibility(View.GONE);
		
		applyHeadRl = (RelativeLayout) findViewById(R.id.apply_head_rl);

		mCircleImageView = (CircleImageView) findViewById(R.id.apply_head_img);
		applyRealNameTxt = (TextView) findViewById(R.id.apply_realname);
		applyTip = (TextView) findViewById(R.id.apply_tip);
		trainCheckTip = (TextView) findViewById(R.id.train_check_tip);
		reviewTip = (TextView) findViewById(R.id.review_tip);
		viewCertificate = (TextView) findViewById(R.id.view_certificate);
		viewCertificate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a status of 1 opens the certificate. Any other value, including -2 before
				// the server has answered, shows the review_fail toast.
				if (mCurStatus == 1) {
					Intent mIten = new Intent();
					mIten.putExtra("JUMPTO", "AA");
					mIten.setClass(FirstTimeBind.this,
							EnvoyCertificateActivity.class);
					startActivity(mIten);
				} else {
					showToast(R.string.review_fail);
				}

			}
		});
		statusIndex1 = findViewById(R.id.status_index_1);
		statusIndex2 = findViewById(R.id.status_index_2);
		statusIndex3 = findViewById(R.id.status_index_3);
		applyRL = (RelativeLayout) findViewById(R.id.apply_rl);
		applyRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With the status unknown, a tap retries the query instead of navigating. A new
				// request starts only when none exists or the last one has finished, so repeated
				// taps can't stack up requests.
				if (mCurStatus == UN_UPDATE_STATE) {
					if (checkEnvoyStatusRH == null) {
						checkEnvoyStatus();
					} else if (checkEnvoyStatusRH != null
							&& checkEnvoyStatusRH.isFinished()) {
						checkEnvoyStatus();
					}
				} else {
					Intent mIten = new Intent();
					// The status is passed on even when it is 0, so the details screen also opens
					// for a user who has not applied yet.
					mIten.putExtra("STATUS", mCurStatus);
					mIten.setClass(FirstTimeBind.this,
							InputApplyDetailsActivity.class);
					startActivity(mIten);
				}
			}
		});

		trainRL = (RelativeLayout) findViewById(R.id.train_rl);
		trainRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurStatus == UN_UPDATE_STATE) {
					if (checkEnvoyStatusRH == null) {
						checkEnvoyStatus();
					} else if (checkEnvoyStatusRH != null
							&& checkEnvoyStatusRH.isFinished()) {
						checkEnvoyStatus();
					}
				} else if (mCurStatus == 0) {
					showToast(R.string.please_input_apply_info);
				} else {
					Intent mIten = new Intent();
					mIten.setClass(FirstTimeBind.this, TrainListActivity.class);
					startActivity(mIten);
				}

			}
		});

		checkRL = (RelativeLayout) findViewById(R.id.check_rl);
		checkRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurStatus == UN_UPDATE_STATE) {
					if (checkEnvoyStatusRH == null) {
						checkEnvoyStatus();
					} else if (checkEnvoyStatusRH != null
							&& checkEnvoyStatusRH.isFinished()) {
						checkEnvoyStatus();
					}
				} else if (mCurStatus == 0) {
					showToast(R.string.please_input_apply_info);
				} else {
					Intent mIten = new Intent();
					mIten.setClass(FirstTimeBind.this,
							TrainCheckListActivity.class);
					startActivity(mIten);
				}

			}
		});

		serviceRL = (RelativeLayout) findViewById(R.id.service_rl);
		serviceRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurStatus == UN_UPDATE_STATE) {
					if (checkEnvoyStatusRH == null) {
						checkEnvoyStatus();
					} else if (checkEnvoyStatusRH != null
							&& checkEnvoyStatusRH.isFinished()) {
						checkEnvoyStatus();
					}
				} else if (mCurStatus == 0) {
					showToast(R.string.please_input_apply_info);
				} else if (mCurStatus == 1) {
					Intent mIten = new Intent();
					mIten.setClass(FirstTimeBind.this,
							EnvoyServiceListActivity.class);
					startActivity(mIten);
				} else {
					showToast(R.string.review_fail);
				}

			}
		});

		earlyWarnTxt = (TextView) findViewById(R.id.early_warning_txt);
		earlyWarnTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the envoy home screen for any status with NET_SYNC set to "true", then
				// finishes this screen so it is not left on the back stack.
				Intent mIten = new Intent();
				mIten.putExtra("NET_SYNC", "true");
				mIten.setClass(FirstTimeBind.this, EnvoyHomeActivity.class);
				startActivity(mIten);
				finish();
			}
		});

		customerManaTxt = (TextView) findViewById(R.id.customer_management_txt);
		customerManaTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Orders open only after status 1; every other status shows not_finish_review.
				if (1 == mCurStatus) {
					Intent mIten = new Intent();
					mIten.putExtra("NET_SYNC", "true");
					mIten.setClass(FirstTimeBind.this,
							EnvoyOrderListActivity.class);
					startActivity(mIten);
				} else {
					showToast(R.string.not_finish_review);
				}

			}
		});
	}

	/**
	 * Highlights one of three steps in white (0xffffffff) and dims the others (0xff98e0de). Step
	 * one is lit for 0 or -2, step two for 2, and step three for every other value. For example, 3
	 * lights step three with the reviewing label, and an unexpected value such as 5 also lights
	 * step three but keeps the plain review label.
	 */
	public void updateView() {
		// Before an application exists, the head photo and name block is hidden.
		if (mCurStatus == 0 || mCurStatus == UN_UPDATE_STATE) {
			applyHeadRl.setVisibility(View.GONE);
			applyTip.setText(R.string.apply);
			reviewTip.setText(R.string.review);
			applyTip.setTextColor(0xffffffff);
			trainCheckTip.setTextColor(0xff98e0de);
			reviewTip.setTextColor(0xff98e0de);
			statusIndex1.setBackgroundColor(0xffffffff);
			statusIndex2.setBackgroundColor(0xff98e0de);
			statusIndex3.setBackgroundColor(0xff98e0de);
		} else {
			// A new AccountInfo is built on every call, so the fields set by an earlier
			// handleSyncResponse are not carried over in this object.
			mAccountInfo = new AccountInfo();
			applyHeadRl.setVisibility(View.VISIBLE);
			// If the name or head is null or the envoy id is empty, an async fetch starts. The
			// lines below still run at once with the current values, and handleSyncResponse fills
			// the head and name in later.
			if (mAccountInfo.getFullname() == null
					|| mAccountInfo.getHead() == null
					|| TextUtils.isEmpty(mAccountInfo.getEnvoyid())) {
				applyInfoSync();
			}
			HealthDayLog.i(TAG,
					"mAccountInfo.getHead()====" + mAccountInfo.getHead());
			ImageUtil.getInstance().loadImage(this, mAccountInfo.getHead(),
					mCircleImageView);
			applyRealNameTxt.setText(mAccountInfo.getFullname());
			if (mCurStatus == 2) {
				applyTip.setText(R.string.apply_commited);
				reviewTip.setText(R.string.review);
				applyTip.setTextColor(0xff98e0de);
				trainCheckTip.setTextColor(0xffffffff);
				reviewTip.setTextColor(0xff98e0de);
				statusIndex1.setBackgroundColor(0xff98e0de);
				statusIndex2.setBackgroundColor(0xffffffff);
				statusIndex3.setBackgroundColor(0xff98e0de);

			} else {
				applyTip.setText(R.string.apply_commited);
				reviewTip.setText(R.string.review);
				// The label is first reset to review, so a status outside 3, 1 and -1 still shows
				// a defined text.
				if (mCurStatus == 3) {
					reviewTip.setText(R.string.reviewing);

				} else if (mCurStatus == 1) {
					reviewTip.setText(R.string.review_success);

				} else if (mCurStatus == -1) {
					reviewTip.setText(R.string.review_fail);
				}
				applyTip.setTextColor(0xff98e0de);
				trainCheckTip.setTextColor(0xff98e0de);
				reviewTip.setTextColor(0xffffffff);
				statusIndex1.setBackgroundColor(0xff98e0de);
				statusIndex2.setBackgroundColor(0xff98e0de);
				statusIndex3.setBackgroundColor(0xffffffff);
			}

		}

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
		// The cached status is drawn right away so the screen isn't blank while the network call
		// runs.
		mCurStatus = Util.getPrefKeyValue("userStatus", UN_UPDATE_STATE);
		updateView();
		// Status 1 is treated as final, so it is not queried again. Any other value, including -2,
		// starts a fresh query. Unlike the click handlers, this call does not check
		// checkEnvoyStatusRH first.
		if (mCurStatus != 1) {
			checkEnvoyStatus();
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
	 * Handle of the latest status request. The click handlers use isFinished on it to avoid
	 * starting a second request while one is running.
	 */
	RequestHandle checkEnvoyStatusRH = null;

	/**
	 * Builds the request from the base JSON for code 134 with an empty body and posts it. A JSON
	 * or encoding error is logged and nothing is sent, leaving the handle unchanged.
	 */
	private void checkEnvoyStatus() {
		String jsonData;
		try {
			JSONObject object = HealthDayApplication
					.getBaseJson(134);
			object.put("body", "");
			jsonData = object.toString();
			HealthDayLog.i(TAG, "doCheckStatus jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// The handle is stored before the reply arrives, so a tap made meanwhile sees an
		// unfinished request and does nothing.
		checkEnvoyStatusRH = HttpUtil.post(this, Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						HealthDayLog.i(TAG, "checkEnvoyStatus==onSuccess===="
								+ result);
						try {
							JSONObject jObject = new JSONObject(result);
							// A top-level status of 0 means success. The applicant's own status is
							// read from body.status, which is a separate value.
							int status = jObject.getInt("status");
							if (status == 0) {
								JSONObject bodyObj = jObject
										.getJSONObject("body");
								int programStatus = bodyObj.getInt("status");
								// The new status is stored in the field and in preferences before
								// redrawing, so the next onResume starts from it.
								mCurStatus = programStatus;
								Util.setPrefKeyValue("userStatus", mCurStatus);
								updateView();
								// A reply of 3 at once sends commitToCheck. That request's success
								// handler saves the status and redraws, without changing the
								// value.
								if (mCurStatus == 3) {
									commitToCheck();
								}
							} else {
								// A non-zero server status is shown as a raw number, for example a
								// reply of 2 shows the toast "2".
								showToast(status + "");
							}
						} catch (JSONException e1) {
							// A reply that is not valid JSON, or lacks status, body or
							// body.status, shows the exception text and leaves mCurStatus as it
							// was.
							showToast(e1.toString());
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog
								.i(TAG, "=checkEnvoyStatus=onFailure====");
						showToast(R.string.network_connect_error_txt);
					}
				});

	}

	/**
	 * Posts the base JSON for code 78 with a body of pass set to 1. The method is synchronized on
	 * the activity, but the post itself is asynchronous, so the lock covers only building and
	 * sending the request.
	 */
	public synchronized void commitToCheck() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(78);
			JSONObject body = new JSONObject();

			body.put("pass", 1);

			jsonObject.put("body", body);

			jsonData = jsonObject.toString();

			HealthDayLog.i(TAG, "==commitResult==jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==commitResult==post======>");
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty reply body is ignored silently: no toast and no redraw.
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject jObject = new JSONObject(result);
								int status = jObject.getInt("status");
								if (status == 0) {
									// On success the status is stored again unchanged and the view
									// redrawn. With status 3 the screen stays on step three
									// showing reviewing.
									Util.setPrefKeyValue("userStatus", mCurStatus);
									updateView();
								} else {
									showToast(status + "");
								}

							} catch (Exception e1) {
								showToast(e1.toString());
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog
								.i(TAG, "==onFailure====" + error.toString());

						showToast(R.string.network_connect_error_txt);
					}
				});

	}

	/**
	 * Asks the server for the applicant's details by uid. The reply goes to handleSyncResponse on
	 * success.
	 */
	private void applyInfoSync() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(75);
			JSONObject body = new JSONObject();

			// The uid comes from the "use_uid" preference. If it is absent, 0 is sent.
			int uId = Util.getPrefKeyValue("use_uid", 0);
			body.put("uid", uId);

			jsonObject.put("body", body);

			jsonData = jsonObject.toString();

			HealthDayLog.i(TAG, "applyInfoSync==jsonData====" + jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se;
		try {
			// This entity is encoded explicitly as UTF-8. The other two requests use the default
			// charset of the one-argument StringEntity constructor.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						HealthDayLog.i(TAG, "applyInfoSync==onSuccess===="
								+ result);
						try {
							JSONObject jObject = new JSONObject(result);
							int status = jObject.getInt("status");
							if (status == 0) {
								JSONObject bodyObj = jObject
										.getJSONObject("body");
								handleSyncResponse(bodyObj);
							} else if (status == -1) {
								Util.setPrefKeyValue("userStatus", 0);
							}
						} catch (JSONException e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=livingHabitSync=onFailure====");

						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Reads each expected key with getString, which throws if a key is missing. In that case the
	 * parse-error toast is shown and mAccountInfo is neither updated nor saved.
	 */
	public void handleSyncResponse(JSONObject bodyObj) {
		try {
			String envoyid = bodyObj.getString("envoyid");
			String account = bodyObj.getString("account");
			String fullname = bodyObj.getString("fullname");
			String photo = bodyObj.getString("photo");

			ImageUtil.getInstance().loadImage(this, photo, mCircleImageView);
			String birthdate = bodyObj.getString("birthdate");
			String idnumber = bodyObj.getString("idnumber");
			String nation = bodyObj.getString("nation");
			String origo = bodyObj.getString("origo");
			String education = bodyObj.getString("education");
			String interest = bodyObj.getString("interest");
			String phone = bodyObj.getString("phone");
			String unit = bodyObj.getString("unit");
			String contact = bodyObj.getString("contact");
			String fulladdress = bodyObj.getString("fulladdress");
			String lat = bodyObj.getString("lat");
			String lng = bodyObj.getString("lng");
			String specialty = bodyObj.getString("specialty");
			String offering = bodyObj.getString("offering");
			String sex = bodyObj.getString("sex");
			String time = bodyObj.getString("time");
			String oldnum = bodyObj.getString("oldnum");
			String tocooperate = bodyObj.getString("tocooperate");
			String other = bodyObj.getString("other");
			// sex defaults to 0 when it is not an integer. If sex parses but a later field fails,
			// the parsed sex is kept, for example sex "1" with time "x" gives 1.
			int mSex = 0;
			try {
				mSex = Integer.parseInt(sex);
				int mTime = Integer.parseInt(time);
				int mOldnum = Integer.parseInt(oldnum);
				int mTocooperate = Integer.parseInt(tocooperate);

			} catch (NumberFormatException e) {
				HealthDayLog.e(TAG, "====" + e.toString());
			}
			String savedate = bodyObj.getString("savedate");

			// Only the name, sex, head, id number, full name, birth date and envoy id are copied.
			// The other fields read above are not stored.
			mAccountInfo.setName(fullname);
			mAccountInfo.setSex(mSex);
			mAccountInfo.setHead(photo);

			mAccountInfo.setIdnumber(idnumber);
			mAccountInfo.setFullname(fullname);
			mAccountInfo.setBirthdate(birthdate);
			mAccountInfo.setEnvoyid(envoyid);
			mAccountInfo.saveAccountInfo();// 保存
			ImageUtil.getInstance().loadImage(FirstTimeBind.this,
					mAccountInfo.getHead(), mCircleImageView);
			applyRealNameTxt.setText(mAccountInfo.getFullname());

		} catch (JSONException e1) {
			showToast(getString(R.string.data_parsing_exception)
					+ e1.toString());
			HealthDayLog.e(TAG, "========e1===" + e1.toString());
		}

	
	}
	
	/**
	 * Needs two back presses to close the screen. The first press, or one made more than 2000 ms
	 * after the last toast, shows the toast and records the time. A press within 2000 ms finishes.
	 * For example, a press at 10000 ms stores 10000, and a press at 11500 gives 1500, which is not
	 * over 2000, so the screen closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.back_press_more_exit,
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key is always reported as handled, so the default back behaviour never
			// runs. Other keys go to the superclass.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
