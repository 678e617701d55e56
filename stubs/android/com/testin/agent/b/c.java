/*
 * Stand-in for com.testin.agent.b.c of the Testin crash-report SDK (not served by any registry): the
 * store of a payload that failed to send. Nothing is stored here.
 */
package com.testin.agent.b;

import android.content.Context;

import com.testin.agent.c.m;

public class c {
    public c(Context context) {
    }

    /** The stored payload, or null. */
    public m b() {
        return null;
    }

    /** Marks the stored payload as sent. */
    public void a(int id) {
    }

    /** Marks the stored payload as failed again. */
    public void b(int id) {
    }
}
