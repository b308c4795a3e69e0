package com.zaldatra.timesup;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

// Touch handling for the daily pie: time range selection and session edits
class ClockTouchListener implements View.OnTouchListener {

    final DailyFragment dailyFragment;
    final DailyFragment.PieView pieView;

    ClockTouchListener(DailyFragment.PieView s, DailyFragment df) {
        pieView = s;
        dailyFragment = df;

    }

    /**
     * Returns true whenever the pie is visible, so it keeps the whole gesture. Otherwise it
     * returns false and the touch passes on to other views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eventConsumed = true;

        if (pieView.fragment.pieVisible) {


            // prevent the RecyclerView from stealing the event from the pie
            pieView.fragment.recycler.requestDisallowInterceptTouchEvent(true);

            // determines fraction of the day selected, relative
            // to 12:00 and clockwise
            double radians = Math.atan2(((float) pieView.getWidth() / 2) - event.getX()
                    , (event.getY() - ((float) pieView.getHeight() / 2))) + Math.PI;

            // atan2 gives (-π, π], so adding π yields (0, 2π] and percent falls in (0, 1]. For
            // example, 3 o'clock gives 0.25, 6 o'clock gives 0.5, and straight up gives 1.0 rather
            // than 0.
            float percent = (float) (radians / (2 * Math.PI));


            // in edit mode
            if (pieView.fragment.editRequested) {
                // toggle the selection over a dragged range of slices
                if (pieView.fragment.editMode == DailyFragment.DELETE) {

                    // ACTION_DOWN fixes the drag anchor in selectedIndex. MOVE only moves
                    // hoverIndex, and selectedSlices stays untouched until release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        pieView.dragging = true;
                        // set hover to same value so we recognize
                        // we're starting a new swipe
                        pieView.selectedIndex = pieView.hoverIndex = pieView.indexForFraction(pieView
                                .fragment.cumulativeEnds, percent);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        pieView.hoverIndex = pieView.indexForFraction(pieView.fragment.cumulativeEnds
                                , percent);
                    }
                    else if (event.getAction() ==  MotionEvent.ACTION_UP) {

                        // The release point is the far end of the drag. Every slice between it and
                        // the anchor, inclusive and in either drag direction, is flipped once.
                        pieView.hoverIndex = pieView.indexForFraction(pieView.fragment.cumulativeEnds
                                , percent);

                        // toggle selections
                        for (int j = Math.min(pieView.selectedIndex, pieView.hoverIndex);
                             j <= Math.max(pieView.selectedIndex, pieView.hoverIndex); j++) {

                            pieView.selectedSlices[j] = !pieView.selectedSlices[j];

                        }

                        pieView.dragging = false;
                    }

                }
                // pick a single session
                else if (pieView.fragment.editMode == DailyFragment.EDIT) {

                    // Set on every event in this mode, before it is known whether the release
                    // lands on an activity.
                    pieView.fragment.pendingSave = true;

                    if ((event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE)){

                        pieView.dragging = true;

                        pieView.selectedIndex = pieView.indexForFraction(pieView.fragment.cumulativeEnds
                                , percent);

                        // A slice with activity 0 leaves both paints on their previous colour.
                        if (pieView.fragment.sessionActivities.get(pieView.selectedIndex) != 0) {
                            pieView.selectionPaint.setColor(pieView.fragment.colorStore.getColor(
                                    pieView.fragment.sessionActivities.get(pieView.selectedIndex)));
                            pieView.ringPaint.setColor(pieView.fragment.colorStore.getColor(
                                    pieView.fragment.sessionActivities.get(pieView.selectedIndex)));
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // The slice under the release point decides, and the bounds below come
                        // from it.
                        pieView.selectedIndex = pieView.indexForFraction(pieView.fragment.cumulativeEnds
                                , percent);
                        if (pieView.fragment.sessionActivities.get(pieView.selectedIndex) != 0) {

                            // take the selected slice's bounds as the session start/end
                            pieView.fragment.backupEnd = pieView.fragment.sessionEnd =
                                    pieView.fragment.cumulativeEnds.get(pieView.selectedIndex);
                            // Start is the end of the previous slice, or midnight when the first
                            // slice is chosen.
                            pieView.fragment.backupStart = pieView.fragment.sessionStart =
                                    pieView.selectedIndex > 0 ? pieView.fragment.cumulativeEnds.get(
                                            pieView.selectedIndex - 1) : 0;
                            pieView.fragment.sessionType =
                                    pieView.fragment.sessionActivities.get(pieView.selectedIndex);


                            // start over w/ only that selected
                            Arrays.fill(pieView.selectedSlices, false);

                            pieView.selectedSlices[pieView.selectedIndex] = true;
                            // Runs after sessionStart, sessionEnd, sessionType and selectedSlices
                            // are set, so it sees the new values.
                            pieView.fragment.commitChanges(pieView.fragment.editMode);
                            pieView.fragment.editRequested = false;
                            pieView.dragging = false;

                            pieView.selectedIndex = pieView.indexForFraction(pieView.fragment.cumulativeEnds
                                    , percent);

                            // leave edit mode; on the last day only the time elapsed today is editable
                            pieView.fragment.editMode = DailyFragment.ADD;
                            // 86,400,000 ms is 24 h.
                            pieView.fragment.dayMillis = 86400000L;
                            if (pieView.fragment.selectedDay == pieView.fragment.dayCount - 1) {
                                // The last day (selectedDay == dayCount - 1) is capped at the
                                // local time elapsed today. At 15:00 that is 54,000,000 ms.
                                pieView.fragment.dayMillis = pieView.fragment.getLocalTimeMillis()
                                        % 86400000L;
                            }


                        } else {
                            // cancel pending edit if the slice has no activity
                            pieView.fragment.cancelEdit();
                            pieView.fragment.editRequested = false;
                            pieView.dragging = false;
                        }
                    }
                }

            } // not in editRequested mode
            else {

                pieView.fragment.animationStep = 720;

                // Converts millis to a fraction of the day. For example, 21,600,000 ms (06:00)
                // gives 0.25.
                float start = pieView.fragment.sessionStart / 8.64E07F;
                float end = pieView.fragment.sessionEnd / 8.64E07F;
                long millis = (long) (percent * 8.64E07F);


                float angle = Math.min(DailyFragment.angularDistance(percent, start)
                        , DailyFragment.angularDistance(percent, end));

                // touchDown == -1 means no handle is held. The first event grabs the nearer
                // handle, taking start on a tie, and keeps it until ACTION_UP.
                if (pieView.touchDown == -1) {
                    if (angle == DailyFragment.angularDistance(percent, start)) {
                        pieView.touchDown = pieView.touchStart;
                    } else {
                        pieView.touchDown = pieView.touchEnd;
                    }
                }

                // Touches before dayMillis move the held handle to the touched time. Later touches
                // snap to a bound instead.
                if (percent * 8.64E07F < pieView.fragment.dayMillis) {
                    // only allow touch edit of selected time, within day millis
                    if (pieView.touchDown == pieView.touchStart) pieView.fragment.sessionStart = millis;
                    else if (pieView.touchDown == pieView.touchEnd) pieView.fragment.sessionEnd = millis;
                }
                // past the end of the editable range: snap to whichever bound
                // (0 or dayMillis) is closer
                else {

                    float boundAngle = Math.min(DailyFragment.angularDistance(percent, 0)
                            , DailyFragment.angularDistance(percent
                                    , pieView.fragment.dayMillis / 8.64E07F));

                    long newMillis = pieView.fragment.dayMillis;
                    // Defaults to dayMillis, and a tie goes to 0.
                    if (boundAngle == DailyFragment.angularDistance(percent, 0)) newMillis = 0;

                    if (pieView.touchDown == pieView.touchStart) pieView.fragment.sessionStart = newMillis;
                    else if (pieView.touchDown == pieView.touchEnd) pieView.fragment.sessionEnd = newMillis;

                }
                // The release position is applied above before this reset, and the next gesture
                // picks a handle afresh.
                if (event.getAction() == MotionEvent.ACTION_UP) pieView.touchDown = -1;
            } // not in editRequested mode

        } // if pieVisible
        else {
            // don't intercept event at all
            eventConsumed = false;
        }
        return eventConsumed;
    }


}
