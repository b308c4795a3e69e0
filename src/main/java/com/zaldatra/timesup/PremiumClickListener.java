/*
 * Premium info dialog opened from a settings entry, reusing the delete_dialog layout as a plain
 * text box.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the premium info dialog. The upgrade button is handled by PremiumDismissListener.
 */
class PremiumClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    PremiumClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder
                (activity);
        // grab layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();


        // delete_dialog's deleteReminders text view is reused below to hold the premium info text.
        View simpleDismissView =
                inflater.inflate(R.layout.delete_dialog, null);

        builder.setTitle(R.string.premium);
        builder.setView(simpleDismissView);
        ((TextView) simpleDismissView.findViewById(R.id.deleteReminders))
                .setText(
                activity.resources.getString(R.string.infoPremiumText));

        builder.setPositiveButton(R.string.upgrade
                , new PremiumDismissListener(this));

        // Cancel gets its own listener, PremiumDismissListenerAlt, rather than a plain dismiss.
        builder.setNegativeButton(android.R.string.cancel
                , new PremiumDismissListenerAlt(this));

        // Kept on activity.dialog instead of being shown straight from the builder, so the
        // activity holds a reference to the open dialog.
        activity.dialog = builder.create();
        activity.dialog.show();
        // Returning true marks the preference click as handled.
        return true;
    }
}
