/*
 * Stand-in for com.testin.agent.e.c of the Testin crash-report SDK (not served by any registry):
 * network state and the addresses of the crash-report server.
 */
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class c {
    /** Whether a network is connected. */
    public static boolean a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The URL of a path on the crash-report server; there is none, so the path is all it is. */
    public static String a(String path) {
        return path;
    }
}
