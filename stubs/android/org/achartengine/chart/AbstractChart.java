/*
 * Stand-in for org.achartengine.chart.AbstractChart of achartengine (a chart library no registry
 * serves in a fitting version): a chart that draws itself into a rectangle of a canvas.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
