/*
 * Stand-in for AChartEngine (org.achartengine), a chart library that no registry serves. The
 * charts draw their values as plain shapes; see GraphicalView and the chart classes.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }
}
