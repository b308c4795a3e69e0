/*
 * Handles the add-target button. It records tutorial step (3, 0) as shown and removes the overlay
 * only if the overlay's tag matches that step's text. It then starts NewTargetDialog.
 */
package com.zaldatra.timesup;

import android.content.Intent;
import android.view.View;

/**
 * Marks the tutorial as shown and opens the new target dialog
 */
class NewTargetClickListener implements View.OnClickListener {
    final TargetsFragment parent;

    NewTargetClickListener(TargetsFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.usageStats.markTutShown(3, 0);
        if (parent.tutorialOverlay != null && parent.tutorialOverlay.getTag().equals(parent.usageStats.getTutorialText(3, 0))) {
            parent.tutorialOverlay.remove();
        }
        parent.startActivity(new Intent(parent.activity,NewTargetDialog.class));
    }
}
