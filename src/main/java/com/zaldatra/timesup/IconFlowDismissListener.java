/*
 * Clears the icon picker preferences whenever the add flow's icon dialog closes, by either button
 * or any other way, so the next picker starts with no selection.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class IconFlowDismissListener implements DialogInterface.OnDismissListener {
    final IconStepAfterColorListener stepListener;

    IconFlowDismissListener(IconStepAfterColorListener stepListen) {
        stepListener = stepListen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ModActsFragment.clearPickerPrefs(stepListener.confirmListener.clickListener.fragment.prefsStore);
    }
}
