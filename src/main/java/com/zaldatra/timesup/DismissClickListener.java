/*
 * Dialog button listener that only closes the dialog it was pressed in; the stored fragment is
 * never read here.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{
    final FeedbackFragment fragment;

    DismissClickListener(FeedbackFragment f){
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
