package com.zaldatra.timesup;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {

    final DailyFragment owner;

    SecondaryClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        // Only opens the add-activity dialog; the editing state is untouched.
        owner.showAddActivityDialog();
    }
}
