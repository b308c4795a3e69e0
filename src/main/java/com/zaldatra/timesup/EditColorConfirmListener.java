/*
 * Saves the edited color for one row and redraws that row.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class EditColorConfirmListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;
    /**
     * Adapter position captured when the dialog opened; it is turned into an activity id through
     * activityIds.
     */
    final int position;

    EditColorConfirmListener(ModActsFragment fragmentInit, int positionInit) {
        fragment = fragmentInit;
        position = positionInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activityStore.setColor(fragment.activityAdapter.activityIds.get(position), fragment.colorPicker.getColor());
        fragment.logDebug(String.format("#%06X", 0xFFFFFF & fragment.colorPicker.getColor()));
        dialog.dismiss();
        // Rebinds only this row, so its icon tint and swatch pick up the new color.
        fragment.activityAdapter.notifyItemChanged(position);
    }
}
