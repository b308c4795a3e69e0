package com.zaldatra.timesup;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

// Touch handling for the daily pie: time range selection and session edits
class ClockTouchListener implements View.OnTouchListener {

    final DailyFragment dailyFragment;
    final DailyFragment.PieView slice;

    ClockTouchListener(DailyFragment.PieView s, DailyFragment df) {
        slice = s;
        dailyFragment = df;

    }

    /**
     * Returns true whenever the pie is visible, so it keeps the whole gesture. Otherwise it
     * returns false and the touch passes on to other views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eventConsumed = true;

        if (slice.fragment.pieVisible) {


            // prevent the RecyclerView from stealing the event from the pie
            slice.fragment.recycler.requestDisallowInterceptTouchEvent(true);

            // determines fraction of the day selected, relative
            // to 12:00 and clockwise
            double radians = Math.atan2(((float) slice.getWidth() / (float) 2) - event.getX()
                    , (event.getY() - ((float) slice.getHeight() / (float) 2))) + Math.PI;

            // atan2 gives (-π, π], so adding π yields (0, 2π] and percent falls in (0, 1]. For
            // example, 3 o'clock gives 0.25, 6 o'clock gives 0.5, and straight up gives 1.0 rather
            // than 0.
            float percent = (float) (radians / (2 * Math.PI));


            // in edit mode
            if (slice.fragment.editRequested) {
                // toggle the selection over a dragged range of slices
                if (slice.fragment.editMode == 2) {

                    // ACTION_DOWN fixes the drag anchor in selectedIndex. MOVE only moves
                    // hoverIndex, and selectedSlices stays untouched until release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        slice.dragging = true;
                        // set hover to same value so we recognize
                        // we're starting a new swipe
                        slice.selectedIndex = slice.hoverIndex = slice.indexForFraction(slice
                                .fragment.cumulativeEnds, percent);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        slice.hoverIndex = slice.indexForFraction(slice.fragment.cumulativeEnds
                                , percent);
                    }
                    else if (event.getAction() ==  MotionEvent.ACTION_UP) {

                        // The release point is the far end of the drag. Every slice between it and
                        // the anchor, inclusive and in either drag direction, is flipped once.
                        slice.hoverIndex = slice.indexForFraction(slice.fragment.cumulativeEnds
                                , percent);

                        // toggle selections
                        for (int j = Math.min(slice.selectedIndex, slice.hoverIndex);
                             j <= Math.max(slice.selectedIndex, slice.hoverIndex); j++) {

                            slice.selectedSlices[j] = !slice.selectedSlices[j];

                        }

                        slice.dragging = false;
                    }

                }
                // pick a single session
                else if (slice.fragment.editMode == 1) {

                    // Set on every event in this mode, before it is known whether the release
                    // lands on an activity.
                    slice.fragment.pendingSave = true;

                    if ((event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE)){

                        slice.dragging = true;

                        slice.selectedIndex = slice.indexForFraction(slice.fragment.cumulativeEnds
                                , percent);

                        // A slice with activity 0 leaves both paints on their previous colour.
                        if (slice.fragment.sessionActivities.get(slice.selectedIndex) != 0) {
                            slice.selectionPaint.setColor(slice.fragment.colorStore.getColor(
                                    slice.fragment.sessionActivities.get(slice.selectedIndex)));
                            slice.ringPaint.setColor(slice.fragment.colorStore.getColor(
                                    slice.fragment.sessionActivities.get(slice.selectedIndex)));
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // The slice under the release point decides, and the bounds below come
                        // from it.
                        slice.selectedIndex = slice.indexForFraction(slice.fragment.cumulativeEnds
                                , percent);
                        if (slice.fragment.sessionActivities.get(slice.selectedIndex) != 0) {

                            // take the selected slice's bounds as the session start/end
                            slice.fragment.backupEnd = slice.fragment.sessionEnd =
                                    slice.fragment.cumulativeEnds.get(slice.selectedIndex);
                            // Start is the end of the previous slice, or midnight when the first
                            // slice is chosen.
                            slice.fragment.backupStart = slice.fragment.sessionStart =
                                    slice.selectedIndex > 0 ? slice.fragment.cumulativeEnds.get(
                                            slice.selectedIndex - 1) : 0;
                            slice.fragment.sessionType =
                                    slice.fragment.sessionActivities.get(slice.selectedIndex);


                            // start over w/ only that selected
                            Arrays.fill(slice.selectedSlices, false);

                            slice.selectedSlices[slice.selectedIndex] = true;
                            // Runs after sessionStart, sessionEnd, sessionType and selectedSlices
                            // are set, so it sees the new values.
                            slice.fragment.commitChanges(slice.fragment.editMode);
                            slice.fragment.editRequested = false;
                            slice.dragging = false;

                            slice.selectedIndex = slice.indexForFraction(slice.fragment.cumulativeEnds
                                    , percent);

                            // leave edit mode; on the last day only the time elapsed today is editable
                            slice.fragment.editMode = 0;
                            // 86,400,000 ms is 24 h.
                            slice.fragment.dayMillis = 86400000L;
                            if (slice.fragment.selectedDay == slice.fragment.dayCount - 1) {
                                // The last day (selectedDay == dayCount - 1) is capped at the
                                // local time elapsed today. At 15:00 that is 54,000,000 ms.
                                slice.fragment.dayMillis = slice.fragment.getLocalTimeMillis()
                                        % 86400000L;
                            }


                        } else {
                            // cancel pending edit if the slice has no activity
                            slice.fragment.cancelEdit();
                            slice.fragment.editRequested = false;
                            slice.dragging = false;
                        }
                    }
                }

            } // not in editRequested mode
            else {

                slice.fragment.animationStep = 720;

                // Converts millis to a fraction of the day. For example, 21,600,000 ms (06:00)
                // gives 0.25.
                float start = slice.fragment.sessionStart / 8.64E07F;
                float end = slice.fragment.sessionEnd / 8.64E07F;
                long millis = (long) (percent * 8.64E07F);


                float angle = Math.min(DailyFragment.angularDistance(percent, start)
                        , DailyFragment.angularDistance(percent, end));

                // touchDown == -1 means no handle is held. The first event grabs the nearer
                // handle, taking start on a tie, and keeps it until ACTION_UP.
                if (slice.touchDown == -1) {
                    if (angle == DailyFragment.angularDistance(percent, start)) {
                        slice.touchDown = slice.touchStart;
                    } else {
                        slice.touchDown = slice.touchStep;
                    }
                }

                // Touches before dayMillis move the held handle to the touched time. Later touches
                // snap to a bound instead.
                if (percent * 8.64E07F < slice.fragment.dayMillis) {
                    // only allow touch edit of selected time, within day millis
                    if (slice.touchDown == slice.touchStart) slice.fragment.sessionStart = millis;
                    else if (slice.touchDown == slice.touchStep) slice.fragment.sessionEnd = millis;
                }
                // past the end of the editable range: snap to whichever bound
                // (0 or dayMillis) is closer
                else {

                    float angle2 = Math.min(DailyFragment.angularDistance(percent, 0)
                            , DailyFragment.angularDistance(percent
                                    , slice.fragment.dayMillis / 8.64E07F));

                    long newMillis = slice.fragment.dayMillis;
                    // Defaults to dayMillis, and a tie goes to 0.
                    if (angle2 == DailyFragment.angularDistance(percent, 0)) newMillis = 0;

                    if (slice.touchDown == slice.touchStart) slice.fragment.sessionStart = newMillis;
                    else if (slice.touchDown == slice.touchStep) slice.fragment.sessionEnd = newMillis;

                }
                // The release position is applied above before this reset, and the next gesture
                // picks a handle afresh.
                if (event.getAction() == MotionEvent.ACTION_UP) slice.touchDown = -1;
            } // not in editRequested mode

        } // if pieVisible
        else {
            // don't intercept event at all
            eventConsumed = false;
        }
        return eventConsumed;
    }


}
