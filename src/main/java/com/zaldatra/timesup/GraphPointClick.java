package com.zaldatra.timesup;

import android.view.View;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows or clears the label for a tapped point.
 */
class GraphPointClick implements View.OnClickListener {
    final GraphFragment fragment;

    GraphPointClick(GraphFragment graphFragment) {
        fragment = graphFragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.logGraphClick(fragment.activity, "Weekly graph click");

        SimpleDateFormat weekDateFormat = new SimpleDateFormat("dd-MMM");

        a.a.b.c tappedPoint = fragment.chartView.getCurrentSeriesAndPoint();

        if (tappedPoint != null) {

            fragment.graphsLayout = (RelativeLayout)fragment.rootView.findViewById(R.id.relLayoutGraphs);

            long millis = (long)tappedPoint.b();
            String graphDate = weekDateFormat.format(new Date(millis));
            double markerValue = tappedPoint.c();

            // Enlarges points while one is selected and resets them to 7.5 on a miss. Re-adding
            // the chart makes the new size show.
            fragment.chartRenderer.e(15.0f);
            // This also removes the old marker and tooltip views.
            fragment.graphLayout.removeAllViews();
            fragment.graphLayout.addView(fragment.chartView);
            fragment.showPointLabel(markerValue, graphDate);

        } else {
            fragment.chartRenderer.e(7.5f);
            fragment.graphLayout.removeAllViews();
            fragment.graphLayout.addView(fragment.chartView);
        }
    }
}
