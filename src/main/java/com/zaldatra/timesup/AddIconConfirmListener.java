/*
 * Last step of the add flow. It reads the chosen icon's drawable resource id from the "iconPicker"
 * preference and, when one is set, stores a new activity from the color, name and icon gathered by
 * the earlier steps. With no icon chosen it closes the dialog and shows a toast instead. After
 * adding, it appends an id to the adapter, signals an insert, then rebuilds the id list from the
 * repository.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.Toast;

class AddIconConfirmListener implements DialogInterface.OnClickListener {
    final IconStepAfterColorListener stepListener;

    AddIconConfirmListener(IconStepAfterColorListener stepListen) {
        stepListener = stepListen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference holds a drawable resource id, with 0 meaning nothing was picked.
        stepListener.confirmListener.clickListener.fragment.selectedIcon = BitmapFactory.
                decodeResource(stepListener.confirmListener.clickListener.fragment.resources,
                        stepListener.confirmListener.clickListener.fragment.prefsStore.prefs.getInt("iconPicker", 0));
        // Either way the dialog is dismissed, and its dismiss listener clears the picker
        // preferences.
        if (stepListener.confirmListener.clickListener.fragment.prefsStore.prefs.getInt("iconPicker", 0) == 0) {
            stepListener.confirmListener.clickListener.fragment.iconPickerDialog.dismiss();
            Toast.makeText(stepListener.confirmListener.clickListener.fragment.context, R.string.noIconSelected, Toast.LENGTH_LONG).show();
        } else {
            stepListener.confirmListener.clickListener.fragment.activityStore.add(stepListener.confirmListener.clickListener.fragment.colorPicker.getColor(), stepListener.confirmListener.clickListener.fragment.activityName, stepListener.confirmListener.clickListener.fragment.selectedIcon);
            // Appends the next id after the map's size, e.g. a map of size 4 appends id 5.
            stepListener.confirmListener.clickListener.fragment.activityAdapter.activityIds.add(stepListener.confirmListener.clickListener.fragment.activityAdapter.enabledMap.size() + 1);
            stepListener.confirmListener.clickListener.fragment.activityAdapter.notifyItemInserted(stepListener.confirmListener.clickListener.fragment.activityStore.getColors().size());
            // Rebuilds activityIds from the repository's shown states, replacing the list appended
            // to above.
            stepListener.confirmListener.clickListener.fragment.activityAdapter.loadActivities();
            stepListener.confirmListener.clickListener.fragment.iconPickerDialog.dismiss();
            Analytics.logClick(stepListener.confirmListener.clickListener.fragment.mainActivity, "Mod act added");
        }
    }
}
