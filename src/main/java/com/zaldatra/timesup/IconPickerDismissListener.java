/*
 * Does the same preference clearing as the add flow's listener, attached to the edit-icon dialog
 * that showIconPicker opens.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class IconPickerDismissListener implements DialogInterface.OnDismissListener {
    final ModActsFragment fragment;

    IconPickerDismissListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ModActsFragment.clearPickerPrefs(fragment.prefsStore);
    }
}
