/*
 * Stand-in for org.achartengine.chart.DoughnutChart of achartengine (a chart library no registry
 * serves in a fitting version): one ring of arcs per category, each value an arc in the colour of
 * its series renderer. setmDataset is a member of the app's modified copy of the library: it swaps
 * the data of a shown chart.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class DoughnutChart extends AbstractChart {
    private MultipleCategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    public DoughnutChart(MultipleCategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void setmDataset(MultipleCategorySeries dataset) {
        mDataset = dataset;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] m = mRenderer.getMargins();
        if (mRenderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        float cx = x + m[1] + (width - m[1] - m[3]) / 2f;
        float cy = y + m[0] + (height - m[0] - m[2]) / 2f;
        float radius = Math.min(width - m[1] - m[3], height - m[0] - m[2]) / 2f;
        int rings = mDataset.getCategoriesCount();
        if (radius <= 0 || rings == 0 || mRenderer.getSeriesRendererCount() == 0) {
            return;
        }
        float ring = radius / 2 / rings;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring * 0.9f);
        for (int c = 0; c < rings; c++) {
            double[] values = mDataset.getValues(c);
            double total = 0;
            for (double v : values) {
                total += v;
            }
            float r = radius - ring * c - ring / 2;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            float start = 0;
            for (int i = 0; i < values.length && total > 0; i++) {
                float sweep = (float) (360 * values[i] / total);
                paint.setColor(mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount()).getColor());
                canvas.drawArc(oval, start, sweep, false, paint);
                start += sweep;
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
