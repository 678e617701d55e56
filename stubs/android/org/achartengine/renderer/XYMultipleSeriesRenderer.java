/*
 * Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer of achartengine (a chart library
 * no registry serves in a fitting version): the settings of an XY chart with one or more Y scales.
 * Besides the stock setters it has those of the app's modified copy of the library: a custom X label
 * switch, a date format for X labels of a time axis and two horizontal base lines (limits).
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private final int mScales;
    private final double[] mMinX;
    private final double[] mMaxX;
    private final double[] mMinY;
    private final double[] mMaxY;
    private final String[] mYTitle;
    private final int[] mYLabelsColor;
    private final Align[] mYLabelsAlign;
    private final Align[] mYAxisAlign;
    private double[] mInitialRange;
    private double[] mPanLimits;
    private double[] mZoomLimits;
    private double mZoomInLimitX;
    private double mZoomInLimitY;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private String mXTitle = "";
    private int mXLabels = 5;
    private int mYLabels = 5;
    private int mXLabelsColor = Color.LTGRAY;
    private Align mXLabelsAlign = Align.CENTER;
    private int mMarginsColor;
    private float mPointSize = 3;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private double mBarSpacing;
    private float mBarWidth = -1;
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private boolean mUseCustomXLabel;
    private String mXLabelDateFormat;
    private boolean mShowBaseLine1;
    private float mBaseLine1;
    private boolean mShowBaseLine2;
    private float mBaseLine2;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        mScales = scaleNumber;
        // Unset bounds are NaN in this stub. achartengine marks them with MathHelper.NULL_VALUE,
        // so its checks against that constant would see these bounds as set.
        mMinX = nanArray(scaleNumber);
        mMaxX = nanArray(scaleNumber);
        mMinY = nanArray(scaleNumber);
        mMaxY = nanArray(scaleNumber);
        mYTitle = new String[scaleNumber];
        Arrays.fill(mYTitle, "");
        mYLabelsColor = new int[scaleNumber];
        Arrays.fill(mYLabelsColor, Color.LTGRAY);
        mYLabelsAlign = new Align[scaleNumber];
        Arrays.fill(mYLabelsAlign, Align.CENTER);
        mYAxisAlign = new Align[scaleNumber];
        Arrays.fill(mYAxisAlign, Align.LEFT);
    }

    private static double[] nanArray(int n) {
        double[] a = new double[n];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    public int getScalesCount() {
        return mScales;
    }

    /** X min of that scale; NaN when not set. */
    public double getXAxisMin(int scale) {
        return mMinX[scale];
    }

    public double getXAxisMax(int scale) {
        return mMaxX[scale];
    }

    public double getYAxisMin(int scale) {
        return mMinY[scale];
    }

    public double getYAxisMax(int scale) {
        return mMaxY[scale];
    }

    public void setXAxisMin(double min) {
        mMinX[0] = min;
    }

    public void setXAxisMax(double max) {
        mMaxX[0] = max;
    }

    public void setYAxisMin(double min) {
        mMinY[0] = min;
    }

    public void setYAxisMax(double max) {
        mMaxY[0] = max;
    }

    /** {minX, maxX, minY, maxY} of scale 0. */
    public void setRange(double[] range) {
        setRange(range, 0);
    }

    public void setRange(double[] range, int scale) {
        mMinX[scale] = range[0];
        mMaxX[scale] = range[1];
        mMinY[scale] = range[2];
        mMaxY[scale] = range[3];
    }

    public void setInitialRange(double[] range) {
        mInitialRange = range;
    }

    public void setPanLimits(double[] limits) {
        mPanLimits = limits;
    }

    public void setZoomLimits(double[] limits) {
        mZoomLimits = limits;
    }

    public void setZoomInLimitX(double limit) {
        mZoomInLimitX = limit;
    }

    public void setZoomInLimitY(double limit) {
        mZoomInLimitY = limit;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        mZoomXEnabled = x;
        mZoomYEnabled = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        mPanXEnabled = x;
        mPanYEnabled = y;
    }

    public void setXTitle(String title) {
        mXTitle = title;
    }

    public void setYTitle(String title) {
        setYTitle(title, 0);
    }

    public void setYTitle(String title, int scale) {
        mYTitle[scale] = title;
    }

    public void setXLabels(int labels) {
        mXLabels = labels;
    }

    public int getXLabels() {
        return mXLabels;
    }

    public void setYLabels(int labels) {
        mYLabels = labels;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    public void setXLabelsAlign(Align align) {
        mXLabelsAlign = align;
    }

    public void setYLabelsAlign(Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(Align align, int scale) {
        mYLabelsAlign[scale] = align;
    }

    public void setYAxisAlign(Align align, int scale) {
        mYAxisAlign[scale] = align;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setShowGrid(boolean show) {
        mShowGridX = show;
        mShowGridY = show;
    }

    public void setShowGridY(boolean show) {
        mShowGridY = show;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    /** Bar width in pixels; negative when not set. */
    public float getBarWidth() {
        return mBarWidth;
    }

    public synchronized void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public synchronized void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public synchronized Map<Double, String> getXTextLabels() {
        return new TreeMap<Double, String>(mXTextLabels);
    }

    /** Whether the X axis shows only the labels given with addXTextLabel. */
    public void setUseCustomXLabel(boolean use) {
        mUseCustomXLabel = use;
    }

    public boolean isUseCustomXLabel() {
        return mUseCustomXLabel;
    }

    /** SimpleDateFormat pattern for X labels when the X values are times in ms; null for numbers. */
    public void setXLabelDateFormat(String pattern) {
        mXLabelDateFormat = pattern;
    }

    public String getXLabelDateFormat() {
        return mXLabelDateFormat;
    }

    public void setShowBaseLine1(boolean show) {
        mShowBaseLine1 = show;
    }

    public boolean isShowBaseLine1() {
        return mShowBaseLine1;
    }

    /** Y value (scale 0) of the first horizontal base line. */
    public void setBaseLine1(float y) {
        mBaseLine1 = y;
    }

    public float getBaseLine1() {
        return mBaseLine1;
    }

    public void setShowBaseLine2(boolean show) {
        mShowBaseLine2 = show;
    }

    public boolean isShowBaseLine2() {
        return mShowBaseLine2;
    }

    public void setBaseLine2(float y) {
        mBaseLine2 = y;
    }

    public float getBaseLine2() {
        return mBaseLine2;
    }
}
