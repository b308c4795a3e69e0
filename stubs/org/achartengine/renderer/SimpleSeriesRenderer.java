/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer: how one series (or one pie slice) is drawn.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    /**
     * This defaults to 0, a transparent color, where the library defaults to blue.
     */
    private int mColor;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
