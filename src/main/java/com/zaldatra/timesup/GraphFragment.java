/*
 * Shows a line chart of the hours spent on one activity per week, with an icon that opens an
 * activity picker and tap-to-label points. onCreateView wires the singletons, loads the slice data
 * and draws the graph for the current activity. ActivityDialogClick, ActivityPickClick and
 * GraphPointClick then work through this fragment's package-private fields, redrawing via
 * drawWeeklyGraph and labelling via showPointLabel. Each point is one week ending with the current
 * week, and the number of weeks grows with the age of the earliest logged row, never below seven.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GraphFragment extends Fragment {

    /**
     * Left margin of the chart renderer in pixels, refreshed on each redraw.
     */
    int leftMargin;
    RecyclerView activityRecycler;
    LayoutInflater inflater;
    ImageView activityImage;
    View dialogView;
    TimerManager timerManager;
    /**
     * Zero-size view placed at the tapped point so the tooltip has an anchor; replaced on each
     * tap.
     */
    View markerView;
    RelativeLayout graphsLayout;
    RelativeLayout graphLayout;
    View rootView;
    GraphicalView chartView;
    TimesDbHelper dbHelper;
    MainActivity activity;
    ActivityRepository registry;
    ToolTipView tooltipView;
    /**
     * Full-size overlay that hosts the point tooltip; removed and recreated on each tap.
     */
    ToolTipRelativeLayout overlayView;
    AlertDialog activityDialog;
    /**
     * Tutorial tooltip shown on first visit, kept so the picker click can remove it.
     */
    ToolTipView pendingTooltip;
    XYMultipleSeriesRenderer chartRenderer;
    /**
     * Screen height in pixels, used to size the picker dialog.
     */
    int screenHeight;
    Resources resources;
    SharedPreferences prefs;
    TimesDataManager weeklyStats;
    int businessFlag;
    ChartStyles chartStyles;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inf.inflate(R.layout.fragment_graphs, container, false);

        activity = (MainActivity) getActivity();
        context = getActivity();

        dbHelper = activity.timesDb;
        registry = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        weeklyStats = TimesDataManager.getInstance(context);
        // Slices are loaded before the first draw because getWeeklyHours reads them.
        weeklyStats.loadSlices();
        // Constructing ChartStyles fills the static sizes that createChartStyle applies in
        // drawWeeklyGraph.
        chartStyles = new ChartStyles(context);
        resources = context.getResources();
        screenHeight = resources.getDisplayMetrics().heightPixels;
        prefs = timerManager.prefs;

        activityImage = (ImageView) rootView.findViewById(R.id.actDialog);
        activityImage.setImageBitmap(registry.getIcon(timerManager.getCurrentActivity()));

        // businessFlag selects which rows getWeeksToShow reads: 0 for personal, 1 for business.
        if(!prefs.getBoolean("USING_BUSINESS", false)) { businessFlag = 0;}
        else businessFlag = 1;

        drawWeeklyGraph(timerManager.getCurrentActivity(),getWeeksToShow());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        // Kept for ActivityDialogClick, which inflates the dialog layout with it.
        inflater = getLayoutInflater(savedInstanceState);

        activityImage.setOnClickListener(new ActivityDialogClick(this,dialogBuilder));

        // Tutorial (2, 0) keeps appearing until it is marked as shown, which happens when the icon
        // is tapped.
        if (!weeklyStats.isTutShown(2, 0)) {
            pendingTooltip = weeklyStats.showTutorial(2, 0, activityImage, (RelativeLayout) rootView.findViewById(R.id.relLayoutGraphs), resources.getColor(R.color.color_primary));
        }

        return rootView;
    }

    /**
     * Counts whole weeks from the earliest row in the current mode up to now and adds one for the
     * current week, with a floor of 7. An earliest start 50 days ago gives 50 / 7 = 7, plus 1, so
     * 8 weeks; with no rows the result is 7.
     */
    public int getWeeksToShow() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor selectCursor = db.query("timesdb", new String[]{"end", "start", "activity, business"}, "business = " + businessFlag, null, null, null, "start");

        int weeks = 7;
        if(selectCursor.getCount() > 0) {
            // Rows are ordered by start, so the first row holds the earliest start.
            selectCursor.moveToFirst();
            long earliestTime = selectCursor.getLong(selectCursor.getColumnIndexOrThrow("start"));
            weeks = (int) ((System.currentTimeMillis() - earliestTime) / 86400000 / 7 ) + 1;
            if(weeks < 7) {weeks = 7;}
        }
        selectCursor.close();

        return weeks;
    }

    /**
     * Adds the zone offset in force now, including daylight saving, to UTC millis, so dividing by
     * 86,400,000 splits time at local midnights; this matches TimerManager.getLocalTimeMillis.
     */
    public long getNowMillis(){
        TimeZone tz = TimeZone.getDefault();
        return System.currentTimeMillis() + tz.getOffset(System.currentTimeMillis());
    }

    // Weekly graph methods

    private Date[] getWeekDates(int weeks) {

        // Starts as today's local midnight; the loop shifts it to Monday and steps it back one
        // week per slot.
        long mondayMillis =  (getNowMillis()/86400000)*86400000;

        // Calendar counts Sunday as 1, so dayNum runs from 1 for Monday to 6 for Saturday, and
        // Sunday's 0 becomes 7.
        int dayNum = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;

        dayNum = dayNum != 0 ? dayNum : 7;

        Date[] dates = new Date[weeks];

        int i = weeks;
        i--;
        while (i >= 0) {
            // Subtracting dayNum - 1 days lands on that week's Monday; on a Wednesday dayNum is 3,
            // so two days back. Filling from the last slot backwards puts the current week last
            // and the oldest first.
            dates[i] = new Date(mondayMillis - ((dayNum-1) * 86400000));
            mondayMillis = mondayMillis - (7 * 86400000);
            i--;
        }


        return dates;
    }

    /**
     * Sums slice durations for one activity into per-week buckets, with the current week in the
     * last slot. Each slice's week comes from how many days it lies before the end of last week,
     * and slices older than the oldest slot are dropped.
     */
    private double[] getWeeklyHours(int activity, int weeks) {
        double[] hours = new double[weeks];
        int dayNum = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
        dayNum = dayNum != 0 ? dayNum : 7;
        int totalDays = weeklyStats.getDayCount();
        // With 30 days of data on a Wednesday (dayNum 3), daysSkipped is 26, so a slice at day
        // index 26 gives daysBack 0 and lands in week 1, while index 27 gives -1, the current
        // week.
        int daysSkipped = (totalDays - 1) - dayNum;
        for (
                int i = 0; i < weeklyStats.getSliceDurations().size(); i++)
            if (weeklyStats.getSliceTypes().get(i) == activity) {

                int daysBack = daysSkipped - (weeklyStats.getDayIndexes().get(i));
                int weekIndex = 0;

                if (daysBack >= 0) {
                    // A negative daysBack is the current week; 0 (last week's Sunday) to 6 gives
                    // week 1, and 7 gives week 2.
                    weekIndex = daysBack / 7 + 1;
                }
                // Keeps slices older than the oldest slot from indexing below zero.
                if ((weeks - 1 - weekIndex) >= 0) {
                    // Milliseconds divided by 3,600,000 give hours; 5,400,000 ms adds 1.5.
                    hours[weeks - 1 - weekIndex] = hours[weeks - 1 - weekIndex] + ((double) weeklyStats.getSliceDurations().get(i) / 3600000);
                }
            }

        return hours;

    }



    /**
     * Rebuilds the chart for one activity over the given number of weeks and swaps it into the
     * layout; called on first show and again whenever a new activity is picked.
     */
    void drawWeeklyGraph(int showActivity, int weeks) {

        graphLayout = (RelativeLayout) rootView.findViewById(R.id.lineGraphs);
        // Removes the previous chart so a redraw replaces it instead of stacking on top.
        graphLayout.removeView(chartView);

        TimeSeries series = new TimeSeries("Weekly");

        Date[] dates = getWeekDates(weeks);

        double[] hours = getWeeklyHours(showActivity, weeks);

        for (int i = 0; i < dates.length; i++) {
            // Each point pairs a week's Monday with that week's hours.
            series.add(dates[i], hours[i]);
        }

        XYMultipleSeriesDataset weeklyData = new XYMultipleSeriesDataset();

        weeklyData.addSeries(series);

        XYSeriesRenderer seriesStyle = chartStyles.createSeriesStyle();

        chartRenderer = new XYMultipleSeriesRenderer();

        chartRenderer = ChartStyles.createChartStyle();

        // Index 1 of achartengine's margins array is the left margin.
        leftMargin = chartRenderer.getMargins()[1];

        dates= getWeekDates(weeks);

        chartRenderer.setChartTitle(resources.getString(R.string.weeklyDrawer) + " " + registry.getName(showActivity));
        // The x range spans two days before the sixth-last week to two days after the last. This
        // needs weeks of at least 6, and getWeeksToShow returns 7 or more.
        chartRenderer.setXAxisMin(dates[weeks - 6].getTime() - 86400000*2);
        chartRenderer.setXAxisMax(dates[weeks - 1].getTime() + 86400000*2);
        double maximum = hours[0];
        double minimum = hours[0];
        int i = 1;
        while (i < hours.length) {
            if (hours[i] > maximum) {
                maximum = hours[i];
            }
            if (hours[i] < minimum) {
                minimum = hours[i];
            }
            i++;
        }
        // The y range pads by an eighth of the maximum at both ends; hours from 0 to 8 give a
        // range of -1 to 9.
        chartRenderer.setYAxisMin(minimum - (maximum/8));
        chartRenderer.setYAxisMax(9 * maximum/8);
        chartRenderer.addSeriesRenderer(seriesStyle);

        chartView = ChartFactory.getTimeChartView(context, weeklyData, chartRenderer, "dd-MMM");

        // Taps go to GraphPointClick, which labels the selected point or clears the label.
        chartView.setOnClickListener(new GraphPointClick(this));


        graphLayout.addView(chartView);

    }

    /**
     * Labels the selected point with its date and hours in a tooltip. It needs
     * chartView.getCurrentSeriesAndPoint() to be non-null, which GraphPointClick checks before
     * calling. A zero-size marker view is placed at the point's screen position to anchor the
     * tooltip inside an overlay that covers the chart.
     */
    public void showPointLabel(double hours, String date) {
        // Clears the marker and overlay from an earlier tap so only one label is shown.
        if (overlayView != null) {
            graphLayout.removeView(overlayView);
        }
        if(markerView != null) {
            graphLayout.removeView(markerView);
        }
        markerView = new View(activity);
        RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(0, 0);
        double[] markerPoint = new double[]{chartView.getCurrentSeriesAndPoint().getXValue(),chartView.getCurrentSeriesAndPoint().getValue()};
        // Converts the point's chart values into pixel coordinates within the chart view.
        double[] locationMarker = ((XYChart) chartView.getChart()).toScreenPoint(markerPoint);
        markerParams.setMargins((int) locationMarker[0], (int) locationMarker[1], 0, 0);
        markerView.setLayoutParams(markerParams);
        graphLayout.addView(markerView);
        overlayView = new ToolTipRelativeLayout(activity);

        RelativeLayout.LayoutParams chartParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        overlayView.setLayoutParams(chartParams);
        graphLayout.addView(overlayView);
        // One decimal place, so 1.26 hours shows as 1.3h.
        DecimalFormat onePointFormat = new DecimalFormat("#0.0");
        ToolTip toolTip = new ToolTip().withTextColor(Color.WHITE).withText(date + " : " + onePointFormat.format(hours) + "h").withColor(resources.getColor(R.color.color_primary)).withShadow().withAnimationType(ToolTip.AnimationType.NONE);

        tooltipView = overlayView.showToolTipForView(toolTip, markerView);
        tooltipView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
    }
}
