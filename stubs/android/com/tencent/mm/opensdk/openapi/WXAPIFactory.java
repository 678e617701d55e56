/*
 * Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat open SDK (a billing SDK
 * that no registry serves). The WeChat app is never installed here, so the link it makes refuses
 * everything: registerApp and sendReq answer false and nothing is paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
