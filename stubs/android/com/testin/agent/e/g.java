/*
 * Stand-in for com.testin.agent.e.g of the Testin crash-report SDK (not served by any registry):
 * helpers for the Wi-Fi state, the report time and stack traces.
 */
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.testin.agent.a.h;

public class g {
    /** Whether the phone is on Wi-Fi. */
    public static boolean h() {
        if (h.b == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) h.b.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Notes the time of a report; null means now. Nothing keeps it here. */
    public static void a(Long time) {
    }

    public static String a(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
