/*
 * Stand-in for com.testin.agent.a.h of the Testin crash-report SDK (not served by any registry): the
 * SDK's settings (a) and the context it was started with (b).
 */
package com.testin.agent.a;

import android.content.Context;

public class h {
    public static h a = new h();
    public static Context b;

    private boolean mReportOnlyWifi;

    public boolean isReportOnlyWifi() {
        return mReportOnlyWifi;
    }
}
