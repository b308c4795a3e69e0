/*
 * Stand-in for AChartEngine's GraphicalView: a view that draws its chart and answers which series
 * and point lie under the last touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {

    private final AbstractChart mChart;
    private final Paint mPaint = new Paint();
    private final PointF mLastTouch = new PointF(-1, -1);

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTouch.set(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    /** The series and point under the last touch, or null when there is none. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return mChart.getSeriesAndPointForScreenCoordinate(mLastTouch, getWidth(), getHeight());
    }

    public AbstractChart getChart() {
        return mChart;
    }

    public void repaint() {
        postInvalidate();
    }
}
