/*
 * Replaces one row's icon with the drawable whose resource id is stored under "iconPicker", then
 * redraws that row.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class EditIconConfirmListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;
    final int position;

    EditIconConfirmListener(ModActsFragment fragmentInit, int positionInit) {
        fragment = fragmentInit;
        position = positionInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // showIconPicker disables this button when the preference is 0 at show time, so a value is
        // normally present here.
        Bitmap bitmap = BitmapFactory.decodeResource(
                fragment.resources, fragment.prefsStore.prefs.getInt("iconPicker", 0));
        fragment.logDebug(fragment.prefsStore.prefs.getInt("iconPicker", 0));
        fragment.activityStore.setIcon(
                fragment.activityAdapter.activityIds.get(position), bitmap);
        // The dismiss listener clears the picker preferences, which is why the bitmap is decoded
        // before this call.
        dialog.dismiss();
        fragment.activityAdapter.notifyItemChanged(position);
    }
}
