/*
 * Stand-in for AChartEngine's XYChart, the chart of a time chart view: inside the renderer's
 * margins and scaled to its axis ranges, each series is a plain line through its points with a
 * filled dot of the point size at each point, under the title and between the two axes at the
 * left and bottom. The point picked for a touch is the nearest one within the selectable buffer.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * This stub is concrete and draws no axis labels, grid or legend, all of which the library's
 * charts draw.
 */
public class XYChart extends AbstractChart {

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    /** The plot area of the last drawing or hit test. */
    private final Rect mScreenR = new Rect();

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    private void setScreen(int x, int y, int width, int height) {
        int[] margins = mRenderer.getMargins();
        mScreenR.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2]);
    }

    private static double scale(double value, double min, double max, int length) {
        return max == min ? 0 : (value - min) / (max - min) * length;
    }

    /** The pixels (x, y) of a point given in chart units (x, y). */
    public double[] toScreenPoint(double[] realPoint) {
        return new double[]{
                mScreenR.left + scale(realPoint[0], mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), mScreenR.width()),
                mScreenR.bottom - scale(realPoint[1], mRenderer.getYAxisMin(), mRenderer.getYAxisMax(), mScreenR.height())};
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        setScreen(x, y, width, height);
        paint.setAntiAlias(mRenderer.isAntialiasing());
        paint.setColor(mRenderer.getAxesColor());
        paint.setStrokeWidth(0);
        paint.setTextSize(mRenderer.getChartTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mRenderer.getChartTitle(), mScreenR.centerX(), mScreenR.top + paint.getTextSize(), paint);
        canvas.drawLine(mScreenR.left, mScreenR.top, mScreenR.left, mScreenR.bottom, paint);
        canvas.drawLine(mScreenR.left, mScreenR.bottom, mScreenR.right, mScreenR.bottom, paint);
        canvas.save();
        canvas.clipRect(mScreenR);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(i);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            double[] previous = null;
            for (int j = 0; j < series.getItemCount(); j++) {
                double[] point = toScreenPoint(new double[]{series.getX(j), series.getY(j)});
                if (previous != null) {
                    canvas.drawLine((float) previous[0], (float) previous[1], (float) point[0], (float) point[1], paint);
                }
                // Every point is a filled circle here, whatever the series renderer's point style
                // or fill setting, unlike the library.
                canvas.drawCircle((float) point[0], (float) point[1], mRenderer.getPointSize(), paint);
                previous = point;
            }
        }
        canvas.restore();
    }

    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(PointF point, int width, int height) {
        setScreen(0, 0, width, height);
        SeriesSelection nearest = null;
        double nearestDistance = mRenderer.getSelectableBuffer();
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            for (int j = 0; j < series.getItemCount(); j++) {
                double[] screen = toScreenPoint(new double[]{series.getX(j), series.getY(j)});
                double distance = Math.hypot(screen[0] - point.x, screen[1] - point.y);
                if (distance <= nearestDistance) {
                    nearest = new SeriesSelection(i, j, series.getX(j), series.getY(j));
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }
}
