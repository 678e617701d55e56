/*
 * Stand-in for com.testin.agent.BugoutUncaughtExceptionHandler of the Testin crash-report SDK (not
 * served by any registry): the app's callback after a crash was reported.
 */
package com.testin.agent;

public interface BugoutUncaughtExceptionHandler {
    void bugoutUncaughtException();
}
