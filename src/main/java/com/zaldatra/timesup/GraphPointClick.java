/*
 * Responds to taps on the weekly chart by logging the click. If achartengine reports a point under
 * the tap, it enlarges the points and shows a date-and-hours tooltip through
 * GraphFragment.showPointLabel. Otherwise it shrinks the points back and clears any label.
 */
package com.zaldatra.timesup;

import android.view.View;
import android.widget.RelativeLayout;

import org.achartengine.model.SeriesSelection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class GraphPointClick implements View.OnClickListener {
    final GraphFragment fragment;

    GraphPointClick(GraphFragment graphFragment) {
        fragment = graphFragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.logClick(fragment.activity, "Weekly graph click");

        SimpleDateFormat weekDateFormat = new SimpleDateFormat("dd-MMM");
        // The x values are local midnights already shifted by the zone offset.
        weekDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SeriesSelection tappedPoint = fragment.chartView.getCurrentSeriesAndPoint();

        if (tappedPoint != null) {

            // Cached on the fragment; showPointLabel itself draws into graphLayout.
            fragment.graphsLayout = (RelativeLayout)fragment.rootView.findViewById(R.id.relLayoutGraphs);

            long millis = (long)tappedPoint.getXValue();
            String graphDate = weekDateFormat.format(new Date(millis));
            double markerValue = tappedPoint.getValue();

            fragment.chartRenderer.setPointSize(15.0f);
            // Clearing the layout drops any earlier marker and overlay before the chart is put
            // back.
            fragment.graphLayout.removeAllViews();
            fragment.graphLayout.addView(fragment.chartView);
            fragment.showPointLabel(markerValue, graphDate);

        } else {
            // A tap away from every point shrinks the points back and leaves only the chart.
            fragment.chartRenderer.setPointSize(7.5f);
            fragment.graphLayout.removeAllViews();
            fragment.graphLayout.addView(fragment.chartView);
        }
    }
}
