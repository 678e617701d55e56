/*
 * Shows the user's wallet: the total and withdrawable balance, yesterday's income, and a five-part
 * doughnut chart of income for a chosen month. It also lets the user withdraw to a stored payment
 * account or recharge through Alipay or WeChat. Every data call builds a JSON request from
 * HealthDayApplication.getMallBaseJson, posts it with HttpUtil, and handles the reply in a loopj
 * AsyncHttpResponseHandler that writes fields or views. onResume starts five such requests at
 * once, and their replies fill shared fields, such as the pay accounts and notifyUrl, that the
 * withdraw and recharge buttons check before opening their dialogs. Recharge is a chain: recharge
 * gets an order number, then setupAlipayOrder or setupWxpayOrder turns it into a payment launch.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.fenvitix.guardenvoy.pay.PayDemoActivity;
import com.fenvitix.guardenvoy.wxapi.FundDetailsActivity;
import com.fenvitix.guardenvoy.wxapi.IncomeEntity;
import com.fenvitix.guardenvoy.wxapi.PayAccount;
import com.fenvitix.guardenvoy.wxapi.ShowHtmlActivity;
import com.fenvitix.guardenvoy.wxapi.WalletSettingActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.DoughnutChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAssetsActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MyAssetsActivity";
	/**
	 * Shared month label format for tv_select_date: the year and month, each followed by its
	 * Chinese character. SimpleDateFormat is not thread-safe, and here it is only used from
	 * onCreate and dialog click callbacks.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月",
			Locale.getDefault());
	/**
	 * Pay-type codes passed from the recharge dialog into recharge. Its reply handler compares
	 * payType against the literals 0 and 1, so these values must stay in step with those branches.
	 */
	private static final int TYPE_ALIPAY = 0;
	private static final int TYPE_WXPAY = 1;

	private TextView tv_gross_income_all, tv_to_cash_able;
	private TextView tv_ystd_income, tv_basic_income, tab_basic_income,
			tab_incentive_income, tab_derivative_income,
			tab_recommended_income, tab_other_income, tv_fund_details,
			tv_explain, tv_exchange;
	TextView exchange;
	 String envoy_score_Format;
	 String cost_rmb_Format;
	/* define renderer chart */
	/* 基本收益 奖励收益 衍生收益 推荐奖励 其它奖励 */
	MultipleCategorySeries mMultipleCategorySeries;
	/**
	 * Created once in onCreate and kept. updateMonthAssets swaps the dataset inside its chart
	 * instead of building a new view, so this must stay the doughnut view made by ChartFactory.
	 */
	GraphicalView mGraphicalView;
	DefaultRenderer mDefaultRenderer;

	LinearLayout ll_chart;
	TextView tv_to_cash;

	/**
	 * Kept as fields because the request callbacks in toCash and recharge dismiss them. Each is
	 * replaced by a new dialog every time its show method runs.
	 */
	private Dialog toCashDialog, rechargeDialog;

	/**
	 * alipayAccount and wxpayAccount are filled by getPayAccounts from type codes "1" and "2".
	 * currentPayAccount is the account the withdraw dialog will use; it is set from a server
	 * status of "1" or by tapping a row, and it is not cleared when the lists are reloaded.
	 */
	private PayAccount alipayAccount, wxpayAccount, currentPayAccount;

	private String accountId;
	/**
	 * Set only by a successful getNotify reply. Until then the recharge button refuses to open its
	 * dialog; setupAlipayOrder forwards it to PayDemoActivity as NOTIFY_URL.
	 */
	private String notifyUrl;

	private TextView tv_select_date;
	/**
	 * Holds the committed month for statistics. getIncomeMonth formats it, and
	 * showSelectDateDialog changes it only when OK is pressed.
	 */
	private Calendar calender;
	/**
	 * Pending picker selection, with the month zero-based as both Calendar.MONTH and DatePicker
	 * use it; copied into calender on OK.
	 */
	private int tempYear, tempMonth;

	private int toCashScore;
	/**
	 * Replaced by a fresh IncomeEntity on every non-empty getIncomeMonth reply, so it holds the
	 * last loaded month. Its fields stay unset when the reply has no rows.
	 */
	private IncomeEntity incomeThisMonth;

	RequestHandle checkEnvoyStatusRH = null;

	/**
	 * Wires up the action bar, the clickable views and a placeholder chart. No data is loaded here
	 * because onResume, which follows onCreate, issues all requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_assets_layout);

		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView tv_title = (TextView) view
				.findViewById(R.id.custom_actionbar_title);
		tv_title.setText(R.string.my_assets);

		ImageView btnBack = (ImageView) view
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAssetsActivity.this.finish();
			}
		});

		ImageView custom_actionbar_img_menu = (ImageView) view
				.findViewById(R.id.custom_actionbar_img_menu);
		custom_actionbar_img_menu.setImageResource(R.drawable.wallet_setting);
		custom_actionbar_img_menu.setVisibility(View.VISIBLE);
		custom_actionbar_img_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WalletSettingActivity.class);
				startActivity(intent);
			}
		});

		/* find ystdIncome views */
		tv_ystd_income = (TextView) findViewById(R.id.tv_ystd_income);

		/* find totalIncome views */
		tv_gross_income_all = (TextView) findViewById(R.id.tv_gross_income_all);

		tv_basic_income = (TextView) findViewById(R.id.tv_basic_income);
		tv_to_cash_able = (TextView) findViewById(R.id.tv_to_cash_able);

		tab_basic_income = (TextView) findViewById(R.id.tab_basic_income);
		tab_incentive_income = (TextView) findViewById(R.id.tab_incentive_income);
		tab_derivative_income = (TextView) findViewById(R.id.tab_derivative_income);
		tab_recommended_income = (TextView) findViewById(R.id.tab_recommended_income);
		tab_other_income = (TextView) findViewById(R.id.tab_other_income);

		tv_fund_details = (TextView) findViewById(R.id.tv_fund_details);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);

		ll_chart = (LinearLayout) findViewById(R.id.ll_chart);

		tv_to_cash = (TextView) findViewById(R.id.tv_to_cash);
		tv_select_date = (TextView) findViewById(R.id.tv_select_date);

		envoy_score_Format = getString(R.string.envoy_score);
		cost_rmb_Format = getString(R.string.cost_rmb);

		tv_fund_details.setOnClickListener(this);
		tv_explain.setOnClickListener(this);
		tv_exchange.setOnClickListener(this);
		tv_to_cash.setOnClickListener(this);
		tv_select_date.setOnClickListener(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);

		// calender starts at the current moment, so the first getIncomeMonth call asks for the
		// current month; tempYear and tempMonth mirror it until the picker changes them.
		calender = Calendar.getInstance();
		tempYear = calender.get(Calendar.YEAR);
		tempMonth = calender.get(Calendar.MONTH);
		tv_select_date.setText(SDF.format(new Date()));

		/* Create Chart and add to LinearLayout */
		List<double[]> values = new ArrayList<double[]>();
		// Five equal placeholder values draw five equal slices until the first month reply
		// replaces the dataset.
		values.add(new double[] { 5, 5, 5, 5, 5 });

		List<String[]> titles = new ArrayList<String[]>();
		titles.add(new String[] { "P1", "P2", "P3", "P4", "P5" });

		mMultipleCategorySeries = buildMultipleCategoryDataset(
				"Project budget", titles, values);
		// One color per slice, in the order updateMonthAssets supplies the values: basic,
		// incentive, derivative, recommended, other.
		mDefaultRenderer = buildCategoryRenderer(new int[] { Color.rgb(243, 154,
				0), Color.rgb(252, 203, 0), Color.rgb(255, 227, 0),
				Color.rgb(0, 177, 236), Color.rgb(118, 204, 243) });
		mDefaultRenderer.setApplyBackgroundColor(true);
		mDefaultRenderer.setBackgroundColor(Color.WHITE);
		mDefaultRenderer.setZoomEnabled(false);
		mDefaultRenderer.setShowLabels(false);
		mDefaultRenderer.setPanEnabled(false);
		mDefaultRenderer.setShowLegend(false);
		// The renderer holds five series renderers, matching the five values per category. Zoom,
		// pan, labels and legend are off, so the chart is a static picture.
		mGraphicalView = ChartFactory.getDoughnutChartView(this,
				mMultipleCategorySeries, mDefaultRenderer);
		ll_chart.addView(mGraphicalView);

		accountId = Util.getPrefKeyValue("userid", null);
	}

	/**
	 * Routes clicks from the five views registered in onCreate plus tv_recharge. The return in the
	 * recharge branch leaves the method just as break would.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fund_details:
			Intent intent1 = new Intent(this, FundDetailsActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_explain:
			Intent intent2 = new Intent(this, ShowHtmlActivity.class);
			intent2.putExtra("URL", "http://203.0.113.10/appx/wallet_FAQ.html");
			intent2.putExtra("TITLE", "常见问题");
			startActivity(intent2);
			break;
		case R.id.tv_exchange:
			Intent intent3 = new Intent(this, ShowHtmlActivity.class);
			intent3.putExtra("URL", "http://mall.example/p-49.html");
			intent3.putExtra("TITLE", "商城");
			
			startActivity(intent3);
			break;
		case R.id.tv_to_cash:
			// The account fields are reset to null at the start of each getPayAccounts call, so
			// tapping while that request is still in flight shows this toast even if accounts
			// exist.
			if (alipayAccount == null && wxpayAccount == null) {
				showToast("暂无支付账户，请添加后操作");
			} else {
				showToCashDialog();
			}
			break;
		case R.id.tv_select_date:
			showSelectDateDialog();
			break;
		case R.id.tv_recharge:
			// notifyUrl comes from getNotify. Without it the Alipay launch would pass a null
			// notify URL, so the dialog never opens before that reply has arrived.
			if (this.notifyUrl == null || this.notifyUrl.length() == 0) {
				HealthDayLog.i(TAG, "notifyUrl == null || notifyUrl.length() == 0");
				showToast("页面错误，请重新进入");
				return;
			}
			showRechargeDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a year-and-month picker in an AlertDialog. The choice is held in tempYear and
	 * tempMonth while the dialog is open, and is written to calender, followed by a reload of the
	 * month statistics, only when OK is pressed.
	 */
	private void showSelectDateDialog() {
		DatePicker datePicker;
		datePicker = new DatePicker(MyAssetsActivity.this);
		// hide the day column, only year and month are picked
		View dayView = datePicker.findViewById(Resources.getSystem()
				.getIdentifier("day", "id", "android"));
		// The day spinner is looked up through the framework's internal id name "day"; when no
		// such view is found, the null check skips hiding and the day column stays visible.
		if (dayView != null) {
			dayView.setVisibility(View.GONE);
		}
		// Resetting from calender discards a previously cancelled selection, so the picker reopens
		// on the last committed month.
		tempYear = calender.get(Calendar.YEAR);
		tempMonth = calender.get(Calendar.MONTH);
		datePicker.setCalendarViewShown(false);
		// Day is fixed at 1 since only year and month matter. The listener records every spinner
		// change, and Cancel ignores these values.
		datePicker.init(calender.get(Calendar.YEAR),
				calender.get(Calendar.MONTH), 1, new OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						tempYear = year;
						tempMonth = monthOfYear;
					}
				});
		new AlertDialog.Builder(MyAssetsActivity.this).setTitle("请选择月份").setView(datePicker)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						// Setting day 1 keeps the month as picked whatever day calender held. For
						// example, picking a 30-day month while calender sits on the 31st would
						// otherwise roll into the next month.
						calender.set(tempYear, tempMonth, 1);
						tv_select_date.setText(SDF.format(calender
								.getTimeInMillis()));	
						// getIncomeMonth reads calender at call time, so it must run after the set
						// above.
						getIncomeMonth();

						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Adds one SimpleSeriesRenderer per color, in array order. achartengine pairs them with each
	 * category's values by index, so five colors cover the five income slices.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Adds one category per entry of values, paired with the titles entry at the same index.
	 * titles must have at least as many entries as values, or get throws
	 * IndexOutOfBoundsException.
	 */
	protected MultipleCategorySeries buildMultipleCategoryDataset(String title,
			List<String[]> titles, List<double[]> values) {
		MultipleCategorySeries series = new MultipleCategorySeries(title);
		int k = 0;
		for (double[] value : values) {
			// Category names are 2007 plus the index as text; for example, the single category
			// used in this class is named "2007". They are not displayed because labels and legend
			// are turned off.
			series.add(2007 + k + "", titles.get(k), value);
			k++;
		}
		return series;
	}

	/**
	 * Builds the withdraw dialog: a row for each loaded account, a tick showing the selected one,
	 * and an amount field. The confirm button passes the amount and the selected account to
	 * toCash.
	 */
	private void showToCashDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_to_cash_type,
				null);

		final View rl_alipay = view.findViewById(R.id.rl_alipay);
		final TextView tv_alipay_account = (TextView) view
				.findViewById(R.id.tv_alipay_account);
		final TextView tv_alipay_phone = (TextView) view
				.findViewById(R.id.tv_alipay_phone);
		final View iv_ali_check = view.findViewById(R.id.iv_ali_check);

		final View rl_wxpay = view.findViewById(R.id.rl_wxpay);
		final TextView tv_wxpay_account = (TextView) view
				.findViewById(R.id.tv_wxpay_account);
		final TextView tv_wxpay_phone = (TextView) view
				.findViewById(R.id.tv_wxpay_phone);
		final View iv_wx_check = view.findViewById(R.id.iv_wx_check);

		// A row is only shown and clickable when its account was loaded. Each row's listener turns
		// its own tick on and the other off, and makes its account current.
		if (alipayAccount != null) {
			rl_alipay.setVisibility(View.VISIBLE);
			tv_alipay_account.setText(alipayAccount.pay_account);
			tv_alipay_phone.setText(alipayAccount.pay_account_phone);
			rl_alipay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_wx_check.setVisibility(View.GONE);
					iv_ali_check.setVisibility(View.VISIBLE);
					currentPayAccount = alipayAccount;
				}
			});
		}

		if (wxpayAccount != null) {
			rl_wxpay.setVisibility(View.VISIBLE);
			tv_wxpay_account.setText(wxpayAccount.pay_account);
			tv_wxpay_phone.setText(wxpayAccount.pay_account_phone);
			rl_wxpay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_wx_check.setVisibility(View.VISIBLE);
					iv_ali_check.setVisibility(View.GONE);
					currentPayAccount = wxpayAccount;
				}
			});
		}

		final EditText et_money = (EditText) view.findViewById(R.id.et_money);
		// allow at most two decimal places
		et_money.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Typing a decimal point into an empty field is turned into "0.", so the amount
				// never starts with a bare point.
				if (source.equals("."))
					if (dest.toString().length() == 0)
						return "0.";
				// Once the text holds a point followed by two digits, any insertion is rejected by
				// returning an empty replacement. For example, in "12.34" the substring from the
				// point is ".34", of length 3. Deletions still work, since their source is already
				// empty.
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					String result = dest.toString().substring(index);
					if (result.length() == 3)
						return "";
				}
				return null;
			}
		} });

		TextView tv_btn = (TextView) view.findViewById(R.id.tv_btn);
		tv_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selected account the button does nothing. Selection comes from the
				// server's status "1" account or from a row tap.
				if (currentPayAccount == null) {
					return;
				}
				// The text is passed on as it stands, so an empty amount still reaches toCash and
				// the server.
				String money = et_money.getText().toString();
				toCash(money, currentPayAccount.pay_account,
						currentPayAccount.pay_account_type);
			}
		});

		// Pre-ticks the current account by its type code: "1" for the Alipay row and "2" for the
		// WeChat row. When currentPayAccount is null, neither tick is changed here.
		if (currentPayAccount != null && "1".equals(currentPayAccount.pay_account_type)) {
			iv_ali_check.setVisibility(View.VISIBLE);
			iv_wx_check.setVisibility(View.GONE);
		} else if (currentPayAccount != null && "2".equals(currentPayAccount.pay_account_type)) {
			iv_ali_check.setVisibility(View.GONE);
			iv_wx_check.setVisibility(View.VISIBLE);
		}

		// Stored in toCashDialog so the toCash callbacks can dismiss it. Outside touches do not
		// close it, though the back key still cancels it.
		toCashDialog = new AlertDialog.Builder(MyAssetsActivity.this)
				.setTitle(R.string.to_cash_type).setView(view).create();
		toCashDialog.setCanceledOnTouchOutside(false);
		toCashDialog.show();
	}

	/**
	 * Loads the user's payment accounts, sending the bare base JSON as the request. The reply
	 * fills alipayAccount, wxpayAccount and possibly currentPayAccount, which the withdraw button
	 * and dialog read.
	 */
	private void getPayAccounts() {
		HealthDayLog.i(TAG, "sendVerification()");
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;

			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=getPayAccounts jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// Cleared before posting, so a reply that lists fewer accounts, or a failed request,
		// leaves no stale account behind. currentPayAccount is not cleared here.
		alipayAccount = null;
		wxpayAccount = null;
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/getpayaccont.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "=getPayAccounts=onSuccess===="
								+ response);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							String status = body.getString("status");
							// status sits inside body here. "1" means a list follows and "0" means
							// no accounts; any other value leaves both fields null as reset above.
							if ("1".equals(status)) {
								JSONArray list = body.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject obj = list.getJSONObject(i);
									PayAccount account = new PayAccount();
									account.pay_account = obj
											.getString("pay_account");
									account.pay_account_type = obj
											.getString("pay_account_type");
									account.pay_account_fullname = obj
											.getString("pay_account_fullname");
									account.pay_account_phone = obj
											.getString("pay_account_phone");
									account.remark = obj.getString("remark");
									account.status = obj.getString("status");
									// Type "1" fills the Alipay slot and "2" the WeChat slot, and
									// other types are ignored. If the list repeats a type, the
									// later entry wins; if both accounts have status "1", the
									// later one in the list becomes current.
									if ("1".equals(account.pay_account_type)) {
										alipayAccount = account;
										if ("1".equals(alipayAccount.status)) {
											currentPayAccount = alipayAccount;
										}
									} else if ("2"
											.equals(account.pay_account_type)) {
										wxpayAccount = account;
										if ("1".equals(wxpayAccount.status)) {
											currentPayAccount = wxpayAccount;
										}
									}
								}
							} else if ("0".equals(status)) {
								alipayAccount = null;
								wxpayAccount = null;
							}
						} catch (Exception e1) {
							// Any missing key, even remark or status on a single entry, aborts the
							// loop here. Accounts assigned before the bad entry are kept.
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Posts a withdraw request with the amount, account and type code in body, and closes the
	 * withdraw dialog when the request finishes either way.
	 */
	private void toCash(final String money, String account, String type) {
		HealthDayLog.i(TAG, "toCash()");
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;
			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			// money is forwarded as the raw text from the field, limited only by the two-decimal
			// input filter.
			body.put("money", money);
			body.put("pay_account", account);
			body.put("pay_account_type", type);

			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=toCash jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/drawing.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed first, so the dialog closes even if parsing below fails.
						// toCashDialog is set because toCash is only reached from that dialog's
						// button.
						toCashDialog.dismiss();
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + response);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							String status = body.getString("status");
							// status "1" shows the success text and "0" shows the server's msg;
							// any other value shows nothing.
							if ("1".equals(status)) {
								showToast(getString(R.string.to_cash_success));
							} else if ("0".equals(status)) {
								showToast(body.getString("msg"));
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						toCashDialog.dismiss();
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Builds the recharge dialog with an amount field and two buttons. Each button sends the
	 * current text with its pay-type code to recharge, and rechargeDialog is kept so recharge's
	 * callbacks can close it.
	 */
	private void showRechargeDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_recharge, null);

		final EditText et_money = (EditText) view.findViewById(R.id.et_money);
		// allow at most two decimal places
		et_money.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.equals("."))
					if (dest.toString().length() == 0)
						return "0.";
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					String result = dest.toString().substring(index);
					if (result.length() == 3)
						return "";
				}
				return null;
			}
		} });

		view.findViewById(R.id.tv_alipay).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recharge(et_money.getText().toString(), TYPE_ALIPAY);
					}
				});

		view.findViewById(R.id.tv_wxpay).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recharge(et_money.getText().toString(), TYPE_WXPAY);
					}
				});

		rechargeDialog = new AlertDialog.Builder(MyAssetsActivity.this)
				.setTitle("充值").setView(view).create();
		rechargeDialog.setCanceledOnTouchOutside(false);
		rechargeDialog.show();
	}

	/**
	 * First step of a recharge: asks the server for an order number for the amount, then hands
	 * that number to setupAlipayOrder or setupWxpayOrder according to payType.
	 */
	private void recharge(String moneyf_str, final int payType) {
		// Parsed before any request is built, so an empty or non-numeric amount throws
		// NumberFormatException here and no request is sent.
		final float money = Float.valueOf(moneyf_str);
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;
			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			// The server gets the text as typed, e.g. "10.5". The float copy is only kept for the
			// ORDERPRICE extra on the Alipay path.
			body.put("money", moneyf_str);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=recharge jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/recharge.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Closing first means the dialog is gone before the payment step starts or
						// any error toast appears.
						rechargeDialog.dismiss();
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + response);
						try {

							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							String order_sn = body.getString("order_sn");
							HealthDayLog.i(TAG, "===order_sn===" + order_sn);
							// 0 and 1 are TYPE_ALIPAY and TYPE_WXPAY. No status is checked, so a
							// reply without order_sn goes to the catch and shows the parsing
							// toast.
							if (payType == 0) {
								setupAlipayOrder(order_sn, money);
							} else if (payType == 1) {
								setupWxpayOrder(order_sn);
							}

						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						rechargeDialog.dismiss();
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Second step for Alipay: exchanges the order number for an Alipay order id, then starts
	 * PayDemoActivity with that id, the amount and notifyUrl.
	 */
	private void setupAlipayOrder(String orderId, final float moneyf) {
		HealthDayLog.i(TAG, "setupAlipayOrder()");
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;
			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("order_sn", orderId);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=setupAlipayOrder jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/alipayorder.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + response);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							// Unlike getPayAccounts and toCash, this reply carries status at the
							// top level, next to body. "0" is only logged, so the user sees
							// nothing.
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								String alipay_orderid = body
										.getString("alipay_orderid");
								HealthDayLog
										.i(TAG, "===alipay_orderid==="
												+ alipay_orderid);
								Intent intent = new Intent();
								intent.setClass(mContext, PayDemoActivity.class);
								intent.putExtra("ORDERID", alipay_orderid);
								// ORDERPRICE is a float extra, so the receiving activity must read
								// it as a float.
								intent.putExtra("ORDERPRICE", moneyf);
								intent.putExtra("NOTIFY_URL", MyAssetsActivity.this.notifyUrl);
								startActivity(intent);
							} else if ("0".equals(status)) {
								HealthDayLog.i(TAG, "订单不存在");
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast(R.string.data_parsing_exception);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Second step for WeChat: exchanges the order number for the signed payment fields and passes
	 * them to gotoWxPay.
	 */
	private void setupWxpayOrder(String orderId) {
		HealthDayLog.i(TAG, "setupWxpayOrder()");
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;
			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("order_sn", orderId);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=setupWxpayOrder jsonData==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/wxpayorderev.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						HealthDayLog.i(TAG, "==onSuccess====" + response);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject body = jsonObject.getJSONObject("body");
							// Here status is read from body, and "0" is only logged, without
							// telling the user.
							String status = body.getString("status");
							if ("1".equals(status)) {
								// The value read from partnerid is held in alipay_orderid and
								// passed as gotoWxPay's first argument, where it becomes
								// req.partnerId.
								String alipay_orderid = body
										.getString("partnerid");
								String prepayid = body.getString("prepayid");
								String noncestr = body.getString("noncestr");
								String timestamp = body.getString("timestamp");
								String sign = body.getString("sign");
								HealthDayLog.i(TAG, "=alipay_orderid="
										+ alipay_orderid + ",=prepayid="
										+ prepayid + ",=noncestr=" + noncestr
										+ ",=timestamp=" + timestamp
										+ "=sign=" + sign);
								gotoWxPay(alipay_orderid, prepayid, noncestr,
										timestamp, sign);
							} else if ("0".equals(status)) {
								HealthDayLog.i(TAG, "订单不存在");
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, "========e1===" + e1.toString());
							showToast("网络出错，请重试！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Launches WeChat payment through the opensdk. It registers the app id and, if WeChat is
	 * installed, sends a PayReq built from the server's fields plus fixed app id and package
	 * values.
	 */
	private void gotoWxPay(String partnerid, String prepayid, String noncestr,
			String timestamp, String sign) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Without WeChat installed only a toast is shown, and the order already created on the
		// server is left as it is.
		if (!msgApi.isWXAppInstalled()) {
			showToast("微信未安装！");
		} else {
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			// prepayId, nonceStr, timeStamp and sign are copied untouched from the server reply,
			// while packageValue is always the fixed "Sign=WXPay".
			req.packageValue = "Sign=WXPay";
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.sign = sign;
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
			msgApi.sendReq(req);
		}
	}

	/* 账户资产 */
	public void getAssetsAll() {
		// Loads account totals. Only gross_money and user_money are displayed, in
		// tv_gross_income_all and tv_to_cash_able.
		HealthDayLog.i(TAG, "getAssetsAll()");
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject;
			jsonObject = HealthDayApplication.getMallBaseJson(12345);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=getAssetsAll jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/usermoney.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty body is skipped silently, leaving the previous values on
						// screen.
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								JSONObject body = jsonObject
										.getJSONObject("body");
								// Each getString throws JSONException when its key is absent, so a
								// reply missing any of these five keys leaves both views unchanged
								// and shows the parsing toast.
								String user_money = body
										.getString("user_money");
								String frozen_money = body
										.getString("frozen_money");
								String rank_points = body
										.getString("rank_points");
								String pay_points = body
										.getString("pay_points");
								String gross_money = body
										.getString("gross_money");
								// gross_money is reformatted to two decimals through Float, so
								// "7.5" becomes "7.50", while user_money is shown as sent. The
								// format uses the default locale's decimal separator.
								tv_gross_income_all.setText(String.format(
										"%.2f", Float.valueOf(gross_money)));
								tv_to_cash_able.setText(user_money);
								
							} catch (Exception e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
								showToast(R.string.data_parsing_exception);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/* 昨日收益 */
	private void getIncomeYesterday() {
		// Calendar.add subtracts one day and carries into month and year, so on the first of a
		// month this yields the last day of the previous month.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault()); 
		String yesterday = df.format(calendar.getTime());
		HealthDayLog.i(TAG, "getIncomeYesterday() " + yesterday);
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			// startday and endday are the same yyyyMMdd day, so at most one row is expected and
			// only the first is read.
			body.put("startday", yesterday);
			body.put("endday", yesterday);
			jsonObject.put("body", body);

			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==getIncomeYesterday jsonData ==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/incomeday.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG,
									"=getIncomeYesterday=onSuccess===="
											+ response);
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject body = jsonObject
										.getJSONObject("body");
								// For this endpoint status is read from the top level, not from
								// body.
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									// c is the row count, sent as text. When it is zero nothing is
									// updated, so values from an earlier reply stay on screen.
									int c = Integer.valueOf(body
											.getString("c"));
									if (c > 0) {
										JSONArray list = body
												.getJSONArray("list");
										JSONObject obj = list.getJSONObject(0);

										String basic_income = obj
												.getString("basic_income");
										String incentive_income = obj
												.getString("incentive_income");
										String derivative_income = obj
												.getString("derivative_income");
										String recommended_income = obj
												.getString("recommended_income");
										String other_income = obj
												.getString("other_income");
										String gross_income = obj
												.getString("gross_income");

										tv_ystd_income
												.setText("昨日收益:"
														+ String.format(
																"%.2f",
																Float.valueOf(gross_income))
														+ "元");

										tv_basic_income
												.setText(String.format("%.2f",
														Float.valueOf(basic_income)));
									}
								}
							} catch (Exception e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
								showToast(R.string.data_parsing_exception);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/* 月度资金统计 */
	private void getIncomeMonth() {
		// Uses calender, the month committed in the picker, not the present date. After picking an
		// earlier month, every onResume reloads that month rather than the current one.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM",
				Locale.getDefault());
		String thisMonth = df.format(calender.getTime());
		HealthDayLog.i(TAG, "getIncomeThisMonth() " + thisMonth);
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("startmonth", thisMonth);
			body.put("endmonth", thisMonth);
			jsonObject.put("body", body);

			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==getIncomeMonth jsonData ==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/incomemonth.php", se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "=getIncomeMonth=onSuccess===="
									+ response);
							// A new entity is made before parsing, so a reply that fails to parse
							// leaves incomeThisMonth with unset fields.
							incomeThisMonth = new IncomeEntity();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject body = jsonObject
										.getJSONObject("body");
								// No status is checked here. The count c decides whether list is
								// read, and only its first row is used.
								int c = Integer.valueOf(body.getString("c"));
								if (c > 0) {
									JSONArray list = body.getJSONArray("list");
									JSONObject obj = list.getJSONObject(0);
									incomeThisMonth.basic_income = obj
											.getString("basic_income");
									incomeThisMonth.incentive_income = obj
											.getString("incentive_income");
									incomeThisMonth.derivative_income = obj
											.getString("derivative_income");
									incomeThisMonth.recommended_income = obj
											.getString("recommended_income");
									incomeThisMonth.other_income = obj
											.getString("other_income");
									incomeThisMonth.gross_income = obj
											.getString("gross_income");
									updateMonthAssets(
											incomeThisMonth.basic_income,
											incomeThisMonth.incentive_income,
											incomeThisMonth.derivative_income,
											incomeThisMonth.recommended_income,
											incomeThisMonth.other_income);
								} else {
									// An empty month shows zeros in the five tabs and an all-zero
									// dataset in the chart.
									updateMonthAssets("0.0", "0.0", "0.0",
											"0.0", "0.0");
								}
							} catch (Exception e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
								e1.printStackTrace();
								showToast(R.string.data_parsing_exception);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Writes the five values into the tab labels and replaces the chart's dataset with one
	 * category of five doubles, in the order that matches the renderer colors, then redraws.
	 */
	private void updateMonthAssets(String basic_income,
			String incentive_income, String derivative_income,
			String recommended_income, String other_income) {
		// Labels are set before parsing, so a non-numeric value still shows in its tab. The
		// NumberFormatException it raises below skips the chart update and reaches the caller's
		// catch.
		tab_basic_income.setText(basic_income);
		tab_incentive_income.setText(incentive_income);
		tab_derivative_income.setText(derivative_income);
		tab_recommended_income.setText(recommended_income);
		tab_other_income.setText(other_income);

		List<double[]> values = new ArrayList<double[]>();
		values.add(new double[] { Double.parseDouble(basic_income),
				Double.parseDouble(incentive_income),
				Double.parseDouble(derivative_income),
				Double.parseDouble(recommended_income),
				Double.parseDouble(other_income) });

		List<String[]> titles = new ArrayList<String[]>();
		titles.add(new String[] { "P1", "P2", "P3", "P4", "P5" });

		mMultipleCategorySeries = buildMultipleCategoryDataset(
				"Project budget", titles, values);

		// The cast holds because mGraphicalView was made by getDoughnutChartView. Swapping the
		// dataset on the existing chart keeps the renderer and the view in place.
		DoughnutChart dc = (DoughnutChart) mGraphicalView.getChart();
		dc.setmDataset(mMultipleCategorySeries);

		// repaint and invalidate both schedule a redraw of the view, which reads the dataset set
		// just above.
		mGraphicalView.repaint();

		mGraphicalView.invalidate();
	}

	/**
	 * Fetches the notify URL that the recharge path needs. On status "1" with a non-empty list,
	 * the first entry's url is stored in notifyUrl.
	 */
	private void getNotify() {
		StringEntity se = null;
		String jsonData = "";
		try {
			JSONObject jsonObject = HealthDayApplication
					.getMallBaseJson(12345);

			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "==getNotify jsonData ==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1/notifyurl.php", se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "getNotify==onSuccess===="
									+ response);
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// status is top-level here. Any other value, an empty list or a
								// failed request leaves notifyUrl as it was, so after a first
								// success the earlier URL stays in use.
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									JSONObject body = jsonObject
											.getJSONObject("body");
									JSONArray list = body.getJSONArray("list");
									if (list.length() > 0) {
										JSONObject obj = list.getJSONObject(0);
										MyAssetsActivity.this.notifyUrl = obj
												.getString("url");
									}
								}
							} catch (Exception e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
								e1.printStackTrace();
								showToast(R.string.data_parsing_exception);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * Reloads everything each time the activity returns to the foreground, for example after
	 * WalletSettingActivity or a payment screen closes, so changes made there show up.
	 */
	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// The five requests start together and are not chained. The buttons that need accounts or
		// notifyUrl stay blocked until the matching reply has arrived.
		getPayAccounts();
		getAssetsAll();
		getIncomeYesterday();
		getIncomeMonth();
		getNotify();
	}
}
