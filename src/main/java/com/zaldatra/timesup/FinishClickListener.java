/*
 * Button handler that closes the settings screen by finishing SettingsActivity.
 */
package com.zaldatra.timesup;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    FinishClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
