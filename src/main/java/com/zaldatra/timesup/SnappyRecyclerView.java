/*
 * A RecyclerView that replaces free flinging with a smooth scroll to one computed item, and
 * scrolls to the nearest item when a touch ends with the list at rest. This happens only while its
 * layout manager implements SnapPositionFinder; any other layout manager gets the stock behaviour.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class SnappyRecyclerView extends RecyclerView{

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fling: scroll to the position computed from the velocity instead of free scrolling
    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean result;

        // The check runs on every fling, so swapping the layout manager at runtime switches
        // behaviour without other changes.
        if (getLayoutManager() instanceof SnapPositionFinder){
            final int targetSnapPosition = ((SnapPositionFinder) getLayoutManager()).calculateSnapPosition(velocityX, velocityY);
            super.smoothScrollToPosition(targetSnapPosition);
            // Returning true reports the fling as consumed even though only a smooth scroll was
            // started.
            result = true;
        }else{
            result = super.fling(velocityX, velocityY);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass processes the event first, so the scroll state read below already
        // reflects this release.
        final boolean result = super.onTouchEvent(ev);

        final LayoutManager manager = getLayoutManager();

        if (manager instanceof SnapPositionFinder) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // A release that triggered fling() leaves a smooth scroll running, so this branch
                // only covers releases where nothing is moving.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    final int snapPosition = ((SnapPositionFinder) manager).getSnapPosition();
                    smoothScrollToPosition(snapPosition);
                }
            }
        }

        return result;
    }

    /**
     * Implemented by a layout manager to supply snap targets. One method targets a fling velocity,
     * the other the resting position after a drag.
     */
    public interface SnapPositionFinder {
        int calculateSnapPosition(int velocityX, int velocityY);

        int getSnapPosition();
    }

}
