/*
 * Runs only while the activity's pickerDirty flag is false. ShareSummaryClickListener sets that
 * flag, so once the summary share has run, this button does nothing. On each allowed click it also
 * logs an analytics event first.
 */
package com.zaldatra.timesup;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

/**
 * Dialog button that copies activity.shareText to the clipboard and then offers it through a share
 * chooser.
 */
class ShareMomentsClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ShareMomentsClickListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Analytics.logClick(activity, "Actually sharing moments");
        // When pickerDirty is true, no clipboard write, share chooser or explicit dismiss happens.
        if(activity.pickerDirty == false)
        {
            // Before Honeycomb only the older text-based ClipboardManager exists; newer platforms
            // take a ClipData with a label.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(activity.shareText);
            }
            else
            {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(activity.resources.getString(R.string.labelForClipboard), activity.shareText);
                clipboard.setPrimaryClip(clip);
            }
            // Confirms the copy with a long toast before the share chooser opens.
            Toast.makeText(activity.getApplicationContext(), activity.resources.getString(R.string.textInClipboard), Toast.LENGTH_LONG).show();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK with EXCLUDE_FROM_RECENTS keeps the chooser out of the recent-apps list.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.shareText);
            shareIntent.setType("text/plain");
            // createChooser asks the user to pick a target every time, titled "Share".
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
            dialog.dismiss();
        }
    }
}
