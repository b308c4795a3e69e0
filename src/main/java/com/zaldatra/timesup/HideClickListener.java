/*
 * Click handler that forwards every click to the owning fragment's onEditButtonClicked, whatever
 * view fired it.
 */
package com.zaldatra.timesup;

import android.view.View;

class HideClickListener implements View.OnClickListener {

    final DailyFragment owner;

    HideClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.onEditButtonClicked();
    }
}
