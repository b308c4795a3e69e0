/*
 * UI-thread step that adds the finished legend icons to legendInner, then fades legendInner in and
 * legendOuter out.
 */
package com.zaldatra.timesup;

import android.widget.ImageView;

class LegendAnimRunnable implements Runnable {

    final ImageView[] views;
    final LegendIconTask task;

    LegendAnimRunnable(LegendIconTask task, ImageView[] views) {

        this.task = task;
        this.views = views;
    }

    @Override
    public void run() {

        // Loops to activityTypes.length, so views must hold that many icons in the same order.
        for (int i = 0; i < task.activityTypes.length; i++)
            task.owner.legendInner.addView(views[i]);

        task.owner.legendInner.startAnimation(task.owner.fadeInAnim);
        task.owner.legendOuter.startAnimation(task.owner.fadeOutAnim);
    }
}
