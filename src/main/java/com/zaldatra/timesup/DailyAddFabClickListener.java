/*
 * Click handler that forwards any click to the owning fragment's showAddActivityDialog, whatever
 * view was clicked.
 */
package com.zaldatra.timesup;

import android.view.View;

class DailyAddFabClickListener implements View.OnClickListener {

    final DailyFragment owner;

    DailyAddFabClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.showAddActivityDialog();
    }
}
