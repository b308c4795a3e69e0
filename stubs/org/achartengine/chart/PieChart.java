/*
 * Stand-in for AChartEngine's PieChart: one filled sector per value, in its series renderer's
 * colour, clockwise from the renderer's start angle, with a radius of 0.35 x scale x the shorter
 * side, centred in the chart.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {

    private final CategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    private float radius(int width, int height) {
        return (float) (Math.min(width, height) * 0.35 * mRenderer.getScale());
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            total += mDataset.getValue(i);
        }
        return total;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        float radius = radius(width, height);
        float cx = x + width / 2f, cy = y + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        double total = total();
        float angle = mRenderer.getStartAngle();
        paint.setAntiAlias(mRenderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        // No labels or legend are drawn, unlike AChartEngine, which shows both by default.
        for (int i = 0; i < mDataset.getItemCount() && total > 0; i++) {
            float sweep = (float) (mDataset.getValue(i) / total * 360);
            paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }

    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(PointF point, int width, int height) {
        float dx = point.x - width / 2f, dy = point.y - height / 2f;
        double total = total();
        if (total <= 0 || Math.hypot(dx, dy) > radius(width, height)) {
            return null;
        }
        // Degrees clockwise from the start angle, as the sectors are drawn.
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - mRenderer.getStartAngle()) % 360 + 360) % 360;
        double end = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            end += mDataset.getValue(i) / total * 360;
            if (angle < end) {
                return new SeriesSelection(0, i, mDataset.getValue(i), mDataset.getValue(i));
            }
        }
        return null;
    }
}
