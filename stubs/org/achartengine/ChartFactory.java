/*
 * Stand-in for AChartEngine (org.achartengine), a chart library that no registry serves. The
 * charts draw their values as plain shapes; see GraphicalView and the chart classes.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.PieChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }

    /** A time chart; the stand-in draws no axis labels, so the date format goes unused. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new XYChart(dataset, renderer));
    }
}
