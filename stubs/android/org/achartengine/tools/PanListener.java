/*
 * Stand-in for org.achartengine.tools.PanListener of achartengine (a chart library no registry
 * serves in a fitting version): told when a pan moved the chart.
 */
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
