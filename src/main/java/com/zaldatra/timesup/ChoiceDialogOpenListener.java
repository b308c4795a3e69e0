package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Opens the smart timer type chooser for the tapped activity
class ChoiceDialogOpenListener implements View.OnClickListener {

  final SmartTimerFragment owner;
  final RecyclerView list;
  final int index;

  ChoiceDialogOpenListener(SmartTimerFragment owner, RecyclerView list, int index) {
    this.owner = owner;
    this.list = list;
    this.index = index;
  }

  @Override
  public void onClick(View v) {
    // The tapped row's position indexes the activity types array, so the rows must follow
    // getRecents order.
    int position = list.getChildAdapterPosition(v);
    owner.activityType = owner.activityRepository.getRecents()[position];
    // The type chooser replaces the activity dialog and reuses the activityDialog field.
    owner.activityDialog.dismiss();
    owner.choiceDialogBuilder = new AlertDialog.Builder(
        owner.context);

    // showActivityChooser already set pendingIndex to the preselected index; tapping a choice
    // changes it.
    owner.choiceDialogBuilder.setTitle(R.string.addSmartTimerTitle)
        .setSingleChoiceItems(owner.timerTypes, index,
            new ChoiceSelectedListener(this))
        .setPositiveButton(android.R.string.ok,
            new ChoiceConfirmListener(this))
        .setNegativeButton(android.R.string.cancel,
            new ChoiceCancelListener(this));
    owner.activityDialog = owner.choiceDialogBuilder.create();
    owner.activityDialog.show();
  }
}
