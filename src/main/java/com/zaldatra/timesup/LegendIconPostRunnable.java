/*
 * UI-thread step that finishes one legend icon: it sets the icon's bitmap, pads it on all sides by
 * pointSize and makes it clickable.
 */
package com.zaldatra.timesup;

import android.graphics.Bitmap;
import android.widget.ImageView;

class LegendIconPostRunnable implements Runnable {

    final LegendIconTask task;
    final ImageView view;
    final Bitmap bitmap;

    LegendIconPostRunnable(LegendIconTask task, ImageView view, Bitmap bitmap) {

        this.task = task;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        view.setImageBitmap(bitmap);
        // This padding replaces the 2 dp padding set while the view was built in the background
        // task.
        view.setPadding(
                task.owner.pointSize,
                task.owner.pointSize,
                task.owner.pointSize,
                task.owner.pointSize);
        // The listener keeps this runnable and reaches the task's activityTypes and owner through
        // it.
        view.setOnClickListener(new LegendClickListener(this));
    }
}
