/*
 * Screen for adding a payout account of the type passed in the launching intent, for a user whose
 * id and real name are stored in preferences. For a WeChat account it first runs a ShareSDK WeChat
 * authorization on a worker thread. The listener callbacks store the returned user id in wxOpenId
 * and post messages to mHandler, which closes the progress dialog and shows a toast on the main
 * thread. The user then requests an SMS code for an 11-digit phone, and on Add the code is checked
 * through VerificationUtil. Only a verified code leads to addPayAccount posting the account JSON,
 * and the screen finishes when the server answers status "1".
 */
package com.fenvitix.guardenvoy.wxapi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the send-code and add buttons, and as the ShareSDK
 * PlatformActionListener for the WeChat authorization.
 */
public class AddPayAccountActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	private static final String TAG = "AddPayAccountActivity";
	private TextView tv_full_name, tv_account_type_text, tv_send_verification;
	private EditText et_account_phone, et_account_type, et_code;
	private Dialog dialog;
	/**
	 * status is sent with the new account: it defaults to "1", and onCreate sets it to "-1" when
	 * the caller reports existing accounts. wxOpenId stays null until onComplete runs, and the add
	 * button refuses WeChat accounts while it is null or empty.
	 */
	private String type, accountId, fullName, wxOpenId,status = "1";
	private VerificationUtil verificationUtil;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_account);

		View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
		TextView customActionbarTitle = (TextView) customActionbar
				.findViewById(R.id.custom_actionbar_title);
		customActionbarTitle.setText(R.string.my_account);

		ImageView btnBack = (ImageView) customActionbar
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_full_name = (TextView) findViewById(R.id.tv_full_name);
		tv_account_type_text = (TextView) findViewById(R.id.tv_account_type_text);
		et_account_type = (EditText) findViewById(R.id.et_account_type);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_send_verification = (TextView) findViewById(R.id.tv_send_verification);
		tv_send_verification.setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);

		accountId = Util.getPrefKeyValue("userid", null);
		fullName = Util.getPrefKeyValue("ACCOUNT_REALNAME", null);
		// Both the user id and the real name are required, and without either the screen closes at
		// once. Later methods can therefore assume that fullName, verificationUtil and type are
		// set.
		if (null != accountId && null != fullName) {
			tv_full_name.setText(fullName);
			verificationUtil = new VerificationUtil(this);
			if (getIntent().hasExtra("TYPE")
					&& getIntent().hasExtra("PAY_ACCOUNT_NUM")) {
				type = getIntent().getStringExtra("TYPE");
				int payAccountNum=getIntent().getIntExtra("PAY_ACCOUNT_NUM", 0);
				// Example: a PAY_ACCOUNT_NUM of 2 gives status "-1", and 0 gives "1".
				status=payAccountNum>0?"-1":"1";
				// Any type other than TYPE_ALIPAY is handled here as WeChat, which gets its own
				// label and runs the authorization.
				if (type.equals(PayAccount.TYPE_ALIPAY)) {
					tv_account_type_text.setText("支付宝账户名");
				} else {
					tv_account_type_text.setText("微信账号");
					// The dialog is created before the thread starts so that the success, error
					// and cancel cases of the handler can dismiss it. The access case leaves it
					// showing.
					dialog = ProgressDialog.show(this, "加載中...", "正在获取用户信息");
					// wechatLogin runs off the main thread, and its results come back through the
					// listener callbacks and mHandler.
					new Thread() {
						@Override
						public void run() {
							wechatLogin();
						}
					}.start();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private static final int MSG_WX_LOGIN_SUCCESS = 0;
	private static final int MSG_WX_LOGIN_ERROR = 1;
	private static final int MSG_WX_LOGIN_CANCEL = 2;
	private static final int MSG_WX_LOGIN_ACCESS = 3;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. Each listener callback posts here so that dialog and toast calls run
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WX_LOGIN_SUCCESS:
				dialog.dismiss();
				showToast("微信登录成功！");
				break;
			case MSG_WX_LOGIN_ERROR:
				dialog.dismiss();
				showToast("微信登录失败！" + msg.obj);
				break;
			case MSG_WX_LOGIN_CANCEL:
				dialog.dismiss();
				showToast("用户取消微信登录授权");
				break;
			case MSG_WX_LOGIN_ACCESS:
				showToast("用户授权成功");
				break;
			}
		}
	};

	private void wechatLogin() {
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		// This method runs on a worker thread, so the warning toast is posted to the UI thread.
		// Execution then continues to the lines below in either case.
		if (!wechat.isClientValid()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("微信未安装,请先安装微信");
				}
			});
		}
		wechat.setPlatformActionListener(this);
		wechat.SSOSetting(false);
		// showUser(null) requests the current user's profile, and the outcome arrives in
		// onComplete, onError or onCancel.
		wechat.showUser(null);
		// A token already stored in the platform database only produces the authorized toast. The
		// open id itself still comes from onComplete.
		String token = wechat.getDb().getToken();
		if (null != token) {
			Message.obtain(mHandler, MSG_WX_LOGIN_ACCESS).sendToTarget();
		}
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable throwable) {
		HealthDayLog.i(TAG, throwable.getMessage());
		Message.obtain(mHandler, MSG_WX_LOGIN_ERROR, throwable.getMessage())
				.sendToTarget();
	}

	@Override
	public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
		PlatformDb platDb = plat.getDb();
		platDb.exportData();
		wxOpenId = platDb.getUserId();
		HealthDayLog.i(TAG, "wxOpenId: " + wxOpenId);
		Message.obtain(mHandler, MSG_WX_LOGIN_SUCCESS).sendToTarget();
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		Message.obtain(mHandler, MSG_WX_LOGIN_CANCEL).sendToTarget();
	}

	/**
	 * Asks VerificationUtil to send a code to phone for the current type. Only a top-level status
	 * of "1" shows the sent toast; any other status is just logged, and a parse error shows the
	 * parsing toast.
	 */
	private void sendVerification(String phone) {
		HealthDayLog.i(TAG, "sendVerification()");
		verificationUtil.sendVerification(phone, type,
				new VerificationUtil.CallBack() {

					@Override
					public void onSuccess(byte[] responseBody) {
						String res = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + res);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							String status = jsonObject.getString("status");
							
							if ("1".equals(status)) {
								showToast("验证码已发送");
								HealthDayLog.i(TAG,"==sendVerification==== 验证码已发送 status="+ status);
							} else {
								HealthDayLog.i(TAG,"==sendVerification==== 验证码发送失败 status="+ status);
							}
							
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}

				});
	}

	/**
	 * Checks the code for phone. The decision uses the status inside body, which replaces the
	 * top-level status read first, and only "1" there calls addPayAccount with the same phone and
	 * account. Example: {"status":"1","body":{"status":"0"}} shows the wrong-code toast.
	 */
	private void verification(final String phone, String code,
			final String account) {
		HealthDayLog.i(TAG, "sendVerification()");
		verificationUtil.verification(phone, type, code,
				new VerificationUtil.CallBack() {

					@Override
					public void onSuccess(byte[] responseBody) {
						String res = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + res);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							String status = jsonObject.getString("status");
							JSONObject body = jsonObject
									.getJSONObject("body");
							status = body.getString("status");
							
							if ("1".equals(status)) {
								addPayAccount(phone, account);
							} else {
								showToast(R.string.verify_code_error);
							}
							
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}

				});
	}

	/**
	 * Adds a body object to the base JSON from HealthDayApplication and posts it as a UTF-8 JSON
	 * string. A JSON or encoding error is logged, and nothing is sent.
	 */
	private void addPayAccount(String phone, String account) {
		JSONObject jsonParams, body;
		String jsonData;
		try {
			jsonParams = HealthDayApplication
					.getMallBaseJson(12345);
			body = new JSONObject();
			body.put("pay_account", account);
			body.put("pay_account_type", type);
			body.put("pay_account_fullname", fullName);
			body.put("pay_account_phone", phone);
			// Alipay accounts (type "1") send an empty remark, and all other types send the WeChat
			// open id.
			body.put("remark", type.equals("1")?"":wxOpenId);
			body.put("status", status);
			jsonParams.put("body", body);
			jsonData = jsonParams.toString();
			HealthDayLog.i(TAG, "=addPayAccount jsonData=>" + jsonData);
		} catch (JSONException je1) {
			HealthDayLog.e(TAG, je1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/addpayaccont.php",
				se, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
						String res = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + res);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							String status = jsonObject.getString("status");
							// Status "1" closes the screen, and "0" keeps it open with a failure
							// toast. Any other status shows nothing.
							if ("1".equals(status)) {
								showToast("添加成功");
								finish();
							} else if ("0".equals(status)) {
								showToast("添加失败");
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] headers,
							byte[] responseBody, Throwable e) {
						// A network failure leaves the screen open, so the user can tap Add again.
						HealthDayLog.i(TAG, "==onFailure====" + e.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The phone field is read once, before the switch, and is used by both buttons.
		String phone = et_account_phone.getText().toString();
		switch (v.getId()) {
		case R.id.tv_send_verification:// 发送验证码
			// Only the length is checked: exactly 11 characters of any kind pass.
			if (null != phone && phone.length() == 11) {
				sendVerification(phone);
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		case R.id.tv_add:// 添加账号
			// The checks run in order (WeChat open id, code, account), and the first one that
			// fails shows its toast and returns. The phone is not rechecked here, so whatever is
			// in the field goes to verification.
			if (type.equals(PayAccount.TYPE_WXPAY)
					&& (null == wxOpenId || wxOpenId.length() == 0)) {
				showToast("微信登录失败，请重新进入该页面");
				return;
			}
			String code = et_code.getText().toString();
			if (null == code || code.length() == 0) {
				showToast(R.string.input_verifycode_txt);
				return;
			}
			String account = et_account_type.getText().toString();
			if (null == account || account.length() == 0) {
				showToast(type.equals(PayAccount.TYPE_ALIPAY)?"请输入支付宝账号名":"请输入微信账号");
				return;
			}
			verification(phone, code, account);
			break;
		default:
			break;
		}
	}
}
