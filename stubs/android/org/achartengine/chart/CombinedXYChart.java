/*
 * Stand-in for org.achartengine.chart.CombinedXYChart of achartengine (a chart library no registry
 * serves in a fitting version): bar and line series on shared axes, drawn plainly: axes, X labels,
 * the renderer's base lines, bars and lines scaled between each Y scale's min and max.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CombinedXYChart extends AbstractChart {
    /** A chart type ("Bar" or "Line") and the dataset indexes of the series drawn as it (none: all). */
    public static class XYCombinedChartDef {
        private final String mType;
        private final int[] mSeriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            mType = type;
            mSeriesIndex = seriesIndex;
        }
    }

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final XYCombinedChartDef[] mDefs;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            XYCombinedChartDef[] defs) {
        mDataset = dataset;
        mRenderer = renderer;
        mDefs = defs;
    }

    /**
     * Unlike achartengine's XY charts, this draw never draws Y labels, a grid, a legend or chart
     * and axis titles, even when the renderer asks for them.
     */
    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] m = mRenderer.getMargins();
        float left = x + m[1], top = y + m[0], right = x + width - m[3], bottom = y + height - m[2];
        paint.setStyle(Paint.Style.FILL);
        if (mRenderer.isApplyBackgroundColor()) {
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        double[][] ranges = new double[mRenderer.getScalesCount()][];
        for (int s = 0; s < ranges.length; s++) {
            ranges[s] = range(s);
        }
        double[] r0 = ranges[0];
        paint.setStrokeWidth(1);
        paint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // X labels are drawn even when isShowLabels() is false, whereas achartengine leaves labels
        // out in that case.
        paint.setColor(mRenderer.getXLabelsColor());
        paint.setTextSize(mRenderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = bottom + mRenderer.getLabelsTextSize() + 2;
        Map<Double, String> textLabels = mRenderer.getXTextLabels();
        if (mRenderer.isUseCustomXLabel() || !textLabels.isEmpty()) {
            for (Map.Entry<Double, String> label : textLabels.entrySet()) {
                canvas.drawText(label.getValue(), px(label.getKey(), r0, left, right), labelY, paint);
            }
        } else if (mRenderer.getXLabels() > 0) {
            String pattern = mRenderer.getXLabelDateFormat();
            SimpleDateFormat format = pattern != null ? new SimpleDateFormat(pattern) : null;
            for (int i = 0; i <= mRenderer.getXLabels(); i++) {
                double v = r0[0] + i * (r0[1] - r0[0]) / mRenderer.getXLabels();
                String text = format != null ? format.format(new Date((long) v)) : String.valueOf(Math.round(v * 100) / 100.0);
                canvas.drawText(text, px(v, r0, left, right), labelY, paint);
            }
        }

        paint.setColor(mRenderer.getLabelsColor());
        if (mRenderer.isShowBaseLine1()) {
            float by = py(mRenderer.getBaseLine1(), r0, top, bottom);
            canvas.drawLine(left, by, right, by, paint);
        }
        if (mRenderer.isShowBaseLine2()) {
            float by = py(mRenderer.getBaseLine2(), r0, top, bottom);
            canvas.drawLine(left, by, right, by, paint);
        }

        for (XYCombinedChartDef def : mDefs) {
            boolean bar = "Bar".equals(def.mType);
            boolean all = def.mSeriesIndex.length == 0;
            int n = all ? mDataset.getSeriesCount() : def.mSeriesIndex.length;
            for (int k = 0; k < n; k++) {
                int index = all ? k : def.mSeriesIndex[k];
                if (index >= mDataset.getSeriesCount()) {
                    continue;
                }
                XYSeries series = mDataset.getSeriesAt(index);
                double[] r = ranges[Math.min(series.getScaleNumber(), ranges.length - 1)];
                SimpleSeriesRenderer sr = index < mRenderer.getSeriesRendererCount()
                        ? mRenderer.getSeriesRendererAt(index) : new SimpleSeriesRenderer();
                paint.setColor(sr.getColor());
                paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).getLineWidth() : 1);
                float barWidth = mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth() : 10;
                float base = py(Math.min(Math.max(0, r[2]), r[3]), r, top, bottom);
                float lastX = 0, lastY = 0;
                for (int i = 0; i < series.getItemCount(); i++) {
                    float sx = px(series.getX(i), r, left, right);
                    float sy = py(series.getY(i), r, top, bottom);
                    if (bar) {
                        float cx = sx + (k - (n - 1) / 2f) * barWidth;
                        canvas.drawRect(cx - barWidth / 2, Math.min(sy, base), cx + barWidth / 2, Math.max(sy, base), paint);
                    } else {
                        if (i > 0) {
                            canvas.drawLine(lastX, lastY, sx, sy, paint);
                        }
                        // Every point is drawn as a filled circle of the renderer's point size,
                        // whatever PointStyle its series renderer names; achartengine draws the
                        // style that was set.
                        canvas.drawCircle(sx, sy, mRenderer.getPointSize(), paint);
                    }
                    lastX = sx;
                    lastY = sy;
                }
            }
        }
    }

    /** {minX, maxX, minY, maxY} of a scale: the renderer's (X of scale 0 when unset), else the data's. */
    private double[] range(int scale) {
        double[] data = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; series.getScaleNumber() == scale && i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        double[] r = { mRenderer.getXAxisMin(scale), mRenderer.getXAxisMax(scale),
                mRenderer.getYAxisMin(scale), mRenderer.getYAxisMax(scale) };
        double[] x0 = { mRenderer.getXAxisMin(0), mRenderer.getXAxisMax(0) };
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(r[i]) && i < 2) {
                r[i] = x0[i];
            }
            if (Double.isNaN(r[i])) {
                r[i] = data[i];
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (Double.isInfinite(r[i]) || Double.isInfinite(r[i + 1])) {
                r[i] = 0;
                r[i + 1] = 1;
            } else if (r[i + 1] <= r[i]) {
                r[i + 1] = r[i] + 1;
            }
        }
        return r;
    }

    private static float px(double x, double[] r, float left, float right) {
        return (float) (left + (x - r[0]) / (r[1] - r[0]) * (right - left));
    }

    private static float py(double y, double[] r, float top, float bottom) {
        return (float) (bottom - (y - r[2]) / (r[3] - r[2]) * (bottom - top));
    }
}
