/*
 * Touch handler that hides the pie while editFab is clickable, then forwards the touch as a click.
 */
package com.zaldatra.timesup;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {

    final DailyFragment owner;

    TouchDismissListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (owner.editFab.isClickable())
            owner.setPieVisible(false);
        v.performClick();
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
