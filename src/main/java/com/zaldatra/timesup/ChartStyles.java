/*
 * Builds achartengine renderers for a pie chart and the weekly line chart. The constructor reads
 * pixel sizes from dimension resources into static fields that the static createChartStyle then
 * applies, so a ChartStyles must be constructed before that method is called or those sizes stay
 * zero. createSeriesStyle is an instance method because it needs the context and TimerManager's
 * preferences to pick the personal or business accent color.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartStyles {

    /**
     * Static, so every instance shares them and the most recently constructed one sets them.
     */
    public static int lineWidth, labelTextSize, selectableBuffer, titleSize;
    public static float pointSize;
    Context context;
    TimerManager timerManager;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public ChartStyles(Context context) {
        this.context = context;
        timerManager = TimerManager.getInstance(context);

        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.lineWidth);
        labelTextSize = context.getResources().getDimensionPixelSize(R.dimen.labelsTextSize);
        selectableBuffer = context.getResources().getDimensionPixelSize(R.dimen.selectableBuffer);
        pointSize = context.getResources().getDimensionPixelSize(R.dimen.setPointSize);
        titleSize = context.getResources().getDimensionPixelSize(R.dimen.titleSize);
        // Reuses TimerManager's preference file, so the USING_BUSINESS flag read here is the one
        // the timer code reads and writes.
        prefs = timerManager.prefs;
        editor = timerManager.editor;
    }

    public static DefaultRenderer createPieStyle() {
        DefaultRenderer pieStyle = new DefaultRenderer();

        pieStyle.setScale(1.207f);
        // The pie is fixed in place with no zoom, pan, legend or labels, but clicks stay enabled
        // below so slices can be selected.
        pieStyle.setZoomEnabled(false);
        pieStyle.setPanEnabled(false);
        pieStyle.setShowLegend(false);
        pieStyle.setStartAngle(270.0f);
        pieStyle.setInScroll(true);
        pieStyle.setShowLabels(false);
        pieStyle.setFitLegend(false);
        pieStyle.setAntialiasing(true);
        pieStyle.setClickEnabled(true);

        return pieStyle;

    }

    public static XYMultipleSeriesRenderer createChartStyle() {
        XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();

        chartRenderer.setXRoundedLabels(false);
        // Zoom and pan stay on with the zoom buttons hidden, so gestures drive them; the
        // selectable buffer widens the tap area around each point.
        chartRenderer.setZoomEnabled(true);
        chartRenderer.setPanEnabled(true);
        chartRenderer.setZoomButtonsVisible(false);
        chartRenderer.setClickEnabled(true);
        chartRenderer.setSelectableBuffer(selectableBuffer);
        chartRenderer.setAntialiasing(true);
        chartRenderer.setShowLegend(false);
        chartRenderer.setLabelsTextSize(labelTextSize);
        chartRenderer.setPointSize(pointSize);
        chartRenderer.setAxesColor(Color.BLACK);
        chartRenderer.setLabelsColor(Color.BLACK);
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        chartRenderer.setXLabelsColor(Color.BLACK);
        chartRenderer.setChartTitleTextSize(titleSize);
        // Alpha 0 makes the margin area fully transparent, letting the layout background show
        // through.
        chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        return chartRenderer;

    }

    public XYSeriesRenderer createSeriesStyle() {

        XYSeriesRenderer seriesStyle = new XYSeriesRenderer();
        // Business mode draws the line in the business accent color; personal mode, or a missing
        // key, uses the regular accent.
        if(prefs.getBoolean("USING_BUSINESS", false)) {
            seriesStyle.setColor(context.getResources().getColor(R.color.color_accent_business));
        } else seriesStyle.setColor(context.getResources().getColor(R.color.color_accent));
        seriesStyle.setPointStyle(PointStyle.CIRCLE);
        seriesStyle.setFillPoints(true);
        seriesStyle.setLineWidth(lineWidth);
        seriesStyle.setFillBelowLine(false);

        return seriesStyle;
    }
}
