/*
 * Resets a forgotten password with a phone verification code, then logs in with the new password
 * and routes the user onward. The confirm button checks the inputs and calls doResetPswCode. A
 * successful reset chains into doLogin, then doCheckStatus, and then either the bind screen or
 * doGetMembers followed by the home screen. The code button calls doGetVerifyCode, which on
 * success starts a 60-second countdown. The countdown runs on a static Handler that shares the
 * static count, format string and button reference with the activity, and onDestroy clears them.
 */
package com.fenvitix.guardenvoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.EnvoyHomeActivity;
import com.fenvitix.guardenvoy.FirstTimeBind;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.util.MD5Util;
import com.fenvitix.guardenvoy.util.NoDoubleClickUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟新旧密码的界面
 * 
 */
public class ForgotPwdActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/**
	 * What the countdown Handler handles; COUNT_SEC is the countdown length in seconds that count
	 * is reset to.
	 */
	private static final int MSG_UPDATE_COUNT = 0;
	private static final int COUNT_SEC = 60;
	/**
	 * Format string for the countdown label. It is loaded in initView because the static Handler
	 * has no Context to read resources.
	 */
	private static String reSendCountDown;
	/**
	 * Static, so the Handler and every instance of this screen share one countdown value.
	 */
	private static int count = COUNT_SEC;
	EditText phoneEdit, pswEdit, pswConfirmEdit, verifyCodeEdit;
	/**
	 * Static so the static Handler can update it. It is set in initView and nulled in onDestroy.
	 */
	private static Button verifyCodeRetrieveBtn;
	Button sureBtn;

	/**
	 * Each tick lowers count by one, shows it and re-posts itself a second later while count is
	 * above zero. Traced from 60: the first tick shows 59, the sixtieth shows 0, and the
	 * sixty-first re-enables the button with the get_again text, about 61 seconds after the code
	 * was sent.
	 */
	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_COUNT:
				if (count > 0) {
					count--;
					// reSendCountDown must accept a single int argument, or String.format throws
					// here on the main thread.
					verifyCodeRetrieveBtn.setText(String.format(reSendCountDown,
							count));
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
					verifyCodeRetrieveBtn.setEnabled(false);
				} else {
					verifyCodeRetrieveBtn.setEnabled(true);
					verifyCodeRetrieveBtn.setText(R.string.get_again);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
	}

	@Override
	protected void initView() {
		View viewTitle = initActionbar(R.layout.custom_actionbar_layout);
		TextView txtTitle = (TextView) viewTitle.findViewById(R.id.custom_actionbar_title);
		txtTitle.setText(R.string.phone_input_title);
		ImageView btnBack = (ImageView) viewTitle.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read here, before any countdown can start, so the Handler always finds a format string.
		reSendCountDown = getString(R.string.resend_countdown_txt);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		pswEdit = (EditText) findViewById(R.id.psw_edit);
		pswConfirmEdit = (EditText) findViewById(R.id.psw_confirm_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verifycode_et);
		verifyCodeRetrieveBtn = (Button) findViewById(R.id.verifycode_retrieve_btn);
		sureBtn = (Button) findViewById(R.id.sure_btn);
	}

	@Override
	protected void initData() {
		// The initial label is a literal, not a string resource, so it does not follow the device
		// language.
		verifyCodeRetrieveBtn.setText("获取验证码"); 
	}

	@Override
	protected void initListener() {
		super.initListener();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped, so one tap starts one reset request.
				if (!NoDoubleClickUtils.isDoubleClick()) {

					String phone = phoneEdit.getText().toString();
					String psw = pswEdit.getText().toString();
					String confirmPsw = pswConfirmEdit.getText().toString();
					String verifyCode = verifyCodeEdit.getText().toString();
					// The only phone check is length: "123456" is rejected and "1234567" passes.
					if (phone.length() <= 6) {
						showToast(getString(R.string.correct_phone_number));
						return;
					}
					// Six characters is the minimum, so "abcdef" passes.
					if (psw.length() < 6) {
						showToast(getString(R.string.password_must_greater_than_six));
						return;
					}
					// The confirmation must match exactly, case and spaces included.
					if (!psw.equals(confirmPsw)) {
						showToast(getString(R.string.input_pwd_not_same));
						return;
					}
					// A code shorter than 4 characters is rejected before any request is sent.
					if (verifyCode.length() < 4) {
						showToast(getString(R.string.input_verifycode_txt));
						return;
					}
					// The plain password is passed on and hashed inside the request builders.
					// doLogin needs it again after the reset succeeds.
					doResetPswCode(phone, psw, verifyCode);
				}
			} 
		});
		verifyCodeRetrieveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NoDoubleClickUtils.isDoubleClick()) {
					 
					String phone = phoneEdit.getText().toString();
					// The same length rule as the reset form, so a code is never requested for a
					// number the reset would refuse.
					if (phone.length() <= 6) {
						showToast(getString(R.string.correct_phone_number));
						return;
					}
					doGetVerifyCode(phone);
				}
			}
		});

	}

	/**
	 * 跳到第一次绑定登录的界面
	 */
	private void gotoBind() {
		// Opens the bind screen on top of this one, unlike onCheckStatus, which clears the task.
		Intent intent = new Intent();
		intent.setClass(ForgotPwdActivity.this, FirstTimeBind.class);
		startActivity(intent);
	}

	public String buildPhoneJson(String phone) {
		// Returns null if building the JSON throws.
		String jsonData = null;
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("username", phone);
			requestJson.put("type", "phone");
			jsonData = requestJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Logs in with request code 12, type 3, the MD5 of the password and the app id, posted to the
	 * login proxy. Status 0 saves the session and server details, then calls doCheckStatus. A
	 * non-zero status shows its toast. A parse error or network failure clears the stored account.
	 */
	protected void doLogin(final String phone, final String psw) {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(12);
			JSONObject body = new JSONObject();
			body.put("username", phone);
			body.put("type", 3);
			body.put("pwd", MD5Util.string2MD5(psw));
			body.put("appid", Util.getAppId());
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doLogin");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// Every outcome of the request dismisses this dialog.
		showProgressDialog();
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String jsonString = new String(responseBody);
							HealthDayLog.i(TAG, "doLogin onSuccess");
							JSONObject resultObject = new JSONObject(jsonString);
							// A missing status or body field throws into the catch below, which
							// treats the reply as unparseable.
							int status = resultObject.getInt("status");
							if (status == 0) {
								JSONObject resultBodyJsonObject = resultObject
										.getJSONObject("body");
								String token = resultBodyJsonObject
										.getString("token");
								// The token and uid go both to preferences and to the
								// HealthDayApplication statics, so the live session and later
								// launches see the same values.
								Util.setPrefKeyValue("use_token", token);
								HealthDayApplication.token = token;
								int uid = resultBodyJsonObject.getInt("uid");
								Util.setPrefKeyValue("use_uid", uid);
								HealthDayApplication.uid = uid;
								String ip = resultBodyJsonObject
										.getString("serverip");
								Util.setPrefKeyValue("use_ip", ip);
								int port = resultBodyJsonObject
										.getInt("serverport");
								Util.setPrefKeyValue("use_port", port);
								Util.URI_APP_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+":8089/cgi-bin/appproxy.cgi";
								Util.URI_FILE_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+"/cgi-bin/putfile.cgi";
								// The account is recorded as a phone login only after every field
								// above has parsed.
								updateAccountInfo(phone, "phone");
								doCheckStatus();
							} else {
								showStatusToast(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
							// Writing nulls to userid and providerType clears the stored account.
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}

				});
	}

	/**
	 * 检测是否有绑定关系
	 */
	private void doCheckStatus() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(134);
			jsonObject.put("body", "");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doCheckStatus jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String jsonString = new String(responseBody);
							JSONObject resultObject = new JSONObject(jsonString);
							HealthDayLog.i(TAG, "doCheckStatus=success="
									+ jsonString);
							int status = resultObject.getInt("status");
							if (status == 0) {
								JSONObject resultBodyJsonObject = resultObject
										.getJSONObject("body");
								int nStatus = resultBodyJsonObject
										.getInt("status");
								Util.setPrefKeyValue("userStatus", nStatus);
								if (nStatus != 1) {
									onCheckStatus(nStatus);
								} else {
									doGetMembers();
								}
							} else {
								// A non-zero outer status only shows a toast and leaves the user
								// on this screen.
								showStatusToast(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}
				});
	}

	/**
	 * Clears the task so the bind screen becomes its only activity and Back cannot return to the
	 * reset form.
	 */
	private void onCheckStatus(int status) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("WHERE_GO", "");
		intent.setClass(ForgotPwdActivity.this, FirstTimeBind.class);
		startActivity(intent);
	}

	/**
	 * 获取账户关联的成员列表
	 */
	private void doGetMembers() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(51);
			jsonObject.put("body", "");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doGetMembers jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		showProgressDialog();
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String jsonString = new String(responseBody);
							JSONObject resultObject = new JSONObject(jsonString);
							HealthDayLog.i(TAG, "doGetMembers=success="
									+ jsonString);
							int status = resultObject.getInt("status");
							if (status == 0) {
								JSONObject resultBodyJsonObject = resultObject
										.getJSONObject("body");
								// An absent or JSON-null list is skipped without error, and the
								// home screen still opens.
								if (resultBodyJsonObject.has("list")
										&& !resultBodyJsonObject.isNull("list")) {
									JSONArray listArray = resultBodyJsonObject
											.getJSONArray("list");
									handleMemberList(listArray, false);
								}
							}
							startMainUI();
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}

				});
	}

	/**
	 * Converts the JSON array into MemberBean objects with fastjson and adds each one to the
	 * HealthControl singleton. A null or empty array adds nothing.
	 */
	public void handleMemberList(JSONArray listArray, boolean isRefresh) {
		if (listArray != null && listArray.length() > 0) {
			List<MemberBean> members = JSON.parseObject(listArray.toString(),
					new TypeReference<List<MemberBean>>() {
					});
			// Reading index 0 is safe only because the length check above guarantees at least one
			// element.
			HealthDayLog.i(TAG, members.get(0).toString());
			for (int i = 0; i < members.size(); i++) {
				HealthControl.getInstance().addMember(members.get(i));
			}
		}
	}

	public void startMainUI() {
		// Starts the home screen with LOGIN set to true. The clear-task flags make the home screen
		// the only activity in the task.
		Intent intent = new Intent();
		intent.putExtra("LOGIN", true);
		intent.setClass(ForgotPwdActivity.this, EnvoyHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// *******************************重设密码的验证码***********************************
	/**
	 * 用验证码重设密码，成功后自动登录
	 */
	private void doResetPswCode(final String phone, final String psw, final String encrypt) {
		// Sends request 15 to the login proxy with type 3, the MD5 of the new password and the
		// entered code. Status 0 calls doLogin with the same phone and plain password, so a
		// successful reset signs the user in without another form.
		String jsonData;
		try {

			JSONObject jsonObject = HealthDayApplication.getBaseJson(15);
			JSONObject body = new JSONObject();
			body.put("username", phone);
			body.put("type", 3);
			body.put("newpwd", MD5Util.string2MD5(psw));
			body.put("verifycode", encrypt);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doResetPswCode");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String jsonString = new String(responseBody);
							HealthDayLog.i(TAG, "doResetPswCode onSuccess=" + jsonString);
							JSONObject resultObject = new JSONObject(jsonString);
							int status = resultObject.getInt("status");
							if (status == 0) { // 重置密码成功
								doLogin(phone, psw);
							} else {
								showStatusToast(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}

				});
	}

	// ***********************************修改密码的结束***********************************

	private void doGetVerifyCode(String phone) {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(10);
			JSONObject body = new JSONObject();
			body.put("phone", phone);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doGetVerifyCode jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		showProgressDialog();
		// The button is disabled before sending. Every failure path below re-enables it, and
		// success keeps it disabled for the countdown.
		verifyCodeRetrieveBtn.setEnabled(false);
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						// onDestroy nulls the button, so a reply that arrives after the screen has
						// closed only dismisses the dialog.
						if (verifyCodeRetrieveBtn == null) {
							return;
						}
						try {
							String jsonString = new String(responseBody);
							JSONObject resultObject = new JSONObject(jsonString);
							int status = resultObject.getInt("status");
							if (status == 0) {
								// 发送验证码成功
								showToast(R.string.send_verifycode_already);
								successSendVerifyCode();
							} else {
								verifyCodeRetrieveBtn.setEnabled(true);
								showStatusToast(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							verifyCodeRetrieveBtn.setEnabled(true);
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						if (verifyCodeRetrieveBtn != null) {
							verifyCodeRetrieveBtn.setEnabled(true);
						}
						dismissDialog();
					}
				});
	}

	/**
	 * Restarts the countdown at 60 and shows "60". Pending ticks are removed first, so two chains
	 * cannot both decrement count and run the countdown at double speed.
	 */
	private void successSendVerifyCode() {
		verifyCodeRetrieveBtn.setEnabled(false);
		count = COUNT_SEC;
		verifyCodeRetrieveBtn.setText(count + "");
		mHandler.removeMessages(MSG_UPDATE_COUNT);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
	}

	@Override
	protected void onDestroy() {
		// The context check means only the instance that owns the static button clears it.
		// Destroying an older instance therefore cannot stop a newer screen's countdown.
		if (verifyCodeRetrieveBtn != null && verifyCodeRetrieveBtn.getContext() == this) {
			mHandler.removeMessages(MSG_UPDATE_COUNT);
			verifyCodeRetrieveBtn = null;
		}
		super.onDestroy();
	}

	/**
	 * Both values are written together. Passing nulls for both clears the stored account.
	 */
	private void updateAccountInfo(String accountId, String prodType) {
		Util.setPrefKeyValue("userid", accountId);
		Util.setPrefKeyValue("providerType", prodType);
	}

	@Override
	protected boolean isRegisterEventBus() {
		return true;
	}
}
