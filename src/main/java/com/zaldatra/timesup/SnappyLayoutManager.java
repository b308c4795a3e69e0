/*
 * Turns a fling velocity into a target item position so the list lands on one item at a time, and
 * picks the nearest item when a drag ends without a fling. SnappyRecyclerView calls
 * calculateSnapPosition on a fling and getSnapPosition after a touch is released. Both methods
 * read only the first attached child. The fling distance comes from a friction model:
 * computeLogDeceleration feeds computeDeceleratedDistance, scaled by physicalCoefficient. Both
 * constructors set that coefficient from the display density before any fling can arrive.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A {@link LinearLayoutManager} that has the ability to properly handle fling motion so that a list
 * snaps to one item at a time, rather than use regular "content speed" motion.
 */
public class SnappyLayoutManager extends LinearLayoutManager
        implements SnappyRecyclerView.SnapPositionFinder{

    /**
     * Exponent of the deceleration curve. Both logs are negative, so the ratio is about 2.36, and
     * DECELERATION_RATE - 1 in computeDeceleratedDistance stays positive.
     */
    private static final float DECELERATION_RATE =
            (float) (Math.log(0.78) / Math.log(0.9));

    /**
     * Converts friction into pixels for this screen. It stays zero until initPhysicalCoefficient
     * runs, and every constructor calls it.
     */
    private double physicalCoefficient;

    public SnappyLayoutManager(Context context) {
        super(context);
        initPhysicalCoefficient(context);
    }

    public SnappyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initPhysicalCoefficient(context);
    }

    private void initPhysicalCoefficient(Context context) {
        // Earth's gravity in inches per second squared
        final double gravityInches = 386.0885886511961;
        // density * 160 is the screen's pixels per inch, so gravity in inches per second squared
        // becomes pixels per second squared.
        physicalCoefficient =
                gravityInches * context.getResources().getDisplayMetrics().density * 160.0 * 0.84;
    }

    @Override
    public int calculateSnapPosition(int velocityX, int velocityY) {
        // With no attached children there is no offset or size to measure, so the list snaps to
        // position 0.
        if (getChildCount() == 0) return 0;
        int snapPosition = 0;
        if(getOrientation() == HORIZONTAL) {
            // Horizontal orientation
            snapPosition = calculateFinalPosition(velocityX, getChildAt(0).getLeft(), getChildAt(0).getWidth(), getPosition(getChildAt(0)));
        }else {
            // Vertical orientation
            snapPosition = calculateFinalPosition(velocityY, getChildAt(0).getTop(), getChildAt(0).getHeight(), getPosition(getChildAt(0)));
        }
        return snapPosition;
    }

    /**
     * Projects how far the content would travel, adds the first child's start offset, and divides
     * by the child size to count whole items past the first child's adapter position.
     */
    private int calculateFinalPosition(int velocity, int childStart, int childSize, int childPosition) {
        // Taking the root of the square gives the velocity's magnitude; the sign is restored
        // below.
        double speed = Math.sqrt(velocity * velocity);
        double distance = computeDeceleratedDistance(speed);
        // The distance is a magnitude, so backward flings (and zero velocity) negate it and the
        // target lies behind the first child.
        if (velocity <= 0) distance = -distance;
        double finalDistance = distance + childStart;
        // Example at velocity 0: the distance is 0, so with childStart -50, childSize 200 and
        // position 3 the result is (int)(-0.25 + 3 + 1) = 3. Backward flings add 1.5 instead and
        // are clamped at 0 so the position never goes negative.
        return (velocity < 0) ? (int) Math.max(finalDistance / childSize + childPosition + 1.5, 0)
                : (int) (finalDistance / childSize + childPosition + 1);
    }

    // Smooth scroll to a position using the snapping scroller
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call and handed to startSmoothScroll, which tracks it
        // until the target is reached.
        android.support.v7.widget.LinearSmoothScroller linearSmoothScroller =
                new SnappyLinearSmoothScroller(this, recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Computes friction * coefficient * exp(r / (r - 1) * ln(0.35 * speed / (friction *
     * coefficient))), with r = DECELERATION_RATE. At speed 0 the log is negative infinity and the
     * distance is 0.
     */
    private double computeDeceleratedDistance(double speed) {
        double decelMinusOne = DECELERATION_RATE - 1.0;
        return ViewConfiguration.getScrollFriction() * physicalCoefficient *
                Math.exp(DECELERATION_RATE / decelMinusOne * computeLogDeceleration(speed));
    }

    private double computeLogDeceleration(double speed) {
        final float DECELERATION_CONSTANT = 0.35f;
        return Math.log(DECELERATION_CONSTANT * Math.abs(speed) /
                (ViewConfiguration.getScrollFriction() * physicalCoefficient));
    }

    @Override
    public int getSnapPosition() {
        // Returns the first child's position, or the next one when more than half of the first
        // child has scrolled off. Example: width 300 and left -160 give 160 > 150, so the position
        // advances by one.
        int position;
        if (getChildCount() == 0) {
            position = 0;
        } else {
            View firstChild = getChildAt(0);
            position = getPosition(firstChild);
            if (getOrientation() == HORIZONTAL) {
                if (Math.abs(firstChild.getLeft()) > (firstChild.getMeasuredWidth() / 2)) {
                    position++;
                }
            } else {
                if (Math.abs(firstChild.getTop()) > (firstChild.getMeasuredHeight() / 2)) {
                    position++;
                }
            }
        }
        return position;
    }

}
