/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay mobile payment SDK (a billing service),
 * which hands an order to the Alipay app or web checkout and answers with the outcome as
 * "resultStatus={..};memo={..};result={..}". There is no Alipay here, so no order can be paid:
 * every call answers resultStatus 6001, the code of a checkout the user left unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's call, so it is called off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={unpaid: no Alipay checkout on this device};result={}";
    }
}
