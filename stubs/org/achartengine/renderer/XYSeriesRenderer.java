/*
 * Stand-in for AChartEngine's XYSeriesRenderer: how the line and points of one XY series are
 * drawn, kept as given.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle mPointStyle;
    /**
     * The point style and both fill flags are stored but never read in this stub's XYChart, unlike
     * in the library.
     */
    private boolean mFillPoints, mFillBelowLine;
    private float mLineWidth = 1;

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }
}
