/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI of the WeChat open SDK (a billing SDK that no
 * registry serves): the link to the WeChat app.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
