package com.zaldatra.timesup;

import android.view.View;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

import java.util.ArrayList;

// tapping a pie slice filters by that slice's activity
class PieClickListener implements View.OnClickListener {

    final DailyFragment.DayAdapter holder;
    final int dayIndex;

    PieClickListener(DailyFragment.DayAdapter h, int i) {
        holder = h;
        dayIndex = i;
    }

    @Override
    public void onClick(View v) {

        SeriesSelection currentSeriesAndPoint = ((GraphicalView) v).getCurrentSeriesAndPoint();

        // Kept so a second tap on the current filter can be detected.
        int oldFilter = holder.fragment.activityFilter;

        if (currentSeriesAndPoint != null) {

            int tapped = currentSeriesAndPoint.getPointIndex();
            // Takes the slice types from the first to the last occurrence of dayIndex in
            // getDayIndexes, with the end made inclusive by the +1. dayIndex must be present,
            // because indexOf's -1 makes subList throw.
            ArrayList<Integer> dayTypes = new ArrayList<>(holder.fragment.dayDataStore.getSliceTypes()
                    .subList(holder.fragment.dayDataStore.getDayIndexes().indexOf(dayIndex)
                            , holder.fragment.dayDataStore.getDayIndexes()
                            .lastIndexOf(dayIndex) + 1));

            // The tapped point's index selects an activity from that range.
            holder.fragment.activityFilter = dayTypes.get(tapped);
        }

        // tapping nothing, the active filter again or an empty slice clears the filter
        if (currentSeriesAndPoint == null || oldFilter == holder.fragment.activityFilter ||
                holder.fragment.activityFilter == 0) holder.fragment.activityFilter = -1;

        // refresh legend text
        holder.fragment.loadDayLegend(dayIndex);
        Analytics.logClick(holder.fragment.activity, "Pie click");
        holder.fragment.adapter.refreshAllPies();
    }
} // end ClickListener
