/*
 * Stand-in for com.testin.agent.e.a of the Testin crash-report SDK (not served by any registry):
 * makes records and their payload data, and keeps unsent records, here in the log.
 */
package com.testin.agent.e;

import android.content.Context;
import android.util.Log;

public class a {
    public static com.testin.agent.b.a a(Context context, int type, int code, String tag, String title,
            String content) {
        return new com.testin.agent.b.a(type, code, tag, title, content);
    }

    /** Payload data of a crash record. */
    public static Object a(com.testin.agent.b.a record) {
        return record.toString();
    }

    /** Payload data of an exception record. */
    public static Object b(com.testin.agent.b.a record) {
        return record.toString();
    }

    /** Keeps a record that was not sent. */
    public static void a(Context context, com.testin.agent.b.a record) {
        Log.w("crash-report", "not sent: " + record);
    }
}
