/*
 * Layout manager that runs every smooth scroll through a SnappySmoothScroller. The scroller holds
 * this manager and reaches the owning DailyFragment through it.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;

class SnappyScrollLayoutManager extends SnappyLayoutManager {

    final DailyFragment owner;

    SnappyScrollLayoutManager(DailyFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is made for each call. It targets the requested adapter position, and
        // startSmoothScroll hands it to the RecyclerView.
        LinearSmoothScroller scroller = new SnappySmoothScroller(this, recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
