package com.zaldatra.timesup;

import android.view.View;

class DailyDeleteFabClickListener implements View.OnClickListener {

    final DailyFragment owner;

    DailyDeleteFabClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // Starts the delete mode through startDeleteMode, whereas DailyEditFabClickListener starts the
        // edit mode instead.
        owner.onEditButtonClicked();
        owner.setFabIcon(R.drawable.ic_check_white_24dp);
        owner.startDeleteMode();
    }
}
