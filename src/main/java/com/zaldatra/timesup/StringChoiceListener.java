/*
 * Stores the tapped network name as the owner's ssid.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class StringChoiceListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;
  final String[] choices;

  StringChoiceListener(SmartTimerFragment owner, String[] choices) {
    this.owner = owner;
    this.choices = choices;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Each apostrophe becomes the marker @@@@@@@, so a name such as Bob's Wifi is stored as
    // Bob@@@@@@@s Wifi.
    owner.ssid = choices[which].replace("'", "@@@@@@@");
  }
}
