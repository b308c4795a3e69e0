/*
 * Handles checkbox taps in a multi-choice dialog of recent activities. Checking a row appends the
 * activity id found at the same index of the activity store's recents to the main activity's
 * selection list. Unchecking removes one matching id, so one copy of a duplicate stays.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Keeps selectedActivityList in step with the checked rows; which indexes into getRecents().
 */
class ShareActivityChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    /**
     * The main activity owns both the selection list and the activity store read here.
     */
    final MainActivity activity;

    ShareActivityChoiceListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        if(isChecked)
        {
            // Every check adds the id, so the same id can be added more than once.
            activity.selectedActivityList.add(activity.activityStore.getRecents()[which]);
        }
        else if(activity.selectedActivityList.contains(activity.activityStore.getRecents()[which]))
        {
            // remove by value, not by index
            activity.selectedActivityList.remove(Integer.valueOf(activity.activityStore.getRecents()[which]));
        }
    }
}
