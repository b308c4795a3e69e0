package com.zaldatra.timesup;

import android.view.View;
import android.widget.RelativeLayout;

import org.achartengine.model.SeriesSelection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class GraphPointClickListener implements View.OnClickListener {
    //listener for when a graph point is selected
    final GraphsFragment fragment;

    GraphPointClickListener(GraphsFragment f) {
        fragment = f;
    }
    @Override
    public void onClick(View v) {
        //graph clicked
        Analytics.logClick(fragment.activity, "Monthly graph click");
        // Same "dd-MMM" pattern as the chart's axis labels.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM");
        // The x values are local midnights already shifted by the zone offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Null when the tap hit no point. Then no label is shown.
        SeriesSelection selection = fragment.lineChart.getCurrentSeriesAndPoint();
        if (selection != null) {
            //show annotation
            fragment.graphsLayout = (RelativeLayout) fragment.rootView
                    .findViewById(R.id.relLayoutGraphs);
            // The point's x value is the day's timestamp in milliseconds.
            long ms = (long) selection.getXValue();
            String date = sdf.format(new Date(ms));
            double hours = selection.getValue();
            fragment.showLabel(hours, date);
        }
    }
}
