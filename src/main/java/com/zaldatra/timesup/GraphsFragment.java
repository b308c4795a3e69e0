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
import java.util.Date;
import java.util.TimeZone;

/**
 * Line chart of daily hours for one activity, with an activity selector and tooltips on tapped
 * points.
 */
public class GraphsFragment extends Fragment {
    View rootView;
    RecyclerView dialogGrid;
    LayoutInflater inflater;
    SharedPreferences prefs;
    Resources resources;
    Context context;
    MainActivity activity;
    ImageView actionImage;
    GraphicalView lineChart;
    View anchorView;
    RelativeLayout graphsLayout;
    ToolTipView labelHandle, tutorialHandle;
    TimerManager timerManager;
    AlertDialog dialog;
    ActivityRepository activityRepository;
    TimesDbHelper dbHelper;
    TimesDataManager dataHelper;
    ChartStyles chartStyles;
    View dialogView;
    ToolTipRelativeLayout overlayView;
    RelativeLayout graphContainer;
    int leftMargin;
    int screenHeight;
    int businessFlag;

    //lets the activity select dialog rebuild the graph
    static void buildGraphFor(GraphsFragment fragment, int id, int d) {
        // buildGraph is private, so listener classes elsewhere in the package redraw through this
        // entry.
        fragment.buildGraph(id, d);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        context = getActivity();
        dbHelper = activity.timesDb;
        activityRepository = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        dataHelper = TimesDataManager.getInstance(context);
        dataHelper.loadSlices();
        chartStyles = new ChartStyles(context);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_graphs, container, false);
        this.resources = context.getResources();
        this.screenHeight = this.resources.getDisplayMetrics().heightPixels;
        this.prefs = timerManager.prefs;
        // The chart only counts rows whose business column equals this flag: 1 in business mode, 0
        // otherwise.
        businessFlag = (!prefs.getBoolean("USING_BUSINESS", false)) ? 0 : 1;
        actionImage = (ImageView) rootView.findViewById(R.id.actDialog);
        actionImage.setImageBitmap(activityRepository.getIcon(
                timerManager.getCurrentActivity()));
        buildGraph(timerManager.getCurrentActivity(), getDayCount());
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Kept on the fragment because the selector listener inflates its dialog layout with it.
        this.inflater = getLayoutInflater(savedInstanceState);
        this.actionImage.setOnClickListener(new
                GraphDialogOpenListener(this, builder));

        //show weekly stats tutorial on first run
        if (!dataHelper.isTutShown(2, 0))
            tutorialHandle = dataHelper.showTutorial(2, 0, actionImage,
                    (RelativeLayout) rootView.findViewById(R.id.relLayoutGraphs),
                    this.resources.getColor(R.color.color_primary));

