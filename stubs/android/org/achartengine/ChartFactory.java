/*
 * Stand-in for org.achartengine.ChartFactory of achartengine (a chart library no registry serves
 * in a fitting version): makes chart views.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.DoughnutChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, CombinedXYChart.XYCombinedChartDef[] types) {
        return new GraphicalView(context, new CombinedXYChart(dataset, renderer, types));
    }

    /**
     * All series the dataset holds when drawn, as lines; drawn with straight segments whatever the
     * smoothness.
     */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        CombinedXYChart.XYCombinedChartDef[] lines = { new CombinedXYChart.XYCombinedChartDef("Line") };
        return new GraphicalView(context, new CombinedXYChart(dataset, renderer, lines));
    }

    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
            DefaultRenderer renderer) {
        return new GraphicalView(context, new DoughnutChart(dataset, renderer));
    }
}
