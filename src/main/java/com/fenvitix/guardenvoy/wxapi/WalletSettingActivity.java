/*
 * Screen that shows and manages a user's two withdrawal pay accounts, one of type "1" (the
 * cb_alipay row) and one of type "2" (the cb_wxpay row). Each time the screen resumes it posts to
 * a server to reload the accounts, fills the two fields alipayAccount and wxpayAccount, and asks
 * mHandler to redraw the rows. Tapping an empty row sends a verification code, shows a dialog for
 * it, and opens AddPayAccountActivity once the server accepts the code. Long-pressing a filled row
 * deletes that account after confirmation. Checking a row's box schedules a delayed set-default
 * request through mHandler. Every change ends by reloading the list, so the server's reply is the
 * single source of what the rows show.
 */
package com.fenvitix.guardenvoy.wxapi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletSettingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "WalletSettingActivity";

    private View rl_alipay, rl_wxpay, rl_alipay_account, rl_wxpay_account;
    private TextView tv_alipay_account, tv_wxpay_account, tv_alipay_phone, tv_wxpay_phone;
    private CheckBox cb_alipay, cb_wxpay;
    private TextView tv_add_alipay, tv_add_wxpay;

    /**
     * User id read from preferences in onCreate; it is the value the verification code is sent
     * for, and it is shown in the code dialog's message.
     */
    private String accountId;
    private VerificationUtil verificationUtil;
    /**
     * Dialog returned by showVerificationDialog; it is dismissed when the code is accepted or when
     * the code request fails.
     */
    private Dialog mDialog;

    /**
     * Count of every entry in the last loaded list, including entries of other types and repeated
     * entries. It is passed to AddPayAccountActivity as PAY_ACCOUNT_NUM.
     */
    private int payAccountNum;

    /**
     * Account parsed for each type in the last load, or null when the server sent none. A null
     * field decides whether a row offers "add" (tap) or "delete" (long press).
     */
    private PayAccount alipayAccount, wxpayAccount;

    private static final int MSG_UPDATE_UI = 0;
    private static final int MSG_SET_DEFAULT = 1;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the activity, so
     * every message here runs on the main thread and may touch views. MSG_UPDATE_UI redraws the
     * rows, and MSG_SET_DEFAULT carries the checkbox id in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UI:

                    // A null account shows the "add" text and hides the detail row. Otherwise the
                    // detail row shows the account, its phone, and whether the server marks it as
                    // the default.
                    if (alipayAccount == null) {
                        tv_add_alipay.setVisibility(View.VISIBLE);
                        rl_alipay_account.setVisibility(View.GONE);
                    } else {
                        tv_add_alipay.setVisibility(View.GONE);
                        rl_alipay_account.setVisibility(View.VISIBLE);
                        tv_alipay_account.setText(alipayAccount.pay_account);
                        tv_alipay_phone.setText(alipayAccount.pay_account_phone);
                        // When status is "1", setChecked(true) calls onCheckedChanged right away.
                        // That disables this box, unchecks the other, and posts a MSG_SET_DEFAULT
                        // for this account.
                        cb_alipay.setChecked(alipayAccount.status.equals("1"));
                    }

                    if (wxpayAccount == null) {
                        tv_add_wxpay.setVisibility(View.VISIBLE);
                        rl_wxpay_account.setVisibility(View.GONE);
                    } else {
                        tv_add_wxpay.setVisibility(View.GONE);
                        rl_wxpay_account.setVisibility(View.VISIBLE);
                        tv_wxpay_account.setText(wxpayAccount.pay_account);
                        tv_wxpay_phone.setText(wxpayAccount.pay_account_phone);
                        cb_wxpay.setChecked(wxpayAccount.status.equals("1"));
                    }
                    // Cancels the MSG_SET_DEFAULT that the setChecked calls above have just
                    // posted. Without it, each reload would send a set-default request, whose
                    // reply reloads again in an endless loop.
                    removeMessages(MSG_SET_DEFAULT);
                    break;

                case MSG_SET_DEFAULT:
                    // Runs 1.5 s after the last box was checked. The account is read now, not when
                    // the box was checked, and the request is skipped if that type has no account.
                    if (msg.arg1 == R.id.cb_alipay && alipayAccount != null) {
                        setDefaultPayAccount(alipayAccount.pay_account, alipayAccount.pay_account_type);
                    } else if (msg.arg1 == R.id.cb_wxpay && wxpayAccount != null) {
                        setDefaultPayAccount(wxpayAccount.pay_account, wxpayAccount.pay_account_type);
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
        setContentView(R.layout.activity_wallet_setting);

        View v = initActionbar(R.layout.custom_actionbar_layout);

        TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.my_account);

        ImageView btnBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        rl_alipay = findViewById(R.id.rl_alipay);
        tv_add_alipay = (TextView) findViewById(R.id.tv_add_alipay);
        rl_alipay_account = findViewById(R.id.rl_alipay_account);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        tv_alipay_phone = (TextView) findViewById(R.id.tv_alipay_phone);
        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);

        rl_wxpay = findViewById(R.id.rl_wxpay);
        tv_add_wxpay = (TextView) findViewById(R.id.tv_add_wxpay);
        rl_wxpay_account = findViewById(R.id.rl_wxpay_account);
        tv_wxpay_account = (TextView) findViewById(R.id.tv_wxpay_account);
        tv_wxpay_phone = (TextView) findViewById(R.id.tv_wxpay_phone);
        cb_wxpay = (CheckBox) findViewById(R.id.cb_wxpay);

        rl_alipay.setOnClickListener(this);
        rl_wxpay.setOnClickListener(this);
        rl_alipay.setOnLongClickListener(this);
        rl_wxpay.setOnLongClickListener(this);

        cb_alipay.setOnCheckedChangeListener(this);
        cb_wxpay.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_explain).setOnClickListener(this);

        // The null default means accountId stays null when no "userid" preference is stored.
        accountId = Util.getPrefKeyValue("userid", null);

        verificationUtil = new VerificationUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from AddPayAccountActivity shows the newly added
        // account.
        getPayAccounts();
    }

    // 发送验证码
    private void sendVerification(final String accountId, final String accountType) {
        // The request for a code and the dialog for entering it start together.
        // showVerificationDialog is called right after the request is queued, not after its reply,
        // so the user can type the code while the message is on its way.
        HealthDayLog.i(TAG, "sendVerification()");
        verificationUtil.sendVerification(accountId, accountType, new VerificationUtil.CallBack() {

            @Override
            public void onSuccess(byte[] bodys) {
                // The status is only logged. Whether sending worked or not, the dialog that is
                // already open stays open.
                String respstr = new String(bodys);
                HealthDayLog.i(TAG, "==onSuccess===="
                        + respstr);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bodys));
                    final String status = jsonObject.getString("status");

                    if ("1".equals(status)) {
                        HealthDayLog.i(TAG, "==sendVerification==== 验证码已发送 status=" + status); // sms
                        // is
                        // send
                    } else {
                        HealthDayLog.i(TAG, "==sendVerification==== 验证码发送失败 status=" + status);
                    }
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // This works only because mDialog was set when the dialog was shown right after
                // this request was queued, before its reply came in.
                mDialog.dismiss();
            }
        });
        showVerificationDialog(accountId, accountType);
    }

    // 验证验证码
    private void verification(final String accountId, final String accountType, final String Verification) {
        HealthDayLog.i(TAG, "sendVerification()");
        // The reply's outcome is read from body.status, not from the top-level status. A reply
        // without a "body" object throws, and the parse-error toast is shown instead.
        verificationUtil.verification(accountId, accountType, Verification, new VerificationUtil.CallBack() {

            @Override
            public void onSuccess(byte[] bodys) {
                String respstr = new String(bodys);
                HealthDayLog.i(TAG, "==onSuccess===="
                        + respstr);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bodys));
                    final String status = jsonObject.getString("status");
                    JSONObject bodyJsonObject = jsonObject.getJSONObject("body");
                    final String bodyStatus = bodyJsonObject.getString("status");

                    // Closes the dialog and opens the add screen with the account type ("1" or
                    // "2") and the current account count. Nothing is reloaded here, because
                    // onResume reloads when this screen comes back.
                    if ("1".equals(bodyStatus)) {
                        // 验证成功
                        mDialog.dismiss();
                        Intent intent = new Intent(mContext, AddPayAccountActivity.class);
                        intent.putExtra("TYPE", accountType);
                        intent.putExtra("PAY_ACCOUNT_NUM", payAccountNum);
                        startActivity(intent);
                    } else {
                        // 验证失败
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

    // 获取支付账户接口
    private void getPayAccounts() {
        HealthDayLog.i(TAG, "sendVerification()");

        // Clears both accounts and the count before the request. A reply with status "0", an empty
        // list or a parse error then leaves the rows showing "add" rather than stale accounts.
        alipayAccount = null;
        wxpayAccount = null;

        payAccountNum = 0;

        StringEntity se = null;
        JSONObject jsonobj = null;
        String jsonData = null;

        try {
            // Base mall JSON only. Unlike the delete and set-default requests, no "body" object is
            // added, so the server chooses the accounts.
            jsonobj = HealthDayApplication.getMallBaseJson(12345);
            jsonData = jsonobj.toString();
            HealthDayLog.i(TAG,
                    "=getPayAccounts jsonData=>" + jsonData);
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

        String jurl = "http://203.0.113.1/mall/apk/m1/getpayaccont.php";

        // 异步
        HttpUtil.post(this, jurl, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bodys) {
                String respstr = new String(bodys);
                HealthDayLog.i(TAG, "=getPayAccounts=onSuccess===="
                        + respstr);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bodys));
                    // Here the outcome is in body.status. A status of "1" means a list follows,
                    // "0" means no accounts, and any other value changes nothing.
                    JSONObject bodyJsonObject = jsonObject.getJSONObject("body");
                    final String status = bodyJsonObject.getString("status");

                    if ("1".equals(status)) {
                        // 获取支付账号列表
                        JSONArray jsonArray = bodyJsonObject.getJSONArray("list");
                        JSONObject temp = null;

                        PayAccount payAccount = null;

                        // Each entry must hold all six string keys, or getString throws and the
                        // rest of the list is skipped. Entries parsed before the bad one are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            temp = jsonArray.getJSONObject(i);

                            payAccount = new PayAccount();
                            payAccount.pay_account = temp.getString("pay_account");
                            payAccount.pay_account_type = temp.getString("pay_account_type");
                            payAccount.pay_account_fullname = temp.getString("pay_account_fullname");
                            payAccount.pay_account_phone = temp.getString("pay_account_phone");
                            payAccount.remark = temp.getString("remark");
                            payAccount.status = temp.getString("status");

                            // Only types "1" and "2" are kept, and a later entry of the same type
                            // replaces an earlier one. For example, a list with types "1", "1",
                            // "3" keeps the second "1" entry, leaves wxpayAccount null, and counts
                            // payAccountNum as 3.
                            if (payAccount.pay_account_type.equals("1")) {
                                alipayAccount = payAccount;
                            } else if (payAccount.pay_account_type.equals("2")) {
                                wxpayAccount = payAccount;
                            }
                            // Counts every entry, including ones of other types.
                            payAccountNum++;
                        }
                    } else if ("0".equals(status)) {
                        showToast("暂无支付账户");
                    }

                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }

                // Placed after the try/catch, so the rows are redrawn even after a parse error,
                // with whatever was parsed before it. A network failure goes to onFailure instead
                // and posts no redraw.
                mHandler.sendEmptyMessage(MSG_UPDATE_UI);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bodys, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure===="
                        + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });

    }

    // 显示验证话框
    private void showVerificationDialog(final String accountId, final String accountType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.input_verifycode_txt);
        // The format string receives the user id that the code was sent for.
        builder.setMessage(String.format(getString(R.string.input_verifycode_tip_txt), accountId));

        final EditText et = new EditText(this);
        et.setHint(R.string.input_verifycode_txt);
        // TYPE_CLASS_NUMBER brings up a digits-only keyboard.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setView(et);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String verificationStr = et.getText().toString();
                // An empty entry only shows a hint toast. The dialog still closes on the button
                // press, so the user must tap the row again, which also requests a new code.
                if (null != verificationStr && verificationStr.length() > 0) {
                    verification(accountId, accountType, verificationStr);
                } else {
                    showToast(R.string.input_verifycode_txt);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // show() both builds and displays the dialog. Keeping its result in mDialog is what lets
        // the request callbacks dismiss it later.
        mDialog = builder.show();

    }

    // 删除支付账号接口
    private void delPayAccount(final String account, final String accountType) {

        StringEntity se = null;
        JSONObject jsonobj = null;
        JSONObject bodyJsonObj = null;
        String jsonData = null;

        try {
            // The account to delete is named in a "body" object holding pay_account and
            // pay_account_type, added to the base mall JSON.
            jsonobj = HealthDayApplication.getMallBaseJson(12345);
            bodyJsonObj = new JSONObject();
            bodyJsonObj.put("pay_account", account);
            bodyJsonObj.put("pay_account_type", accountType);
            jsonobj.put("body", bodyJsonObj);
            jsonData = jsonobj.toString();
            HealthDayLog.i(TAG,
                    "=delPayAccount jsonData=>" + jsonData);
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

        String jurl = "http://203.0.113.1/mall/apk/m1/delpayaccont.php";

        // 异步
        HttpUtil.post(this, jurl, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bodys) {
                String respstr = new String(bodys);
                HealthDayLog.i(TAG, "=delPayAccount=onSuccess===="
                        + respstr);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bodys));
                    final String status = jsonObject.getString("status");

                    // This endpoint reports its outcome in the top-level status, unlike the list
                    // request. A successful delete reloads the list, which clears the row and
                    // shows "add" again.
                    if ("1".equals(status)) {
                        // 获取支付账号列表
                        getPayAccounts();
                    } else {
                        showToast("账户删除失败");
                    }

                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bodys, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure===="
                        + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });

    }

    // 显示删除支付账户对话框
    private void showDelDialog(PayAccount payAccount) {
        // The dialog title asks the user to confirm deleting the account, and its message shows
        // the account itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确认删除该账户吗？");
        builder.setMessage(payAccount.pay_account);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The PayAccount object captured when the dialog opened is the one deleted, even
                // if a reload has replaced the field since.
                delPayAccount(payAccount.pay_account, payAccount.pay_account_type);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    // 设置默认账户接口
    private void setDefaultPayAccount(final String account, final String accountType) {

        StringEntity se = null;
        JSONObject jsonobj = null;
        JSONObject bodyJsonObj = null;
        String jsonData = null;

        try {
            // The request body has the same shape as the delete request, with the chosen account
            // and its type.
            jsonobj = HealthDayApplication.getMallBaseJson(12345);
            bodyJsonObj = new JSONObject();
            bodyJsonObj.put("pay_account", account);
            bodyJsonObj.put("pay_account_type", accountType);
            jsonobj.put("body", bodyJsonObj);
            jsonData = jsonobj.toString();
            HealthDayLog.i(TAG,
                    "=setDefaultPayAccount jsonData=>" + jsonData);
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

        String jurl = "http://203.0.113.1/mall/apk/m1/setdefaultpayaccont.php";

        // 异步
        HttpUtil.post(this, jurl, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bodys) {
                String respstr = new String(bodys);
                HealthDayLog.i(TAG, "=setDefaultPayAccount=onSuccess===="
                        + respstr);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bodys));
                    final String status = jsonObject.getString("status");

                    // On failure a toast is shown, but the list is reloaded in both cases.
                    // MSG_UPDATE_UI then puts the checkboxes back to the server's state. For
                    // example, if setting type "2" fails, the type "1" box is checked again.
                    if (!"1".equals(status)) {
                        showToast("设置默认账户失败");
                    }
                    getPayAccounts();
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bodys, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure===="
                        + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_alipay:
                // A tap only starts adding an account when that type has none. On a filled row a
                // tap does nothing, and deleting is done by long press.
                if (alipayAccount == null) {
                    sendVerification(accountId, "1");
                }

                break;

            case R.id.rl_wxpay:
                if (wxpayAccount == null) {
                    sendVerification(accountId, "2");
                }

                break;

            case R.id.tv_explain:
                // Opens a web page of account questions, passing its address as URL and a title as
                // TITLE.
                Intent intent_explain = new Intent(this, ShowHtmlActivity.class);
                intent_explain.putExtra("URL", "http://203.0.113.1/appx/withdraw_account_add_declare.html");
                intent_explain.putExtra("TITLE", "账户常见问题说明");
                startActivity(intent_explain);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {

            case R.id.rl_alipay:
                // Long press deletes only when the row holds an account. An empty row ignores it.
                if (alipayAccount != null) {
                    showDelDialog(alipayAccount);
                }
                break;

            case R.id.rl_wxpay:
                if (wxpayAccount != null) {
                    showDelDialog(wxpayAccount);
                }
                break;

            default:
                break;
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_alipay:
                // Unchecking is ignored. Only a box becoming checked starts the set-default flow,
                // and the other box being unchecked in code just falls through here.
                if (isChecked) {
                    // The checked box is disabled so the default cannot be unchecked by hand, and
                    // the other box is enabled and unchecked so at most one shows as default.
                    cb_alipay.setEnabled(false);
                    cb_wxpay.setEnabled(true);
                    cb_wxpay.setChecked(false);
                    mHandler.removeMessages(MSG_SET_DEFAULT);
                    // The request is delayed 1500 ms and any pending one is removed first.
                    // Switching boxes quickly therefore sends one request. For example, checking
                    // type "1" and then type "2" within 1.5 s sends only the type "2" request.
                    mHandler.sendMessageDelayed(
                            Message.obtain(mHandler, MSG_SET_DEFAULT, R.id.cb_alipay, 0),
                            1500);
                }
                break;

            case R.id.cb_wxpay:
                // This mirrors the cb_alipay branch with the roles swapped.
                if (isChecked) {
                    cb_alipay.setEnabled(true);
                    cb_wxpay.setEnabled(false);
                    cb_alipay.setChecked(false);
                    mHandler.removeMessages(MSG_SET_DEFAULT);
                    mHandler.sendMessageDelayed(
                            Message.obtain(mHandler, MSG_SET_DEFAULT, R.id.cb_wxpay, 0),
                            1500);
                }
                break;

            default:
                break;
        }
    }

}
