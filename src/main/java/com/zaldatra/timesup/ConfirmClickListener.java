package com.zaldatra.timesup;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final DailyFragment owner;

    ConfirmClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // Ends editing through finishEditing, whereas SaveClickListener starts a new session
        // instead.
        owner.onEditButtonClicked();
        owner.setFabIcon(R.drawable.ic_check_white_24dp);
        owner.finishEditing();
    }
}
