/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings of an XY (time) chart, kept
 * as given.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private boolean mXRoundedLabels = true;
    private float mPointSize = 3;
    /**
     * These colors are stored but never read in these stubs.
     */
    private int mXLabelsColor, mYLabelsColor, mMarginsColor;
    /**
     * Unset ranges stay 0 here, so XYChart puts every point at the plot's left or bottom edge. The
     * library fits unset ranges to the data.
     */
    private double mXAxisMin, mXAxisMax, mYAxisMin, mYAxisMax;
    // Top, left, bottom, right, in pixels.
    private final int[] mMargins = {20, 30, 10, 20};

    public void setXRoundedLabels(boolean rounded) {
        mXRoundedLabels = rounded;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    /**
     * The scale argument is ignored, and one color serves all scales; the library keeps a color
     * per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }
}
