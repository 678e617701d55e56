/*
 * Shows a welcome screen with a short countdown, then routes the user onward. mHandler ticks once
 * a second and lowers countSec. When it reaches zero, the stored BOOT_OK flag decides the next
 * step. If it is set, startToMainUI reads the saved account preferences and opens the home,
 * binding or login screen. If it is not set, the declaration panel appears, and its checkbox
 * enables the confirm button. Confirming stores BOOT_OK and goes to login.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.guardenvoy.activity.LoginActivity;
import com.fenvitix.guardenvoy.service.HealthDayService;

public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	LinearLayout mLinearLayout;
	CheckBox mAgreeChk;
	TextView secTipText;
	String secTipFormat;
	Button mSureBtn;
	String accountId = null;
	String accountType = null;

	int accountStatus = 0;
	boolean isBootOk = false;
    /**
     * Seconds left in the countdown; onCreate resets it to 2 and shows it in secTipText.
     */
    public int countSec=2;

	private static final int MSG_UPDATE_SEC = 3;
	/**
	 * Worked trace: countSec starts at 2 and the first tick comes after 1200 ms, giving 1, which
	 * updates the text and queues another tick 1000 ms later; that tick gives 0 and routes the
	 * user, about 2.2 s in all.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_SEC:
				countSec--;
				if (countSec <= 0) {
					if (isBootOk) {

						startToMainUI();

					} else {
						mLinearLayout.setVisibility(View.VISIBLE);
					}
				} else {
					secTipText.setText(String.format(secTipFormat, countSec));
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEC, 1000);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_ui);
		secTipFormat = getString(R.string.second_tip);
		secTipText = (TextView) findViewById(R.id.tip_sec);
		mLinearLayout = (LinearLayout) findViewById(R.id.declaration_ll);
		mAgreeChk = (CheckBox) findViewById(R.id.agree_check);
		mAgreeChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Confirm is enabled only while the agreement box is checked.
						if (isChecked) {
							mSureBtn.setEnabled(true);
						} else {
							mSureBtn.setEnabled(false);
						}
					}
				});

		mSureBtn = (Button) findViewById(R.id.agree_sure_btn);
		mSureBtn.setEnabled(false);
		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check is repeated so confirm has no effect unless the box is ticked.
				if (mAgreeChk.isChecked()) {
					Util.setPrefKeyValue("BOOT_OK", true);
					gotoLogin();
				}
			}
		});
		// BOOT_OK defaults to false, so a first run shows the declaration instead of routing.
		isBootOk = Util.getPrefKeyValue("BOOT_OK", false);
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);
		accountStatus = Util.getPrefKeyValue("userStatus", 0);
        HealthDayLog.i(TAG,
                "==isBootOk==" +isBootOk +
                        "=accountId==" + accountId + "=accountType==" + accountType
                        +"==accountStatus="+accountStatus);
        countSec=2;
        secTipText.setText(String.format(secTipFormat, countSec));
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEC, 1200);
	}

	private void startToMainUI() {


        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
        accountStatus = Util.getPrefKeyValue("userStatus", 0);
		HealthDayService.getInstance();
		int uid=Util.getPrefKeyValue("use_uid", 0);
		String token=Util.getPrefKeyValue("use_token","");
        HealthDayLog.i(TAG,
                "==uid==" + uid + "=accountId==" + accountId + "=accountType=="
                        + accountType+"==accountStatus="+accountStatus);
		// Saved credentials count as usable only when the account id and type are non-empty, uid
		// is positive and the token is non-empty. The token default of "" fails this check, so any
		// gap sends the user to login.
		if (accountId != null && accountId.length() > 0&&
				accountType != null&&accountType.length()>0 &&uid>0 &&token.length()>0) {

			// A userStatus of 1 opens the home screen with NET_SYNC set; any other value opens
			// FirstTimeBind.
			if (Util.getPrefKeyValue("userStatus", 0) == 1) {
				Intent intent = new Intent();
				intent.putExtra("NET_SYNC","true");
				intent.setClass(this, EnvoyHomeActivity.class);
				startActivity(intent);
				finish();
				// finish() does not end this method, so the member update still runs after the
				// home screen starts.
				HealthDayService hds = HealthDayService.getInstance();
				if (hds != null) {
                    HealthDayLog.i(TAG,
                            "==accountStatus1==" +accountStatus+"==="+hds);
                    hds.updateMembers();
				}else{
                    HealthDayLog.i(TAG,
                            "==accountStatus2==" +accountStatus+"==="+hds);
				}
				
			} else {
				Intent intent = new Intent();
				intent.setClass(this, FirstTimeBind.class);
				startActivity(intent);
				finish();
			}
		} else {
			gotoLogin();
		}
	}

	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Dropping the pending tick stops the countdown, so neither routing nor the
            // declaration panel follows; the key then goes to default handling.
            mHandler.removeMessages(MSG_UPDATE_SEC);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
}
