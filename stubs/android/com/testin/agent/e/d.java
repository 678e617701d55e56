/*
 * Stand-in for com.testin.agent.e.d of the Testin crash-report SDK (not served by any registry): the
 * SDK's report settings.
 */
package com.testin.agent.e;

import android.content.Context;

public class d {
    /** Timeout of a report post in ms. */
    public static int f(Context context) {
        return 30 * 1000;
    }

    /** Report mode: 0 uploads, 1 only keeps the record. With no server, records are kept. */
    public static int b(Context context) {
        return 1;
    }
}
