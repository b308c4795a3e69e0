/*
 * Settings entry that asks before deleting all saved targets. It builds a dialog from the shared
 * delete_dialog layout with the delete-all-targets text; OK hands off to
 * DeleteAllTargetsConfirmListener, which performs the deletion, and Cancel only dismisses.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class DeleteAllClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;
    DeleteAllClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setTitle(R.string.deleteSavedTitle);

        // Inflated with no parent because the dialog supplies its own container once setView is
        // called.
        View view =
                inflater.inflate(R.layout.delete_dialog, null);
        ((TextView) view.findViewById(R.id.deleteReminders)).setText(
                R.string.deleteAllTargetsDialog);
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new
                DeleteAllTargetsConfirmListener(this));

        builder.setNegativeButton(android.R.string.cancel, new
                DeleteAllTargetsCancelListener(this));

        builder.create().show();

        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
