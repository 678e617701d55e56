/*
 * Stand-in for org.achartengine.model.XYSeries of achartengine (a chart library no registry serves
 * in a fitting version): a named list of (x, y) points, kept in x order, drawn against Y scale
 * getScaleNumber().
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String mTitle;
    private final int mScaleNumber;
    private final List<Double> mX = new ArrayList<Double>();
    private final List<Double> mY = new ArrayList<Double>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        int i = mX.size();
        while (i > 0 && mX.get(i - 1) > x) {
            i--;
        }
        mX.add(i, x);
        mY.add(i, y);
    }

    public synchronized void clear() {
        mX.clear();
        mY.clear();
    }

    public String getTitle() {
        return mTitle;
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    public synchronized int getItemCount() {
        return mX.size();
    }

    public synchronized double getX(int index) {
        return mX.get(index);
    }

    public synchronized double getY(int index) {
        return mY.get(index);
    }
}
