/*
 * Empties legendOuter and resets its alpha to 1, then moves every icon from legendInner into it.
 */
package com.zaldatra.timesup;

import android.widget.ImageView;

class ViewTransferRunnable implements Runnable {

    final DailyFragment owner;

    ViewTransferRunnable(DailyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.legendOuter.removeAllViews();
        owner.setViewAlpha(owner.legendOuter, 1f);

        for (int i = 0, l = owner.legendInner.getChildCount(); i < l; i++) {
            // Always takes child 0, because each removal shifts the rest down. The count l is
            // fixed before the loop, so each child is moved exactly once.
            ImageView child = (ImageView) owner.legendInner.getChildAt(0);
            owner.legendInner.removeView(child);
            owner.legendOuter.addView(child);
        }
    }

}
