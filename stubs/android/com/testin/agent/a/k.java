/*
 * Stand-in for com.testin.agent.a.k of the Testin crash-report SDK (not served by any registry): the
 * HTTP client of the crash-report server. There is no such server, so no post gets a reply.
 */
package com.testin.agent.a;

class k {
    /** Posts body to url; the reply text, or null when there is none. */
    static String a(String url, String body, String tag, int timeoutMs) {
        return null;
    }
}
