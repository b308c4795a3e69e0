/*
 * Click handler for a tapped activity in the picker list. It sets up a new session of that
 * activity on the selected day, closes the dialog and shows the pie in add mode.
 */
package com.zaldatra.timesup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class TimeSlotClickListener implements View.OnClickListener {

    final DailyFragment owner;
    final RecyclerView recyclerView;

    TimeSlotClickListener(DailyFragment owner, RecyclerView recyclerView) {

        this.owner = owner;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {

        int position = recyclerView.getChildAdapterPosition(v);
        // dayMillis is a full day unless the selected day is the last one, where it is the
        // milliseconds elapsed so far in the local day.
        owner.dayMillis = 86400000L;

        if (owner.selectedDay == owner.dayCount - 1) {
            owner.dayMillis = owner.getLocalTimeMillis() % 86400000L;
        }

        // The tapped position indexes colorStore.getRecents(), which is the order the list shows
        // activities.
        owner.sessionType = owner.colorStore.getRecents()[position];
        // The session ends now and starts two hours earlier, clamped at 0. At 01:00 it spans 00:00
        // to 01:00.
        owner.sessionEnd = owner.getLocalTimeMillis() % 86400000L;
        // Start two hours before now
        owner.sessionStart = owner.sessionEnd - 7200000L;

        if (owner.sessionStart < 0)
            owner.sessionStart = 0;

        owner.editMode = DailyFragment.ADD;

        owner.pieView.ringPaint.setColor(owner.colorStore.getColor(owner.sessionType));
        owner.dialog.dismiss();
        owner.setPieVisible(true);
        owner.onEditButtonClicked();
        owner.setFabIcon(R.drawable.ic_check_white_24dp);
    }
}
