/*
 * Stand-in for AChartEngine's CategorySeries: the values of a pie.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final List<Double> mValues = new ArrayList<>();

    /**
     * The title is dropped here, whereas the library keeps it for getTitle.
     */
    public CategorySeries(String title) {
    }

    public void add(double value) {
        mValues.add(value);
    }

    public double getValue(int index) {
        return mValues.get(index);
    }

    public int getItemCount() {
        return mValues.size();
    }
}
