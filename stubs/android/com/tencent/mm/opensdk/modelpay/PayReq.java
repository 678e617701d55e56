/*
 * Stand-in for com.tencent.mm.opensdk.modelpay.PayReq of the WeChat open SDK (a billing SDK that no
 * registry serves): a payment request for the WeChat app.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
