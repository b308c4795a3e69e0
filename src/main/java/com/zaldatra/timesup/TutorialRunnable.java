/*
 * Shows tip 2 of tutorial tab 0, anchored on the business action view inside mainRoot, and stores
 * the result on the activity. The stored value is null if the tip was already shown. The tip is
 * then marked shown either way.
 */
package com.zaldatra.timesup;

import android.widget.RelativeLayout;

class TutorialRunnable implements Runnable
{
    final MainActivity activity;

    TutorialRunnable(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void run()
    {
        activity.tutorialView = activity.timesDataManager.showTutorial(0, 2, activity.findViewById(R.id.action_business), (RelativeLayout) activity.findViewById(R.id.mainRoot), activity.resources.getColor(R.color.color_primary));
        activity.timesDataManager.markTutShown(0, 2);
    }
}
