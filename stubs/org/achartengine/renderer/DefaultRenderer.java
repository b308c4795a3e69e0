/*
 * Stand-in for AChartEngine's DefaultRenderer: a chart's settings and its series renderers. The
 * settings are kept as given; the charts read those they draw with.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private float mScale = 1;
    private float mStartAngle = 0;
    /**
     * Zoom, zoom buttons, pan, legend, labels, fit-legend, click and scroll settings are only
     * stored: no stub chart reads them, whereas the library's charts and views act on them.
     */
    private boolean mZoomEnabled = true, mZoomButtonsVisible, mPanEnabled = true, mShowLegend = true,
            mShowLabels = true, mFitLegend, mAntialiasing = true, mClickEnabled, mInScroll;
    /**
     * The labels color is stored but never read in these stubs.
     */
    private int mSelectableBuffer = 15, mAxesColor, mLabelsColor;
    /**
     * The labels text size is stored but never read in these stubs.
     */
    private float mLabelsTextSize = 10, mChartTitleTextSize = 15;
    private String mChartTitle = "";

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    public int getSelectableBuffer() {
        return mSelectableBuffer;
    }

    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getChartTitleTextSize() {
        return mChartTitleTextSize;
    }

    public void setChartTitleTextSize(float textSize) {
        mChartTitleTextSize = textSize;
    }

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }
}