        return rootView;
    }

    //method for getting min amount of days we want to look backwards at (20) or more
    public int getDayCount() {
        //fetch the earliest date from db and compute how many days we need to display
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int days;

        // Sorted by start ascending, so the first row holds the earliest start for the current
        // mode.
        Cursor eligibleCursor = db.query("timesdb", new String[]{
                        "end",
                        "start",
                        "activity, business"},
                "business = " + businessFlag,
                null,
                null,
                null,
                "start");

        //calculate earliest day, and the difference between that day and today (time diff)
        if (eligibleCursor.getCount() > 0) {
            eligibleCursor.moveToFirst(); //get other values if relevant
            long earliestDay = eligibleCursor.getLong(
                    eligibleCursor.getColumnIndexOrThrow(
                            "start"
                    ));
            eligibleCursor.close();
            // Whole days elapsed plus one for today, so a start 3.5 days ago gives 4. The result
            // is never below 20.
            days = (int) ((System.currentTimeMillis() - earliestDay) / (1000 * 60 * 60 * 24)) + 1;
            if (days < 20)
                return 20;
            return days;
        }
        // No rows for this mode gives the 20-day minimum.
        eligibleCursor.close();
        return 20;
    }

    //getter for warped datetime value
    public long getNowMillis() {
        TimeZone tz = TimeZone.getDefault();
        // The zone offset is added so that flooring to whole days lands on local midnight instead
        // of UTC midnight. The result is not a true epoch instant.
        return System.currentTimeMillis() + tz.getOffset(System.currentTimeMillis());
    }

    //method to generate date tags for each day within timescale
    private Date[] buildDates(int d) {
        Date[] dates;
        // Flooring to a day boundary. dates[d-1] is today and each earlier slot is one day back,
        // so dates[0] is d-1 days ago.
        long now = (getNowMillis() / (1000 * 60 * 60 * 24)) * (1000 * 60 *
                60 * 24);
        dates = new Date[d];
        for (int i = d - 1; i >= 0; i--) {
            dates[i] = new Date(now);
            now -= 1000 * 60 * 60 * 24; //n ms in 1 day
        }
        return dates;
    }

    //method to sum the hours per day for an activity type
    private double[] getHoursPerDay(final int type, final int d) {
        // Slot d-1 is the most recent day, and a slice with day index k goes to slot d-1-k.
        // Indexes older than d days are dropped.
        double[] hours = new double[d];
        for (int i = 0; i < dataHelper.getSliceDurations().size(); i++) {
            if (dataHelper.getSliceTypes().get(i) == type) {
                if (d - 1 - (dataHelper.getDayIndexes().get(i)) >= 0) {
                    hours[d - 1 - (dataHelper.getDayIndexes().get(i))] +=
                            (double) (dataHelper.getSliceDurations().get(i)) / (1000 * 60 * 60);
                }
            }
        }
        // Second pass: starting from the manager's day count, slot j-1 is overwritten with the
        // total for day index di-1. It runs at most d times.
        int di = dataHelper.getDayCount();
        int j = d;

        while (di > dataHelper.getDayCount() - d) {
            double totalDur = 0.0;
            // Stops once the day index goes below zero. Slots not reached keep their first-pass
            // values.
            if (di < 0) break;

            //fetch the slices for the day and sum the total duration
            for (int i = 0; i < dataHelper.getSliceDurations().size(); i++) {
                if (dataHelper.getSliceTypes().get(i) == type) {
                    if (dataHelper.getDayIndexes().get(i) == di - 1) {
                        totalDur += dataHelper.getSliceDurations().get(i);
                    }
                }
            }

            // Milliseconds to hours, e.g. 5,400,000 ms gives 1.5.
            hours[j - 1] = totalDur / (1000 * 60 * 60);

            j--;
            di--;
        }

        return hours;
    }

    //big daddy render method
    //builds an appropriate monthly chart for the current activity
    private void buildGraph(int id, int d) {
        this.graphContainer = (RelativeLayout) rootView.findViewById(R.id.lineGraphs);
        //clear previous
        this.graphContainer.removeView(this.lineChart);
        //create empty series to store data
        TimeSeries series = new TimeSeries("Monthly");
        //placeholders for data
        Date[] dates = buildDates(d);
        double[] outH;
        //set values for each chart's placeholders

        outH = getHoursPerDay(id, d); //displayed time values
        //iterate through the values and add to the series
        for (int i = 0; i < dates.length; i++) {
            series.add(dates[i], outH[i]);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);

        //create a formatter for the series, define color
        XYSeriesRenderer
                renderer = chartStyles.createSeriesStyle();

        //formatter for chart as a whole
        XYMultipleSeriesRenderer multipleRenderer = ChartStyles.createChartStyle();
        this.leftMargin = multipleRenderer.getMargins()[1];
        // A separate array of the same d dates, used only to set the visible x-range.
        Date[] xDates = buildDates(d);


        //title chart with name of activity
        multipleRenderer.setChartTitle(resources.getString(R.string.monthlyDrawer) +
                " " + activityRepository.getName(id));

        // The window shows the last 15 days plus two days of padding on each side. It needs d >=
        // 15. Both callers pass getDayCount(), which is at least 20.
        multipleRenderer.setXAxisMin(xDates[d - 15] //x-range from 15 days ago
                .getTime() - (1000 * 60 * 60 * 24 * 2));
        multipleRenderer.setXAxisMax(xDates[d - 1] //to today
                .getTime() + (1000 * 60 * 60 * 24 * 2));

        //y-ranges
        double max, min;
        // outH always has d >= 20 entries, so index 0 exists.
        max = outH[0]; //fetch max
        min = max; //fetch min
        for (int i = 1; i < outH.length; i++) {
            if (outH[i] > max)
                max = outH[i];
            if (outH[i] < min)
                min = outH[i];
        }
        //set the margins on y axis
        multipleRenderer.setYAxisMin(min - (max / 8)); //an eighth of max below lowest
        // For hours between 0 and 8, the y-axis runs from -1 to 9.
        multipleRenderer.setYAxisMax((max * 9) / 8); //an eighth of max above highest
        //add the custom renderer for this series
        multipleRenderer.addSeriesRenderer(renderer);
        //create timeline view and add to panel
        lineChart = ChartFactory.getTimeChartView(context, dataset, multipleRenderer, "dd-MMM");
        // A tap on the chart shows a tooltip for the selected point.
        lineChart.setOnClickListener(new GraphPointClickListener(this));
        this.graphContainer.addView(lineChart);
    }

    //show a tooltip for the value selected on the graph
    public void showLabel(double y, String x) {
        //remove previous tooltips
        if (this.overlayView != null) this.graphContainer.removeView(overlayView);
        // The old overlay and anchor are removed first, so only one tooltip exists at a time.
        if (this.anchorView != null) this.graphContainer.removeView(anchorView);
        //create an anchor view for the tooltip at the tapped point
        this.anchorView = new View(activity);
        // Zero-size view, positioned by its margins at the tapped point, for the tooltip to attach
        // to.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);

        //retrieve the points tapped on
        double xVal = lineChart.getCurrentSeriesAndPoint().getXValue();
        // The point is read again from the chart here. The y argument is used only for the label
        // text.
        double yVal = lineChart.getCurrentSeriesAndPoint().getValue();

        //convert these points to pixel coords
        XYChart chart = (XYChart) lineChart.getChart();
        double[] in = {xVal, yVal};
        // Chart values (x, y) become pixel coordinates, used below as left and top margins.
        double[] out = chart.toScreenPoint(in);

        //set the view to this position
        layoutParams.setMargins(
                (int) out[0],
                (int) out[1],
                0, 0);
        this.anchorView.setLayoutParams(layoutParams);
        this.graphContainer.addView(anchorView); //temp addView for setting anchor
        //! must be added to current view so offsets work
        this.overlayView = new ToolTipRelativeLayout(activity);
        // The overlay fills the container so the tooltip can sit anywhere over the chart.
        this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.graphContainer.addView(overlayView);

        //create the tooltip, set text and props
        DecimalFormat df = new DecimalFormat("#0.0");
        // A label reads like "<date> : 1.5h". The #0.0 pattern rounds 1.46 to 1.5.
        ToolTip tooltip = new ToolTip()
                .withTextColor(Color.WHITE)
                .withText(x + " : " + df.format(y) + "h")
                .withColor(resources.getColor(R.color.color_primary))
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.NONE);

        //add the view to the overlay and show
        this.labelHandle = this.overlayView.showToolTipForView(tooltip, anchorView);
    }
}
