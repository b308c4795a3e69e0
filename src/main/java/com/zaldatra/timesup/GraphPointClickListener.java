package com.zaldatra.timesup;

import android.view.View;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

class GraphPointClickListener implements View.OnClickListener {
    //listener for when a graph point is selected
    final GraphsFragment fragment;

    GraphPointClickListener(GraphsFragment f) {
        fragment = f;
    }
    @Override
    public void onClick(View v) {
        //graph clicked
        Analytics.logGraphClick(fragment.activity, "Monthly graph click");
        // Same "dd-MMM" pattern as the chart's axis labels.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM");
        // Null when the tap hit no point. Then no label is shown.
        a.a.b.c selection = fragment.lineChart.getCurrentSeriesAndPoint();
        if (selection != null) {
            //show annotation
            fragment.graphsLayout = (RelativeLayout) fragment.rootView
                    .findViewById(R.id.relLayoutGraphs);
            // The point's x value is the day's timestamp in milliseconds.
            long ms = (long) selection.b();
            String date = sdf.format(new Date(ms));
            double v2 = selection.c();
            fragment.showLabel(v2, date);
        }
    }
}
