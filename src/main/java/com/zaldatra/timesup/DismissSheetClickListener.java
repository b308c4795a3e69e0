/*
 * Click handler that calls the owning fragment's onEditButtonClicked for any click and does
 * nothing else.
 */
package com.zaldatra.timesup;

import android.view.View;

class DismissSheetClickListener implements View.OnClickListener {

    final DailyFragment owner;

    DismissSheetClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.onEditButtonClicked();
    }
}
