package com.zaldatra.timesup;

import android.widget.RelativeLayout;

class MapReadyListener implements com.b.a.d.c {

    final DailyFragment owner;

    MapReadyListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void a(com.b.a.d tutorialOverlay) {
        // The tooltip is stored in owner.tooltip so that a later scroll can hide it.
        owner.tooltip = owner.dayDataStore.showTooltip(1, 1,
                owner.editFab, (RelativeLayout) owner.rootView.findViewById(R.id.dailyRoot),
                owner.resources.getColor(R.color.color_primary));
    }
}
