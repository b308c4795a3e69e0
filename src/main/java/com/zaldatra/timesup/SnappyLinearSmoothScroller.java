/*
 * Smooth scroller for SnappyLayoutManager that stops with the target item aligned to the start
 * edge on either axis, and asks the manager for the scroll direction toward a position.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

class SnappyLinearSmoothScroller extends LinearSmoothScroller {

  final SnappyLayoutManager manager;

  SnappyLinearSmoothScroller(SnappyLayoutManager manager, Context context) {
    super(context);
    this.manager = manager;
  }

  // Both snap preferences align the target to the start
  @Override
  protected int getHorizontalSnapPreference() {
    return SNAP_TO_START;
  }

  @Override
  protected int getVerticalSnapPreference() {
    return SNAP_TO_START;
  }

  @Override
  public PointF computeScrollVectorForPosition(int targetPosition) {
    // The direction comes from the manager, since the scroller itself has no view of the layout.
    return manager.computeScrollVectorForPosition(targetPosition);
  }
}
