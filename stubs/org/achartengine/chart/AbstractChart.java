/*
 * Stand-in for AChartEngine's AbstractChart, the base of the charts a GraphicalView shows.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import org.achartengine.model.SeriesSelection;

public abstract class AbstractChart {

    /** Draws the chart into the rectangle at x, y of the given size. */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /** The series and point at the given point of a chart drawn width by height, or null. */
    public abstract SeriesSelection getSeriesAndPointForScreenCoordinate(PointF point, int width, int height);
}
