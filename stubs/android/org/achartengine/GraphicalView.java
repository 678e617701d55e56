/*
 * Stand-in for org.achartengine.GraphicalView of achartengine (a chart library no registry serves
 * in a fitting version): the View that shows a chart. It has no pan or zoom gestures, so pan
 * listeners are kept but never called.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final AbstractChart mChart;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PanListener> mPanListeners = new ArrayList<PanListener>();

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    public AbstractChart getChart() {
        return mChart;
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /** Redraws the chart with its current data; callable from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /** The chart as drawn at the view's size; null while the view has no size. */
    public Bitmap toBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
