/*
 * Stand-in for AChartEngine's SeriesSelection: a series and a point of it, with its values.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int mPointIndex;
    private final double mXValue;
    private final double mValue;

    /**
     * The series index is dropped, so this stub has no getSeriesIndex, which the library provides.
     */
    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        mPointIndex = pointIndex;
        mXValue = xValue;
        mValue = value;
    }

    public int getPointIndex() {
        return mPointIndex;
    }

    public double getXValue() {
        return mXValue;
    }

    public double getValue() {
        return mValue;
    }
}
