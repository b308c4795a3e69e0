/*
 * Opens SettingsActivity from the new target dialog with the extra "buyFromApp" set to 123, then
 * closes the clicked dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.content.Intent;

//---------------------------------new target dialog-----------------------------------------------
class BuyPremiumListener implements DialogInterface.OnClickListener {
    //callbacks for when save button on new target pressed
    final NewTargetDialog dialog;

    BuyPremiumListener(NewTargetDialog d) {
        dialog = d;
    }

    /**
     * The dialog parameter shadows the field, so this.dialog is the NewTargetDialog that starts
     * the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.dialog.getApplicationContext(),
                SettingsActivity.class);
        intent.putExtra("buyFromApp", 123);
        this.dialog.startActivity(intent);
        dialog.dismiss();
    }
}
