/*
 * Stand-in for org.achartengine.renderer.XYSeriesRenderer of achartengine (a chart library no
 * registry serves in a fitting version): how one XY series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    /**
     * The point style starts as null in this stub. In achartengine it defaults to
     * PointStyle.POINT.
     */
    private PointStyle mPointStyle;
    private float mLineWidth = 1;
    private boolean mShowLegendItem = true;
    private Align mChartValuesTextAlign = Align.CENTER;
    private boolean mDisplayChartValues;
    private float mChartValuesTextSize = 10;
    private float mChartValuesSpacing = 5;

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setShowLegendItem(boolean show) {
        mShowLegendItem = show;
    }

    public void setChartValuesTextAlign(Align align) {
        mChartValuesTextAlign = align;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public void setChartValuesTextSize(float size) {
        mChartValuesTextSize = size;
    }

    public void setChartValuesSpacing(float spacing) {
        mChartValuesSpacing = spacing;
    }
}
