package com.fenvitix.guardenvoy.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenvitix.guardenvoy.BaseFragmentActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;

import java.util.Locale;

/**
 * Alipay checkout of a recharge order: the String extra "ORDERID" (Alipay order id), the float
 * extra "ORDERPRICE" (yuan) and the String extra "NOTIFY_URL" (where Alipay reports the payment to
 * the mall). Shows the subject and price (ExternalFragment); the pay button hands the order to
 * Alipay's PayTask and shows the outcome.
 */
public class PayDemoActivity extends BaseFragmentActivity {
	private static final String TAG = "PayDemoActivity";
	private static final int MSG_PAY_RESULT = 1;
	/** Alipay's resultStatus of a paid order. */
	private static final String RESULT_PAID = "9000";

	private String mOrderId;
	private float mOrderPrice;
	private String mNotifyUrl;
	private String mSubject;
	private ExternalFragment mExternalFragment;
	private Button mPayBtn;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAY_RESULT) {
				String result = (String) msg.obj;
				HealthDayLog.i(TAG, "pay result=" + result);
				String resultStatus = getResultValue(result, "resultStatus");
				if (RESULT_PAID.equals(resultStatus)) {
					showToast(R.string.scr1_pay_paid);
					finish();
				} else {
					showToast(getString(R.string.scr1_pay_not_paid, resultStatus,
							getResultValue(result, "memo")));
					mPayBtn.setEnabled(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.scr1_pay_title);
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setContentView(R.layout.pay_demo_layout);

		mOrderId = getIntent().getStringExtra("ORDERID");
		mOrderPrice = getIntent().getFloatExtra("ORDERPRICE", 0);
		mNotifyUrl = getIntent().getStringExtra("NOTIFY_URL");
		mSubject = getString(R.string.scr1_pay_subject);

		mExternalFragment = new ExternalFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.pay_fragment_container, mExternalFragment).commit();

		mPayBtn = (Button) findViewById(R.id.pay_btn);
		mPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPayBtn.setEnabled(false);
				pay();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's views exist from here on.
		mExternalFragment.updateTextInfo(mSubject, mOrderPrice);
	}

	/** PayTask blocks until the checkout ends, so it runs on its own thread. */
	private void pay() {
		final String orderInfo = "out_trade_no=\"" + mOrderId + "\"&subject=\"" + mSubject
				+ "\"&total_fee=\"" + String.format(Locale.US, "%.2f", mOrderPrice)
				+ "\"&notify_url=\"" + mNotifyUrl + "\"";
		HealthDayLog.i(TAG, "pay orderInfo=" + orderInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				mHandler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
			}
		}).start();
	}

	/** The value of key in Alipay's "key={value};key={value}" answer, "" when absent. */
	private static String getResultValue(String result, String key) {
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith(key + "={") && part.endsWith("}")) {
					return part.substring(key.length() + 2, part.length() - 1);
				}
			}
		}
		return "";
	}
}
