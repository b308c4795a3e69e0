/*
 * Settings entry for restoring data from CSV, gated by the same trial rule as the activities
 * dialog. With the trial over and no premium or extra days, the upgrade dialog appears; otherwise
 * a confirmation built from delete_dialog explains the restore, and its restore button runs
 * importCsv through RestoreConfirmListener.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class RestoreClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;
    RestoreClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Loads firstInstallTime, which the check below compares with the current time.
        activity.loadInstallTime();
        // after 30 days without premium or extra days, offer the upgrade instead
        if (System.currentTimeMillis() - activity.firstInstallTime
                > 2592000000L && !activity.prefs.getBoolean("hasPremium", false)
                && activity.prefs.getLong("PREMIUM_EXTRA_DAYS", 0) <=
                System.currentTimeMillis()) {
            activity.showUpgradeDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder
                    (activity);
            LayoutInflater inflater = activity.getLayoutInflater();

            View view =
                    inflater.inflate(R.layout.delete_dialog, null);

            builder.setTitle(R.string.restore);
            builder.setView(view);
            ((TextView) view.findViewById(R.id.deleteReminders)).setText(
                activity.resources.getString(R.string.infoRestoreDB));
            // The restore label serves as both the title and the confirm button; cancel only
            // dismisses.
            builder.setPositiveButton(R.string.restore, new
                    RestoreConfirmListener(this));

            builder.setNegativeButton(android.R.string.cancel, new
                    RestoreCancelListener(this));

            builder.create().show();

        }

        // Reported handled whichever dialog was shown.
        return true;
    }

}
