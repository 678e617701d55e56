/*
 * Runs phone sign-up as a chain of JSON POSTs to one proxy endpoint, and every reply is judged by
 * its integer "status" field. Tapping the code button asks the server to text a verification code,
 * and on success a sixty-second countdown runs on that button. Tapping register first checks the
 * entered code. Only status 0 leads to registration, and a successful registration logs in at once
 * with the same phone and password. The countdown lives in static fields shared with a static
 * Handler, and onDestroy detaches the button. A successful login saves token, uid and server
 * address, then opens FirstTimeBind.
 */
package com.fenvitix.guardenvoy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.FirstTimeBind;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.util.MD5Util;
import com.fenvitix.guardenvoy.util.NoDoubleClickUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {
	private final static String TAG="LoginActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	/**
	 * These views are looked up in initView and stay null until it has run.
	 */
	EditText phoneEdit;
	EditText pswEdit;
	EditText verifyCodeEdit;
	/**
	 * Static so the static mHandler can reach it; onDestroy sets it back to null.
	 */
	private static Button verifyCodeRetrieveBtn;
	Button registerBtn;

	/**
	 * Seconds left on the countdown, shared with mHandler; successSendVerifyCode resets it to
	 * COUNT_SEC before each run.
	 */
	private static int count = 60;


	private static final int MSG_UPDATE_COUNT = 0;
	private final static int COUNT_SEC=60;

	/**
	 * Format text that mHandler fills with count; it is loaded in initData because the static
	 * handler holds no Context.
	 */
	private static String reSendCountDown;

	/**
	 * Each MSG_UPDATE_COUNT tick lowers count, shows it and posts the next tick one second later.
	 * Starting from 60, the button reads 59 after one second and 0 after sixty. The tick after
	 * that finds count at 0, re-enables the button and sets the get-again text.
	 */
	private static final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_UPDATE_COUNT:
					if(count > 0){
						count--;
						verifyCodeRetrieveBtn.setText(String.format(reSendCountDown,count));
						mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);//每隔一秒循环执行
						verifyCodeRetrieveBtn.setEnabled(false);
					}else{
						// The chain ends here because no further message is posted.
						verifyCodeRetrieveBtn.setEnabled(true);
						verifyCodeRetrieveBtn.setText(R.string.get_again);
					}
					break;
			}
		}
	};

	@Override
	protected void initView() {
		View customActionBar = super.initActionbar(R.layout.custom_actionbar_layout);
		TextView tvTitle = (TextView)customActionBar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(R.string.phone_input_title);
		ImageView btnBack = (ImageView)customActionBar.findViewById(R.id.custom_actionbar_back);

		phoneEdit=(EditText)findViewById(R.id.phone_edit);
		pswEdit=(EditText)findViewById(R.id.psw_edit);
		verifyCodeEdit= (EditText) findViewById(R.id.verifycode_et);
		verifyCodeRetrieveBtn= (Button) findViewById(R.id.verifycode_retrieve_btn);
		registerBtn=(Button)findViewById(R.id.register_btn);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		reSendCountDown = getResources().getString(R.string.resend_countdown_txt);
		verifyCodeRetrieveBtn.setText("获取验证码");
	}

	@Override
	protected void initListener() {
		super.initListener();

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isDoubleClick reports a repeat tap, the press is ignored and no request
				// goes out.
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}

				final String phone=phoneEdit.getText().toString();
				final String psw=pswEdit.getText().toString();
				final String verifyCode= verifyCodeEdit.getText().toString();

				// The first failing rule shows its toast and nothing is sent. The phone needs at
				// least 7 characters, so "123456" is refused. The password needs at least 6 and
				// the code at least 4.
				if(phone.length()<=6){
					showToast(getString(R.string.correct_phone_number));
				}else if(psw.length()<6){
					showToast(getString(R.string.password_must_greater_than_six));
				}else if(verifyCode.length() < 4){
					showToast(getString(R.string.input_verifycode_txt));
				}else{
					//向服务器发送验证码验证请求
					doCheckVerifyCode(phone, psw, verifyCode);
				}
			}
		});

		verifyCodeRetrieveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}

				final String phone=phoneEdit.getText().toString();
				// Same phone-length rule as the register button, so a code is never requested for
				// a number that register would refuse.
				if(phone.length()<=6){
					showToast(getString(R.string.correct_phone_number));
				}else{
					//获取验证码
					doGetVerifyCode(phone);
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void doRegister(String phone, String psw){
		String jsonData;
		try {
			// The number passed to getBaseJson differs per request: 9 to check the code, 10 to
			// request one, 11 to register and 12 to log in.
			final JSONObject baseJson = HealthDayApplication.getBaseJson(11);
			final JSONObject body = new JSONObject();
			// The body carries the MD5Util digest of the password, not the typed text, plus the
			// app id from Util.
			body.put("username",phone);
			body.put("type",3);
			//密码是加密过的
			body.put("pwd", MD5Util.string2MD5(psw));
			body.put("appid",Util.getAppId());
			baseJson.put("body",body);
			jsonData=baseJson.toString();
			HealthDayLog.i(TAG, "doRegister request built");
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		final StringEntity se;
		try {
			// If building the JSON or the entity fails, the error is only logged and the method
			// returns before any dialog appears.
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		// Both callbacks dismiss this dialog, so every request that is sent ends with it closed.
		showProgressDialog();
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				String result = new String(responseBody);
				HealthDayLog.i(TAG, "doRegister=onSuccess==" + result);
				try {
					final JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					// Status 0 stores the phone as userid with providerType "phone" and goes
					// straight to doLogin. Status 16 shows the already-registered text, and any
					// other code goes to showStatusToast.
					if(status == 0){//注册成功
						updateAccountInfo(phone, "phone");
						doLogin(phone, psw);
					}else if (status == 16) {
						showToast("用户已注册");
					}else{
						showStatusToast(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(getString(R.string.data_parsing_exception));
					// An unreadable reply clears both account preferences to null.
					updateAccountInfo(null, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure also clears the stored account info, the same as a parse
				// error.
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				updateAccountInfo(null, null);
				dismissDialog();
			}
		});

	}
	/**
	 * 登陆
	 *
	 */
	private void doLogin(String phone, String psw) {
		// Builds the same body as registration, with username, type 3, hashed password and app id.
		final String jsonData;
		try {
			final JSONObject baseJson = HealthDayApplication.getBaseJson(12);
			final JSONObject body = new JSONObject();
			body.put("username", phone);
			body.put("type",3);
			//密码是加密过的
			body.put("pwd", MD5Util.string2MD5(psw));
			body.put("appid", Util.getAppId());
			baseJson.put("body", body);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "doLogin request built");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		final StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				try {
					String result = new String(responseBody);
					HealthDayLog.i(TAG, "doLogin response received");
					final JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == 0) {
						// The body must hold token, uid, serverip and serverport. A missing key
						// throws inside the try, and the catch then nulls userid and providerType.
						// Any values written before that key stay in preferences.
						JSONObject body = json.getJSONObject("body");
						String token = body.getString("token");
						Util.setPrefKeyValue("use_token", token);
						HealthDayApplication.token = token;
						int uid = body.getInt("uid");
						Util.setPrefKeyValue("use_uid", uid);
						HealthDayApplication.uid = uid;
						String serverip = body.getString("serverip");
						Util.setPrefKeyValue("use_ip", serverip);
						int serverport = body.getInt("serverport");
						Util.setPrefKeyValue("use_port", serverport);
						// Both server URIs are built from the ip just stored, read back from
						// preferences. The app server gets the fixed port 8089 and the file server
						// gets no port.
						Util.URI_APP_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+":8089/cgi-bin/appproxy.cgi";
						Util.URI_FILE_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+"/cgi-bin/putfile.cgi";

						// Account info is written only after every login field has been parsed and
						// stored.
						updateAccountInfo(phone, "phone");
						goToActivity(FirstTimeBind.class);
					} else {
						showStatusToast(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(getString(R.string.data_parsing_exception));
					updateAccountInfo(null, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				updateAccountInfo(null, null);
				dismissDialog();
			}
		});
	}
	/**
	 * 验证码验证, 验证成功则进行注册
	 */
	private void doCheckVerifyCode(final String phone, final String psw, String verifyCode) {
		// Unlike register and login, this path never touches the account preferences, so a failure
		// here only shows a toast.
		final String jsonData;
		try {
			final JSONObject baseJson = HealthDayApplication.getBaseJson(9);
			final JSONObject body = new JSONObject();
			body.put("phone", phone);
			body.put("verifycode",verifyCode);
			baseJson.put("body",body);
			jsonData=baseJson.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		final StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				try {
					final JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					// Status 0 chains straight into doRegister, which opens its own progress
					// dialog after this one has closed.
					if(status == 0){//验证成功
						//进行注册请求
						doRegister(phone, psw);
					}else{
						showStatusToast(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(getString(R.string.data_parsing_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				dismissDialog();
			}
		});
	}
	/**
	 * 获取验证码, 成功则表示验证码已发送至手机
	 */
	private void doGetVerifyCode(String phone) {
		final String jsonData;
		try {
			final JSONObject baseJson = HealthDayApplication.getBaseJson(10);
			final JSONObject body = new JSONObject();
			body.put("phone", phone);
			baseJson.put("body",body);
			jsonData=baseJson.toString();
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		final StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		showProgressDialog();
		// The button stays disabled while the request is in flight. Each failure path below
		// re-enables it, and on success the countdown keeps it disabled.
		verifyCodeRetrieveBtn.setEnabled(false);
		HttpUtil.post(this, "http://service.example/cgi-bin/loginproxy.cgi", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				// The field is null if onDestroy ran before the reply arrived, so the reply is
				// dropped without touching any views.
				if (verifyCodeRetrieveBtn == null) {
					return;
				}
				try {
					final JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					if (status == 0) {
						//验证码发送成功，开始倒计时
						successSendVerifyCode();
						showToast(R.string.send_verifycode_already);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				// Same null guard as in onSuccess, because the screen may already be destroyed.
				if (verifyCodeRetrieveBtn != null) {
					verifyCodeRetrieveBtn.setEnabled(true);
				}
				dismissDialog();
			}
		});
	}

	private void successSendVerifyCode() {
		//开始倒计时
		verifyCodeRetrieveBtn.setEnabled(false);
		// The button first shows "60" as a plain number, and from the first tick it shows the
		// resend format text.
		count = COUNT_SEC;
		verifyCodeRetrieveBtn.setText(""+ count);
		// Clears any pending tick so that a second successful request restarts the countdown
		// instead of running two chains at double speed.
		mHandler.removeMessages(MSG_UPDATE_COUNT);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cleanup happens only if the static button is still this activity's view. If a newer
		// instance has already replaced it in initView, that instance's countdown keeps running.
		if (verifyCodeRetrieveBtn != null && verifyCodeRetrieveBtn == findViewById(R.id.verifycode_retrieve_btn)) {
			mHandler.removeMessages(MSG_UPDATE_COUNT);
			verifyCodeRetrieveBtn = null;
		}
		super.onDestroy();
	}
	/**
	 * Writes both keys together; callers pass nulls to clear them after a failed request.
	 */
	private void updateAccountInfo(String accountId, String prodType){
		Util.setPrefKeyValue("userid", accountId);
		Util.setPrefKeyValue("providerType", prodType);
	}

	@Override
	protected boolean isRegisterEventBus() {
		return true;
	}

}
