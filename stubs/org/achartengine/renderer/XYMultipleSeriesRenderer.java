/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings of an XY (time) chart, kept
 * as given.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private boolean mXRoundedLabels = true;
    private float mPointSize = 3;
    private int mXLabelsColor, mYLabelsColor, mMarginsColor;

    public void setXRoundedLabels(boolean rounded) {
        mXRoundedLabels = rounded;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }
}
