/*
 * Click handler for the big FAB: it logs the click through Analytics first, then calls the
 * fragment's onEditButtonClicked.
 */
package com.zaldatra.timesup;

import android.view.View;

class FabEditClickListener implements View.OnClickListener {

    final DailyFragment owner;

    FabEditClickListener(DailyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        Analytics.logClick(owner.activity, "Editing acts - big FAB");
        owner.onEditButtonClicked();
    }
}
