/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat open SDK (a billing SDK that
 * no registry serves): a request sent to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
