/*
 * Stand-in for org.achartengine.renderer.DefaultRenderer of achartengine (a chart library no
 * registry serves in a fitting version): the settings of a whole chart and its series renderers.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    /**
     * Zoom, zoom buttons, pan, legend and the legend, axis-title and chart-title text sizes are
     * only stored in this stub, and no chart here reads them; achartengine uses them to enable
     * gestures and buttons and to draw the legend and titles.
     */
    private boolean mZoomEnabled = true;
    private boolean mZoomButtonsVisible;
    private boolean mPanEnabled = true;
    private boolean mShowLabels = true;
    private boolean mShowLegend = true;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private int mAxesColor = Color.LTGRAY;
    private int mLabelsColor = Color.LTGRAY;
    /** top, left, bottom, right in pixels */
    private int[] mMargins = new int[] { 20, 30, 10, 20 };

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        mRenderers.add(index, renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setShowLabels(boolean show) {
        mShowLabels = show;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public void setShowLegend(boolean show) {
        mShowLegend = show;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        mAxisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }
}
