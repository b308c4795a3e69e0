package com.zaldatra.timesup;

import android.view.View;

class DailyEditFabClickListener implements View.OnClickListener {

    final DailyFragment owner;

    DailyEditFabClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.onEditButtonClicked();
        owner.setFabIcon(R.drawable.ic_check_white_24dp);
        // Edit mode starts only after the FAB icon has been switched to the check mark.
        owner.startEditMode();
    }
}
