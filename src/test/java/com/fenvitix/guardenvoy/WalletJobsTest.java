/*
 * Drives the wallet screens under Robolectric against a test server. Each test seeds ledger
 * entries or withdrawal accounts on the server, launches a screen, clicks its views and dialogs,
 * then checks the shown text against what the server reports back. setUp signs in the envoy of
 * PHONE before every test, so the screens and the helper calls act for that user. mall posts to
 * the /mall/apk/m1 scripts, status and code read back accounts and sent SMS codes, and text, field
 * and find reach into screens, private fields and view trees.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvitix.guardenvoy.model.AccountInfo;
import com.fenvitix.guardenvoy.pay.PayDemoActivity;
import com.fenvitix.guardenvoy.wxapi.AddPayAccountActivity;
import com.fenvitix.guardenvoy.wxapi.FundDetailsActivity;
import com.fenvitix.guardenvoy.wxapi.ShowHtmlActivity;
import com.fenvitix.guardenvoy.wxapi.WalletSettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The wallet: balance and income, withdrawal, recharge, withdrawal accounts, fund details, pay view. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends ServerTest {
    /**
     * The user every test acts as, and the phone that receives the first SMS check and is stored
     * on the withdrawal accounts added through mall.
     */
    private static final String PHONE = "13800000031";

    /**
     * Runs before each test, so every test starts signed in as PHONE.
     */
    @Before
    public void setUp() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
    }

    @Test
    public void theWalletShowsTheBalanceAndThisMonthsIncomeAndPicksAMonth() throws Exception {
        // Two entries for this month, 30 basic and 12.5 incentive, give totals of 30 + 12.5 =
        // 42.50, and they fill the first two of the series' five slots.
        server.ledger(j("envoy", PHONE, "amount", 30, "income", "basic"));
        server.ledger(j("envoy", PHONE, "amount", 12.5, "income", "incentive"));
        MyAssetsActivity a = (MyAssetsActivity) Host.launch(intent(MyAssetsActivity.class));
        // Waits for both values together before the plain assertions below read the other fields.
        assertTrue(Host.waitFor(() -> "12.50".equals(text(a, R.id.tab_incentive_income)) && "42.50".equals(text(a, R.id.tv_to_cash_able))));
        assertEquals("42.50", text(a, R.id.tv_gross_income_all));
        assertEquals("30.00", text(a, R.id.tab_basic_income));
        assertArrayEquals(new double[] {30, 12.5, 0, 0, 0}, a.mMultipleCategorySeries.getValues(0), 0.001);
        // Both entries count for this month, not for yesterday, so the yesterday line stays at
        // zero.
        assertTrue(Host.waitFor(() -> "昨日收益:0.00元".equals(text(a, R.id.tv_ystd_income))));

        a.findViewById(R.id.tv_select_date).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Calendar.add also rolls the year back when the current month is January, and day 1
        // exists in every month.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The label shows Calendar.MONTH plus one, zero-padded, so a value of 2 prints as 03.
        assertEquals(String.format("%d年%02d月", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), text(a, R.id.tv_select_date));
        // Nothing was seeded for last month, so basic income drops to 0.00 and all five series
        // slots return to zero.
        assertTrue(Host.waitFor(() -> "0.00".equals(text(a, R.id.tab_basic_income))));
        assertArrayEquals(new double[5], a.mMultipleCategorySeries.getValues(0), 0.001);
    }

    @Test
    public void withdrawingNeedsAnAccountAndEnoughBalance() throws Exception {
        server.ledger(j("envoy", PHONE, "amount", 50, "income", "basic"));
        Activity a = Host.launch(intent(MyAssetsActivity.class));
        assertTrue(Host.waitFor(() -> "50.00".equals(text(a, R.id.tv_to_cash_able))));
        // With no withdrawal account yet, the click only shows the no-account toast and opens no
        // dialog.
        a.findViewById(R.id.tv_to_cash).performClick();
        assertEquals("暂无支付账户，请添加后操作", Host.latestToast());

        // A type 1 account is added on the server, which the withdrawal dialog then shows in its
        // Alipay field.
        mall("addpayaccont", new JSONObject().put("pay_account", "ali@example.com").put("pay_account_type", "1")
                .put("pay_account_fullname", "张三").put("pay_account_phone", PHONE).put("remark", "").put("status", "1"));
        // A fresh screen is launched so that it loads the account just added.
        Activity b = Host.launch(intent(MyAssetsActivity.class));
        // Repeats the click on each check until the withdrawal dialog is the latest dialog, so the
        // test does not depend on when the account arrives.
        assertTrue(Host.waitFor(() -> {
            b.findViewById(R.id.tv_to_cash).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        }));
        Dialog cash = ShadowDialog.getLatestDialog();
        assertEquals("ali@example.com", ((TextView) cash.findViewById(R.id.tv_alipay_account)).getText().toString());
        EditText money = cash.findViewById(R.id.et_money);
        // Typing a dot, then 1, 2 and 3 yields 0.12: the field gets a leading 0 before the dot and
        // keeps at most two decimals.
        for (String key : new String[] {".", "1", "2", "3"}) money.getText().append(key);
        assertEquals("0.12", money.getText().toString());
        // 80 exceeds the 50.00 balance, so the request is refused with the insufficient-balance
        // toast.
        money.setText("80");
        cash.findViewById(R.id.tv_btn).performClick();
        assertTrue(Host.waitFor(() -> "余额不足".equals(Host.latestToast())));
        // 20 is accepted, and the server balance falls from 50 to 50 - 20 = 30.00.
        money.setText("20");
        cash.findViewById(R.id.tv_btn).performClick();
        assertTrue(Host.waitFor(() -> b.getString(R.string.to_cash_success).equals(Host.latestToast())));
        assertEquals("30.00", mall("usermoney", new JSONObject()).getJSONObject("body").getString("user_money"));
    }

    @Test
    public void aRechargeOpensItsPayOrderAndIsNeverReportedPaid() throws Exception {
        Activity b = Host.launch(intent(MyAssetsActivity.class));
        // The private notifyUrl field must be filled before recharging, because the pay order has
        // to carry that value.
        assertTrue(Host.waitFor(() -> field(b, "notifyUrl") != null));
        b.findViewById(R.id.tv_recharge).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        ((EditText) recharge.findViewById(R.id.et_money)).setText("9.5");
        // Choosing Alipay opens PayDemoActivity with an order id of APR plus digits and the
        // screen's notifyUrl.
        recharge.findViewById(R.id.tv_alipay).performClick();
        Activity p = Host.waitForNext();
        assertEquals(PayDemoActivity.class, p.getClass());
        assertTrue(p.getIntent().getStringExtra("ORDERID").matches("APR\\d+"));
        assertEquals(field(b, "notifyUrl"), p.getIntent().getStringExtra("NOTIFY_URL"));
        assertEquals("账户充值", text(p, R.id.product_subject));
        // 9.5 is shown with two decimals and the yuan suffix.
        assertEquals("9.50元", text(p, R.id.product_price));
        // PayTask.pay answers resultStatus 6001, so the page reports the order unpaid, leaves its
        // button enabled for another try and stays open.
        p.findViewById(R.id.pay_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.latestToast() != null && Host.latestToast().startsWith("未支付（6001）")));
        assertTrue(p.findViewById(R.id.pay_btn).isEnabled());
        assertFalse(p.isFinishing());

        b.findViewById(R.id.tv_recharge).performClick();
        Dialog wechat = ShadowDialog.getLatestDialog();
        ((EditText) wechat.findViewById(R.id.et_money)).setText("9.5");
        // The WeChat route ends at the not-installed toast. Neither route credits anything, so the
        // balance stays at 0.00.
        wechat.findViewById(R.id.tv_wxpay).performClick();
        assertTrue(Host.waitFor(() -> "微信未安装！".equals(Host.latestToast())));
        assertEquals("0.00", mall("usermoney", new JSONObject()).getJSONObject("body").getString("user_money"));
    }

    @Test
    public void theWalletsPagesOpenWithTheirTitles() throws Exception {
        Activity a = Host.launch(intent(MyAssetsActivity.class));
        a.findViewById(R.id.tv_explain).performClick();
        Activity faq = Host.next();
        assertEquals(ShowHtmlActivity.class, faq.getClass());
        assertTrue(Host.texts(faq).contains("常见问题"));
        // The FAQ page loads its content into a WebView, and the check pins the URL it loads.
        assertEquals("http://203.0.113.10/appx/wallet_FAQ.html", shadowOf(find(faq.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        a.findViewById(R.id.tv_exchange).performClick();
        assertTrue(Host.texts(Host.next()).contains("商城"));
        a.findViewById(R.id.tv_fund_details).performClick();
        assertEquals(FundDetailsActivity.class, Host.next().getClass());
        a.findViewById(R.id.custom_actionbar_img_menu).performClick();
        assertEquals(WalletSettingActivity.class, Host.next().getClass());
        // Launched without extras, ShowHtmlActivity finishes at once.
        assertTrue(Host.launch(intent(ShowHtmlActivity.class)).isFinishing());
    }

    @Test
    public void anAlipayAccountIsAddedAfterTwoSmsChecksThenMadeDefaultAndDeleted() throws Exception {
        // The full name is saved locally, and the add page later shows it in its name field.
        AccountInfo info = new AccountInfo(PHONE, "phone");
        info.setFullname("张三");
        info.saveAccountInfo();
        ActivityController<WalletSettingActivity> screen = Robolectric.buildActivity(WalletSettingActivity.class, intent(WalletSettingActivity.class)).setup();
        Activity w = screen.get();
        assertTrue(Host.waitFor(() -> w.findViewById(R.id.tv_add_alipay).isShown()));
        // Tapping the empty Alipay row first sends an SMS check to PHONE; the test waits until the
        // server holds that code.
        w.findViewById(R.id.rl_alipay).performClick();
        assertTrue(Host.waitFor(() -> code(PHONE) != null));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText entry = find(ask.getWindow().getDecorView(), EditText.class);
        // The entered code always differs from the sent one: 111111 when the real code is 000000,
        // otherwise 000000.
        entry.setText("000000".equals(code(PHONE)) ? "111111" : "000000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> w.getString(R.string.verify_code_error).equals(Host.latestToast())));
        // The correct code passes the check and opens AddPayAccountActivity.
        entry.setText(code(PHONE));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity add = Host.waitForNext();
        assertEquals(AddPayAccountActivity.class, add.getClass());
        assertEquals("张三", text(add, R.id.tv_full_name));
        ((EditText) add.findViewById(R.id.et_account_phone)).setText("13900000031");
        // The account phone gets a second SMS check of its own, and that code is entered before
        // adding.
        add.findViewById(R.id.tv_send_verification).performClick();
        assertTrue(Host.waitFor(() -> code("13900000031") != null));
        ((EditText) add.findViewById(R.id.et_code)).setText(code("13900000031"));
        ((EditText) add.findViewById(R.id.et_account_type)).setText("ali@example.com");
        add.findViewById(R.id.tv_add).performClick();
        assertTrue(Host.waitFor(add::isFinishing));
        assertEquals("添加成功", Host.latestToast());

        // Pausing and resuming makes the settings screen show the account from the add page,
        // ticked as the default.
        screen.pause().resume();
        assertTrue(Host.waitFor(() -> "ali@example.com".equals(text(w, R.id.tv_alipay_account))));
        assertTrue(((CheckBox) w.findViewById(R.id.cb_alipay)).isChecked());
        // A type 2 account with status -1, not the default, is added directly on the server.
        mall("addpayaccont", new JSONObject().put("pay_account", "wx-nick").put("pay_account_type", "2")
                .put("pay_account_fullname", "张三").put("pay_account_phone", PHONE).put("remark", "openid").put("status", "-1"));
        screen.pause().resume();
        assertTrue(Host.waitFor(() -> "wx-nick".equals(text(w, R.id.tv_wxpay_account))));
        ((CheckBox) w.findViewById(R.id.cb_wxpay)).setChecked(true);
        Host.runClock(Duration.ofSeconds(2));
        assertTrue(Host.waitFor(() -> "1".equals(status("wx-nick"))));
        assertEquals("-1", status("ali@example.com"));
        assertFalse(((CheckBox) w.findViewById(R.id.cb_alipay)).isChecked());

        // A long press followed by confirming the dialog deletes the account, so the row returns
        // to its add state and status finds nothing.
        w.findViewById(R.id.rl_alipay).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> w.findViewById(R.id.tv_add_alipay).isShown()));
        assertNull(status("ali@example.com"));
    }

    @Test
    public void addingAPayAccountNeedsTheRealNameAndAWechatSignIn() throws Exception {
        Intent add = intent(AddPayAccountActivity.class).putExtra("TYPE", "2").putExtra("PAY_ACCOUNT_NUM", 1);
        // Without a stored real name, the add page finishes at once.
        assertTrue(Host.launch(add).isFinishing());
        // With ACCOUNT_REALNAME set the page stays open, and for type 2 it tries a WeChat sign-in.
        // Platform.showUser answers onError, so the failure toast appears and no dialog is left
        // showing.
        Util.setPrefKeyValue("ACCOUNT_REALNAME", "张三");
        Activity a = Host.launch(add);
        assertTrue(Host.waitFor(() -> Host.latestToast() != null && Host.latestToast().startsWith("微信登录失败！")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) a.findViewById(R.id.et_code)).setText("123456");
        // Even with a code entered, adding fails because no WeChat sign-in succeeded.
        a.findViewById(R.id.tv_add).performClick();
        assertEquals("微信登录失败，请重新进入该页面", Host.latestToast());
    }

    @Test
    public void fundDetailsListTheLedgerNewestFirstInPagesOfTwenty() throws Exception {
        // Seeds incomes of 1 to 25 yuan. The 2 ms pause keeps the entries apart in time, so their
        // newest-first order is fixed.
        for (int i = 1; i <= 25; i++) {
            server.ledger(j("envoy", PHONE, "amount", i, "income", "basic", "desc", "收益" + i));
            Thread.sleep(2);
        }
        // The 60 withdrawal comes after all the incomes, so it is the newest row and still
        // pending.
        mall("drawing", new JSONObject().put("money", "60").put("pay_account", "a").put("pay_account_type", "1"));
        Activity f = Host.launch(intent(FundDetailsActivity.class));
        PullToRefreshListView pull = f.findViewById(R.id.pull_listview);
        ListAdapter rows = pull.getRefreshableView().getAdapter();
        // The first page holds 20 rows: the withdrawal, then incomes 25 down to 7 (19 rows), so
        // row 19 is income 7.
        assertTrue(Host.waitFor(() -> rows.getCount() == 20));
        assertTrue(Host.texts(rows.getView(0, null, pull)).containsAll(List.of("提现", "正在处理中", "-60.00")));
        assertTrue(Host.texts(rows.getView(19, null, pull)).containsAll(List.of("收益7", "+7.00")));
        // Pulling from the end loads the remaining 6 entries, incomes 6 down to 1, for 26 rows
        // with income 1 last.
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing(false);
        assertTrue(Host.waitFor(() -> rows.getCount() == 26));
        assertEquals("收益1", Host.texts(rows.getView(25, null, pull)).get(0));
        // Refreshing from the start empties the list at once, then refills the first 20 rows.
        pull.setMode(PullToRefreshBase.Mode.BOTH);
        pull.setRefreshing(false);
        assertEquals(0, rows.getCount());
        assertTrue(Host.waitFor(() -> rows.getCount() == 20));
    }

    /**
     * Builds an explicit intent for cls on the test application.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Pairs alternating key and value arguments. The true flag keeps fastjson's insertion order.
     * An odd count fails at the last key, and a key that is not a String throws
     * ClassCastException.
     */
    private static com.alibaba.fastjson.JSONObject j(Object... kv) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Posts body to the named script and returns the reply. Checked failures are rethrown
     * unchecked so that lambdas can call it.
     */
    private static JSONObject mall(String name, JSONObject body) {
        try {
            return Host.post("/mall/apk/m1/" + name + ".php", 12345, body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status of a withdrawal account on the server ("1" default), null when there is none. */
    private static String status(String payAccount) {
        // Searches list in order by pay_account and returns the first match. No match gives null,
        // which the deletion check relies on.
        JSONArray list = mall("getpayaccont", new JSONObject()).optJSONObject("body").optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("pay_account").equals(payAccount)) return list.optJSONObject(i).optString("status");
        }
        return null;
    }

    /**
     * fastjson's getString gives null until a code has been recorded for the phone, which is why
     * callers wait for a non-null value.
     */
    private String code(String phone) {
        return server.sms(j("phone", phone)).getString("code");
    }

    /**
     * The view must be a TextView, otherwise the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField searches only the object's own class, so fields inherited from a superclass
     * are not found and throw.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns v itself if it matches, otherwise the first match in child
     * order, or null.
     */
    static <T> T find(android.view.View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
