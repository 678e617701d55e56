package com.fenvitix.guardenvoy.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.util.NoDoubleClickUtils;

/**
 * Phone and password login, with links to registration and to the password reset. The login
 * itself (cmd 12, then the envoy status and the member list, then the home screen or the first
 * binding) is ForgotPwdActivity's doLogin.
 */
public class LoginActivity extends ForgotPwdActivity {
	private EditText loginPhoneEdit;
	private EditText loginPswEdit;
	private Button loginBtn;
	private TextView registerTxt;
	private TextView forgotPwdTxt;

	/** ForgotPwdActivity.onCreate sets its reset form; this screen shows the login form instead. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.login_layout);
	}

	@Override
	protected void initView() {
		View viewTitle = initActionbar(R.layout.custom_actionbar_layout);
		TextView txtTitle = (TextView) viewTitle.findViewById(R.id.custom_actionbar_title);
		txtTitle.setText(R.string.scr1_login_title);
		ImageView btnBack = (ImageView) viewTitle.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
		loginPswEdit = (EditText) findViewById(R.id.login_psw_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerTxt = (TextView) findViewById(R.id.login_register_txt);
		forgotPwdTxt = (TextView) findViewById(R.id.login_forgot_pwd_txt);
	}

	/** Nothing to fill; overridden because ForgotPwdActivity's fills views this form lacks. */
	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}
				String phone = loginPhoneEdit.getText().toString();
				String psw = loginPswEdit.getText().toString();
				if (phone.length() <= 6) {
					showToast(getString(R.string.correct_phone_number));
					return;
				}
				if (psw.length() < 6) {
					showToast(getString(R.string.password_must_greater_than_six));
					return;
				}
				doLogin(phone, psw);
			}
		});
		registerTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(RegisterActivity.class);
			}
		});
		forgotPwdTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(ForgotPwdActivity.class);
			}
		});
	}
}
