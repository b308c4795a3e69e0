package com.zaldatra.timesup;

import android.view.View;
import android.widget.LinearLayout;

class LegendClickListener implements View.OnClickListener {

    final LegendIconPostRunnable owner;

    LegendClickListener(LegendIconPostRunnable owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        Analytics.logClick(owner.task.owner.activity, "Daily legend click");

        // Set the activityFilter to this type
        if (owner.task.owner.activityFilter
                == owner.task.activityTypes[((LinearLayout) v.getParent()).indexOfChild(v)])
            owner.task.owner.activityFilter = -1;
        else
            owner.task.owner.activityFilter = owner.task.activityTypes[((LinearLayout) v.getParent())
                .indexOfChild(v)];

        // Tapping the icon of the current filter clears it to -1. The icon's index in its parent
        // maps into activityTypes, so legend children must keep that order.
        owner.task.owner.loadDayLegend(owner.task.owner.selectedDay);
        owner.task.owner.adapter.refreshAllPies();
    }
}
