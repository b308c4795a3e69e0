/*
 * Settings entry for CSV export; the click is passed to the settings activity's
 * exportCsvWithPermission and is always reported as handled.
 */
package com.zaldatra.timesup;

import android.preference.Preference;

class ExportCsvClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ExportCsvClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new MainActivity().exportCsv();
        activity.exportCsvWithPermission();
        return true;
    }
}
