package com.zaldatra.timesup;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.bp;

class SnappySmoothScroller extends bp {

    final SnappyScrollLayoutManager owner;

    SnappySmoothScroller(SnappyScrollLayoutManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void b() {

        // tooltip may be null, so it is checked before hiding. The day, legend and pie are updated
        // before the superclass call.
        if (owner.owner.tooltip != null)
            owner.owner.tooltip.hide();

        owner.owner.selectedDay = i();
        owner.owner.loadDayLegend(owner.owner.selectedDay);
        owner.owner.setPieVisible(true);

        super.b();
    }

    @Override
    public PointF a(int targetPosition) {

        return owner.owner.layoutManager.d(targetPosition);
    }
}
