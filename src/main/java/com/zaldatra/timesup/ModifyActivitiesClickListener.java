/*
 * Settings entry that opens a dialog listing the activities currently hidden from the grid. Before
 * building it, the install time is loaded, and once the trial window has passed without premium or
 * unexpired extra days, the upgrade dialog is shown instead. Otherwise the dialog's view,
 * recycler, layout manager, id list and count are all stored on SettingsActivity fields, where its
 * ActivityAdapter reads them, so they must be set before the adapter is created.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.preference.Preference;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

class ModifyActivitiesClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    ModifyActivitiesClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Must run first, because the trial check below reads firstInstallTime.
        activity.loadInstallTime();
        // after 30 days without premium or extra days, offer the upgrade instead
        if (System.currentTimeMillis() - activity.firstInstallTime
                > 2592000000L && !activity.prefs.getBoolean("hasPremium", false)
                && activity.prefs.getLong("PREMIUM_EXTRA_DAYS", 0) <=
                System.currentTimeMillis()) {
            // Reached when the install is older than 2,592,000,000 ms (30 × 86,400,000), premium
            // is not stored, and the PREMIUM_EXTRA_DAYS timestamp, 0 when missing, is not in the
            // future.
            activity.showUpgradeDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder
                    (activity);
            builder.setTitle(R.string.restore);
            activity.view = activity.inflater.inflate(R.layout.fragment_modacts, null);
            builder.setView(activity.view);

            activity.recyclerView = (RecyclerView) activity.view.findViewById(R.id.activitiesRecycler);
            // The shared layout's add button is hidden, so this dialog only lists activities.
            activity.view.findViewById(R.id.addActButton).setVisibility(View.GONE);

            activity.recyclerView.addItemDecoration(new DividerItemDecoration(activity.getApplicationContext()
                    , LinearLayoutManager.VERTICAL));

            // Pass context to LinearLayoutManager constructor
            activity.layoutManager = new LinearLayoutManager(activity.getApplicationContext());
            activity.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            activity.recyclerView.setLayoutManager(activity.layoutManager);

            // A fresh list and count on every open, so reopening the dialog does not keep entries
            // from the last time.
            activity.activityIds = new ArrayList<Integer>();
            activity.activityCount = 0;
            // collect the activities that are not shown
            for (int i = 1; i < activity.activityCatalog.getColors().size() + 1; i++) {
                // Ids run from 1 to the colour count inclusive, so the shown-states list is
                // indexed by id and needs an entry at index size; with 5 colours, ids 1 to 5 are
                // checked.
                if (!activity.activityCatalog.getShownStates().get(i)) {
                    activity.logDebug(i);
                    activity.activityCount++;
                    activity.activityIds.add(i);
                }
            }

            // With nothing hidden, a message replaces the empty list.
            if (activity.activityCount == 0) {
                activity.view.findViewById(R.id.noActivities).setVisibility(View.VISIBLE);
                activity.recyclerView.setVisibility(View.GONE);
            } else {
                // list the hidden activities
                activity.adapter = activity.new ActivityAdapter();
                activity.recyclerView.setAdapter(activity.adapter);
                activity.recyclerView.setHasFixedSize(true);
            }

            builder.setNegativeButton(android.R.string.cancel, new ActivitiesCancelListener(this));

            activity.dialog = builder.create();
            activity.dialog.show();
        }

        // The click is reported handled in both branches.
        return true;
    }
}
