package com.zaldatra.timesup;

import android.view.View;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

import java.util.ArrayList;

// tapping a pie slice filters by that slice's activity
class PieClickListener implements View.OnClickListener {

    final DailyFragment.DayAdapter holder;
    final int categoryId;

    PieClickListener(DailyFragment.DayAdapter h, int i) {
        holder = h;
        categoryId = i;
    }

    @Override
    public void onClick(View v) {

        SeriesSelection currentSeriesAndPoint = ((GraphicalView) v).getCurrentSeriesAndPoint();

        // Kept so a second tap on the current filter can be detected.
        int oldFilter = holder.fragment.activityFilter;

        if (currentSeriesAndPoint != null) {

            int tapped = currentSeriesAndPoint.getPointIndex();
            // Takes the slice types from the first to the last occurrence of categoryId in
            // getDayIndexes, with the end made inclusive by the +1. categoryId must be present,
            // because indexOf's -1 makes subList throw.
            ArrayList<Integer> namesFiltered = new ArrayList<>(holder.fragment.dayDataStore.getSliceTypes()
                    .subList(holder.fragment.dayDataStore.getDayIndexes().indexOf(categoryId)
                            , holder.fragment.dayDataStore.getDayIndexes()
                            .lastIndexOf(categoryId) + 1));

            // The tapped point's index selects an activity from that range.
            holder.fragment.activityFilter = namesFiltered.get(tapped);
        }

        // tapping nothing, the active filter again or an empty slice clears the filter
        if (currentSeriesAndPoint == null || oldFilter == holder.fragment.activityFilter ||
                holder.fragment.activityFilter == 0) holder.fragment.activityFilter = -1;

        // refresh legend text
        holder.fragment.loadDayLegend(categoryId);
        Analytics.logGraphClick(holder.fragment.activity, "Pie click");
        holder.fragment.adapter.refreshAllPies();
    }
} // end ClickListener
