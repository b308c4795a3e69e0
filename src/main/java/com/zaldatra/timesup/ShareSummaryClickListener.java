/*
 * Shares a text summary built from the activity's selected activity ids. It marks the picker
 * dirty, syncs the selection, sends the statement through a share chooser and closes
 * activityDialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.content.Intent;

class ShareSummaryClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ShareSummaryClickListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Once set, ShareMomentsClickListener stops copying or sharing.
        activity.pickerDirty = true;

        // Runs before selectedActivityIds is read when the statement is built.
        activity.syncSelectedActivities();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.buildShareStatement(activity.selectedActivityIds));
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        activity.activityDialog.dismiss();
    }
}
