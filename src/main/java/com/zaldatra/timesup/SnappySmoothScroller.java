package com.zaldatra.timesup;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

class SnappySmoothScroller extends LinearSmoothScroller {

    final SnappyScrollLayoutManager owner;

    SnappySmoothScroller(SnappyScrollLayoutManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onStop() {

        // tooltip may be null, so it is checked before hiding. The day and legend are updated and
        // the clock is hidden before the superclass call.
        if (owner.owner.tooltip != null)
            owner.owner.tooltip.remove();

        owner.owner.selectedDay = getTargetPosition();
        owner.owner.loadDayLegend(owner.owner.selectedDay);
        owner.owner.setPieVisible(false);

        super.onStop();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {

        return owner.owner.layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
