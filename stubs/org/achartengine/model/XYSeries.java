/*
 * Stand-in for AChartEngine's XYSeries: the (x, y) points of one line, in the order added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final List<double[]> mPoints = new ArrayList<>();

    /**
     * The title is dropped here, whereas the library keeps it for getTitle.
     */
    public XYSeries(String title) {
    }

    public void add(double x, double y) {
        mPoints.add(new double[]{x, y});
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }

    public int getItemCount() {
        return mPoints.size();
    }
}
