/*
 * Stand-in for com.testin.agent.a.f of the Testin crash-report SDK (not served by any registry): the
 * thread that reports a caught exception. There is no crash-report service, so it reports nothing.
 */
package com.testin.agent.a;

class f extends Thread {
    f(d owner, int type, String title, String content) {
    }
}
