/*
 * Stand-in for org.achartengine.chart.PointStyle of achartengine (a chart library no registry
 * serves in a fitting version): the mark of a line chart's points.
 */
package org.achartengine.chart;

public enum PointStyle {
    SQUARE,
    CIRCLE
}
