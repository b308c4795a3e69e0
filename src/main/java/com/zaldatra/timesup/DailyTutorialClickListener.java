/*
 * Tooltip click handler: tapping the tutorial overlay shows a tooltip through
 * dayDataStore.showTutorial, anchored to editFab inside the dailyRoot layout and tinted with the
 * primary colour. It stores the result as the fragment's tooltip.
 */
package com.zaldatra.timesup;

import android.widget.RelativeLayout;

import com.nhaarman.supertooltips.ToolTipView;

class DailyTutorialClickListener implements ToolTipView.OnToolTipViewClickedListener {

    final DailyFragment owner;

    DailyTutorialClickListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onToolTipViewClicked(ToolTipView tutorialOverlay) {
        owner.tooltip = owner.dayDataStore.showTutorial(1, 1,
                owner.editFab, (RelativeLayout) owner.rootView.findViewById(R.id.dailyRoot),
                owner.resources.getColor(R.color.color_primary));
    }
}
