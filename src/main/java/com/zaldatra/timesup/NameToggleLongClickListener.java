/*
 * Default long-click handler for grid tiles: it flips name visibility across the whole adapter and
 * returns false, so the event is not reported as consumed.
 */
package com.zaldatra.timesup;

import android.view.View;

class NameToggleLongClickListener implements View.OnLongClickListener {

    final ActivityListAdapter adapter;

    NameToggleLongClickListener(ActivityListAdapter a) {
        adapter = a;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.toggleNamesShown();
        return false;
    }
}
