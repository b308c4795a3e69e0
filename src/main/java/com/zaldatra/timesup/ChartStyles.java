package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The constructor fills the static dimension fields that createChartStyle reads, so an instance
 * must exist first; until then those fields are 0.
 */
public class ChartStyles {

    public static int lineWidth, labelTextSize, selectableBuffer, titleSize;
    public static float pointSize;
    Context context;
    TimerManager timerManager;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public ChartStyles(Context context) {
        this.context = context;
        timerManager = TimerManager.getInstance(context);

        // Dimensions are converted to whole pixels.
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.lineWidth);
        labelTextSize = context.getResources().getDimensionPixelSize(R.dimen.labelsTextSize);
        selectableBuffer = context.getResources().getDimensionPixelSize(R.dimen.selectableBuffer);
        pointSize = context.getResources().getDimensionPixelSize(R.dimen.setPointSize);
        titleSize = context.getResources().getDimensionPixelSize(R.dimen.titleSize);
        prefs = timerManager.prefs;
        editor = timerManager.editor;
    }

    public static DefaultRenderer createLineStyle() {
        DefaultRenderer _lineStyle = new DefaultRenderer();

        _lineStyle.setScale(1.207f);
        _lineStyle.setZoomEnabled(false);
        _lineStyle.setPanEnabled(false);
        _lineStyle.setShowLegend(false);
        _lineStyle.setStartAngle(270.0f);
        _lineStyle.setInScroll(true);
        _lineStyle.setShowLabels(false);
        _lineStyle.setFitLegend(false);
        _lineStyle.setAntialiasing(true);
        _lineStyle.setClickEnabled(true);

        return _lineStyle;

    }

    public static XYMultipleSeriesRenderer createChartStyle() {
        XYMultipleSeriesRenderer _chartRenderer = new XYMultipleSeriesRenderer();

        _chartRenderer.setXRoundedLabels(false);
        _chartRenderer.setZoomEnabled(true);
        _chartRenderer.setPanEnabled(true);
        _chartRenderer.setZoomButtonsVisible(false);
        _chartRenderer.setClickEnabled(true);
        // The tap tolerance around points comes from the selectableBuffer dimension.
        _chartRenderer.setSelectableBuffer(selectableBuffer);
        _chartRenderer.setAntialiasing(true);
        _chartRenderer.setShowLegend(false);
        _chartRenderer.setLabelsTextSize(labelTextSize);
        _chartRenderer.setPointSize(pointSize);
        _chartRenderer.setAxesColor(Color.BLACK);
        _chartRenderer.setLabelsColor(Color.BLACK);
        _chartRenderer.setYLabelsColor(0, Color.BLACK);
        _chartRenderer.setXLabelsColor(Color.BLACK);
        _chartRenderer.setChartTitleTextSize(titleSize);
        // Alpha 0, so this color is fully transparent.
        _chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        return _chartRenderer;

    }

    /**
     * The series color follows the current mode.
     */
    public XYSeriesRenderer createSeriesStyle() {

        XYSeriesRenderer seriesStyle = new XYSeriesRenderer();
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
