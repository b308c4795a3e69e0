/*
 * Handles a tap on one row of the activity picker: the row's adapter position indexes
 * registry.getRecents(), and that activity's weekly graph and icon replace the current ones before
 * the dialog closes.
 */
package com.zaldatra.timesup;

import android.view.View;

class ActivityPickClick implements View.OnClickListener {
    final ActivityDialogClick parentClick;

    ActivityPickClick(ActivityDialogClick parentClick) {
        this.parentClick = parentClick;
    }

    @Override
    public void onClick(View v) {
        int showActivity = parentClick.fragment.activityRecycler.getChildAdapterPosition(v);
        parentClick.fragment.drawWeeklyGraph(parentClick.fragment.registry.getRecents()[showActivity], parentClick.fragment.getWeeksToShow());
        parentClick.fragment.activityImage.setImageBitmap(parentClick.fragment.registry.getIcon(parentClick.fragment.registry.getRecents()[showActivity]));
        parentClick.fragment.activityDialog.dismiss();
        if (parentClick.fragment.tooltipView != null) {
            // Drops any point label, which belonged to the chart just replaced.
            parentClick.fragment.tooltipView.remove();
        }
    }
}
