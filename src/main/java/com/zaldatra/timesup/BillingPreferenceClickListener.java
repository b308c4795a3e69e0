/*
 * Starts in-app billing when the preference is tapped. The stored string is passed through the
 * settings activity's shiftChars, a billing helper is built from the result, and setup runs
 * asynchronously, with BillingSetupListener going on to the inventory query.
 */
package com.zaldatra.timesup;

import android.preference.Preference;
import com.zaldatra.billing.BillingHelper;

class BillingPreferenceClickListener implements Preference.OnPreferenceClickListener {

  final SettingsActivity activity;

  BillingPreferenceClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    String key = "PLLELmDQEjntknlJ<z3EDTHIDDRFDT;DPLLEFjNFDTHD}[ywgg4\\}tt<Z4dm" +
        "eOMLGjL}6Ml]GOSwne2JqWXWHrKtuV{<kKM{oFgi]ztH6WUvKzhy{u3]22S5LZ" +
        "3uonipFXJe8lThHRr:sQVXIF3W[rNXgM\\uzM8ydLDTq||wZ;ZH3QSjsITXQV" +
        "GZq3Lfi9f[{h33;;J4tuO|{rH.WG:NsYSg<F4.owEwFJ]GSV9XZQOVl2NI2]<" +
        "IeeD[thT2SM\\7Rk4Md\\Mee[DVNndrhVQiiK5zmRnLd4<{8h:NNtm7ttvyP7" +
        "mjiYyG<NnNX.dVWN8L;Sq;wf8wsSjTjS|tdFDJO<pWq2G8<5GV23g}pK9[lwE" +
        "yT}PiP\\8<\\KN}USPIS3P{vzLGDTDE";
    String k = activity.shiftChars(key);
    // The helper is kept on the activity so BillingSetupListener can check it for null to see
    // whether it was disposed before setup finished.
    activity.billingHelper = new BillingHelper(activity.getApplicationContext(), k);
    activity.billingHelper.startSetup(new BillingSetupListener(this));
    return true;
  }
}
