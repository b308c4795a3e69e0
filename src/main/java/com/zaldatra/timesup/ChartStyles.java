package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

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

    public static a.a.c.b createLineStyle() {
        a.a.c.b _lineStyle = new a.a.c.b();

        _lineStyle.c(1.207f);
        _lineStyle.e(false);
        _lineStyle.g(false);
        _lineStyle.b(false);
        _lineStyle.d(270.0f);
        _lineStyle.i(true);
        _lineStyle.a(false);
        _lineStyle.c(false);
        _lineStyle.d(true);
        _lineStyle.h(true);

        return _lineStyle;

    }

    public static a.a.c.d createChartStyle() {
        a.a.c.d _chartRenderer = new a.a.c.d();

        _chartRenderer.j(false);
        _chartRenderer.e(true);
        _chartRenderer.g(true);
        _chartRenderer.f(false);
        _chartRenderer.h(true);
        // The tap tolerance around points comes from the selectableBuffer dimension.
        _chartRenderer.f(selectableBuffer);
        _chartRenderer.d(true);
        _chartRenderer.b(false);
        _chartRenderer.b((float) labelTextSize);
        _chartRenderer.e(pointSize);
        _chartRenderer.b(Color.BLACK);
        _chartRenderer.e(Color.BLACK);
        _chartRenderer.a(0, Color.BLACK);
        _chartRenderer.x(Color.BLACK);
        _chartRenderer.a((float) titleSize);
        // Alpha 0, so this color is fully transparent.
        _chartRenderer.s(Color.argb(0, 1, 1, 1));

        return _chartRenderer;

    }

    /**
     * The series color follows the current mode.
     */
    public a.a.c.e createSeriesStyle() {

        a.a.c.e seriesStyle = new a.a.c.e();
        if(prefs.getBoolean("USING_BUSINESS", false)) {
            seriesStyle.a(context.getResources().getColor(R.color.color_accent_business));
        } else seriesStyle.a(context.getResources().getColor(R.color.color_accent));
        seriesStyle.a(a.a.a.g.CIRCLE);
        seriesStyle.b(true);
        seriesStyle.a((float) lineWidth);
        seriesStyle.a(false);

        return seriesStyle;
    }
}
