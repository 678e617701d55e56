/*
 * Stand-in for org.achartengine.model.XYMultipleSeriesDataset of achartengine (a chart library no
 * registry serves in a fitting version): the series of an XY chart, in renderer order.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public synchronized void addSeries(int index, XYSeries series) {
        mSeries.add(index, series);
    }

    public synchronized void clear() {
        mSeries.clear();
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
