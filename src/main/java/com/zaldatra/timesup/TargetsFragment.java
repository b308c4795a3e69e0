/*
 * Lists time targets stored in the targetsdb table, each with a progress ring, activity name,
 * hours left and due date. onResume reads the business-mode flag and calls loadTargets, which
 * fills parallel lists with one entry per distinct start time, newest first. It then attaches
 * TargetsAdapter or shows the empty message instead. Hours spent come from matching
 * TimesDataManager's usage slices against a target's start time and timeframe. Other lookups turn
 * a list position back into a target by re-querying rows grouped by starttime in descending order,
 * the same order loadTargets produces, so a position means the same target in every method.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TargetsFragment extends android.support.v4.app.Fragment{

    View rootView;
    TimerManager settings;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * 1 when the USING_BUSINESS preference is on, otherwise 0. Every query filters on business =
     * this value, so each mode lists only its own targets.
     */
    int businessMode;
    /**
     * Tooltip pointing at the add button. It stays null when tutorial step (3, 0) had already been
     * shown when the view was created.
     */
    ToolTipView tutorialOverlay;
    TargetsHelper targetAlarms;
    int screenWidth, screenHeight;
    RecyclerView targetsRecycler;
    TargetsAdapter adapter;
    LinearLayoutManager layoutManager;
    TimesDataManager usageStats;
    /**
     * Created in onResume. TargetViewHolder and buildHolder attach them to each new delete icon
     * and row.
     */
    View.OnClickListener deleteListener, infoListener;
    FloatingActionButton fab;
    /**
     * Number of distinct targets found by loadTargets. The adapter reports it as its item count.
     */
    int targetCount;
    /**
     * Parallel lists: index i in each describes the target at adapter position i, in
     * newest-start-first order.
     */
    ArrayList<Integer> targetIds;
    ArrayList<Float> targetGoals;
    ArrayList<String> targetRepeats;
    ArrayList<Float> targetHoursSpent;
    Context context;
    Resources resources;
    MainActivity activity;
    TimesDbHelper dbHelper;
    /**
     * cursor serves deleteTarget and loadTargets. computeHoursSpent runs while loadTargets still
     * has cursor open, so it uses tempCursor instead. getStartTime uses auxCursor.
     */
    Cursor cursor, tempCursor, auxCursor;
    ActivityRepository activityNames;
    /**
     * 24 * 60 * 60 * 1000 ms. All the day arithmetic below treats every day as exactly this long.
     */
    long dayMillis = 86400000;
    /**
     * True from onResume until onPause sets it false.
     */
    boolean isResumed = true;
    public TargetsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity)getActivity();
        context = getActivity();
        // Reuses MainActivity's database helper rather than creating one here.
        dbHelper = activity.timesDb;
        resources = context.getResources();
        activityNames = ActivityRepository.getInstance(context);
        targetAlarms = new TargetsHelper(context, dbHelper);
        settings = TimerManager.getInstance(context);
        usageStats = TimesDataManager.getInstance(context);
        rootView = inflater.inflate(R.layout.fragment_targets, container, false);
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;
        fab = (FloatingActionButton)rootView.findViewById(R.id.fab_new_target);
        fab.setOnClickListener(new NewTargetClickListener(TargetsFragment.this));
        // Preferences come from TimerManager's instance, and onResume reads USING_BUSINESS from
        // them.
        prefs = settings.prefs;
        prefsEditor = settings.editor;
        // The tooltip shows only until step (3, 0) is marked shown, which NewTargetClickListener
        // does when the button is tapped.
        if (!usageStats.isTutShown(3, 0)) {
            tutorialOverlay = usageStats.showTutorial(3, 0, fab, (RelativeLayout)rootView.findViewById(R.id.targetRoot), resources.getColor(R.color.color_primary));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is re-read on every resume, so a change made elsewhere decides which targets
        // load here.
        if (prefs.getBoolean("USING_BUSINESS", false)) {
            businessMode = 1;
        }
        else {
            businessMode = 0;
        }
        isResumed = true;
        // Must run before the adapter is created, because the adapter's count and bindHolder read
        // the lists this fills.
        loadTargets();
        targetsRecycler = (RecyclerView) rootView.findViewById(R.id.targetsRecycler);
        // onResume runs on every return to the fragment. This check stops a second divider from
        // being added each time.
        if (targetsRecycler.getItemDecorationCount() == 0) {
            targetsRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        targetsRecycler.setLayoutManager(layoutManager);
        // With no targets, the list is hidden and the empty message is shown, and no adapter is
        // attached.
        if (targetIds.size() == 0) {
            rootView.findViewById(R.id.noTargets).setVisibility(View.VISIBLE);
            targetsRecycler.setVisibility(View.GONE);
        }
        else {
            // A new adapter on each resume picks up the lists that loadTargets just rebuilt.
            adapter = new TargetsAdapter();
            targetsRecycler.setAdapter(adapter);
            targetsRecycler.setHasFixedSize(false);
            rootView.findViewById(R.id.noTargets).setVisibility(View.GONE);
            targetsRecycler.setVisibility(View.VISIBLE);

        }
        deleteListener = new DeleteClickListener(TargetsFragment.this);
        infoListener = new InfoClickListener(TargetsFragment.this);
    }

    /**
     * Used by InfoClickListener to get the info string associated with a list item
     * @param position The current position in the RecyclerView
     * @return The info string
     */
    public String getInfoString(int position) {
        // Grouping by starttime with newest first yields one row per target, in the same order as
        // loadTargets, so position selects the target the row shows.
        Cursor cursor = dbHelper.getReadableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "infoString",
                        "business"},
                "business = " + businessMode,
                null,
                "starttime",
                null,
                "starttime DESC");
        cursor.moveToPosition(position);
        // Index 7 is infoString, the eighth name in this projection.
        String info = cursor.getString(7);
        cursor.close();
        return info;
    }

    /**
     * Deletes a target and its associated reminders
     * @param position The list position of the target being deleted
     */
    public void deleteTarget(int position) {
        //Get the time the target was created
        Analytics.logClick(activity, "Delete target");
        // The first query maps the list position to the target's starttime. That starttime is
        // shared by all of the target's reminder rows and acts as the key for the rest of the
        // method.
        cursor = dbHelper.getWritableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "business = " + businessMode,
                null,
                "starttime",
                null,
                "starttime DESC");
        cursor.moveToPosition(position);

        // Column 4 is starttime.
        long startTime = cursor.getLong(4);
        cursor.close();

        //Now that we have the time, determine which reminders to delete
        cursor = dbHelper.getWritableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "starttime = " + startTime + " AND business = " + businessMode,
                null,
                null,
                null,
                "notiftime");

        //Cancel the alarm of each reminder, then delete the rows
        cursor.moveToFirst();
        // Steps through the rows by count and skips moveToNext on the last row, so each reminder
        // is visited once. With zero rows the body never runs.
        for (int i = 0; i < cursor.getCount(); i++) {
            // notiftime, column 1, narrowed to int, is the id handed to cancelAlarm.
            int id = (int)cursor.getLong(1);
            logDebug("ID to delete " + id);
            targetAlarms.cancelAlarm(id);
            if (!cursor.isLast()) {
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Rows are deleted only after their notiftime values have been read for cancelling. This
        // removes every row of the target in the current mode.
        dbHelper.getWritableDatabase().execSQL("DELETE FROM targetsdb WHERE starttime = " + startTime + " AND business = " + businessMode);
    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * Rebuilds the parallel target lists from every row of the current mode, sorted by descending
     * starttime.
     */
    public void loadTargets() {

        //Get distinct dates from database
        cursor = dbHelper.getReadableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "business = " + businessMode,
                null,
                null,
                null,
                "starttime DESC");
        // Fresh lists on each call, so repeated resumes do not pile up old entries.
        targetIds = new ArrayList<>();
        targetGoals = new ArrayList<>();
        targetRepeats = new ArrayList<>();
        targetHoursSpent = new ArrayList<>();

        cursor.moveToFirst();
        // A target's rows share a starttime and sit next to each other in this order, so a row is
        // taken only when its starttime differs from the previous row's. For example, start times
        // 500, 500, 300 give two targets. lastDate starts at 0, so the first row counts unless its
        // starttime is 0.
        long lastDate = 0;
        for (int i = 0; i < cursor.getCount(); i++) {
            if (lastDate != cursor.getLong(4)) {
                targetIds.add(cursor.getInt(0));
                targetGoals.add(cursor.getFloat(2));
                targetRepeats.add(cursor.getString(5));
                // Hours spent use the starttime and activity of the first row seen for the target.
                targetHoursSpent.add(computeHoursSpent(cursor.getLong(4), cursor.getInt(0)));
            }
            lastDate = cursor.getLong(4);
            // Staying on the last row keeps the cursor positioned on data. The loop count, not
            // moveToNext, ends the walk.
            if (!cursor.isLast()) {
                cursor.moveToNext();
            }
        }
        cursor.close();
        targetCount = targetIds.size();
    }

    /** Builds the label with the date of the last reminder of a target
     *
     * @param position Where to look in the db
     * @return The date label
     */
    public String getDateLabel(int position) {
        //Query the db again and get start time
        Cursor cursor = dbHelper.getWritableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "business = " + businessMode,
                null,
                "starttime",
                null,
                "starttime DESC");
        // Same grouped, newest-first query as getInfoString, so position yields the starttime of
        // the target shown in that row.
        cursor.moveToPosition(position);
        long start_time = cursor.getLong(4);
        cursor.close();

        //Get the reminders of the target ordered by notification time
        cursor = dbHelper.getWritableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "starttime = " + start_time + " AND business = " + businessMode,
                null,
                null,
                null,
                "notiftime");
        // Reminders are sorted by notiftime ascending, so the last row holds the latest reminder,
        // whose time becomes the label date.
        cursor.moveToLast();

        //Compute end time if there is at least one reminder, otherwise set end time to 0
        long end_time = 0;
        // With no reminder rows, end_time stays 0.
        if (cursor.getCount() > 0) {
            end_time = cursor.getLong(1);
        }
        // The date uses the pattern dd-MMM-yy: two-digit day, abbreviated month name and two-digit
        // year, after the By string and a space.
        String dateLabel = resources.getString(R.string.By) + " " + DateFormat.format("dd-MMM-yy", end_time).toString();
        cursor.close();
        return dateLabel;
    }

    /**
     * Same grouped query as the methods around it, returning column 4, starttime. bindHolder
     * stores the result in the ring.
     */
    public long getStartTime(int position) {
        auxCursor = dbHelper.getReadableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "business = " + businessMode,
                null,
                "starttime",
                null,
                "starttime DESC");
        auxCursor.moveToPosition(position);
        long startTime = auxCursor.getLong(4);
        auxCursor.close();
        return startTime;
    }

    /**
     * Timeframe of the target in hours, 24 if it has none
     */
    public float getTimeframeHours(int position) {
        Cursor cursor = dbHelper.getReadableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "business = " + businessMode,
                null,
                "starttime",
                null,
                "starttime DESC");
        cursor.moveToPosition(position);
        // Column 3 is timeframe. A value of 0 becomes 24, so a target without a timeframe is
        // treated as due one day after its start.
        float timeframe = cursor.getFloat(3);
        cursor.close();
        return timeframe == 0 ? 24 : timeframe;
    }

    /**
     * Dynamically generate arc color based on how much has been accomplished
     * @param ratio Amount accomplished in [0.0f - 1.0f]
     */
    public int getColorForProgress(float ratio) {
        // Below 1 gives blue 200, and 1 or more gives light blue 500. applyArcColor calls this
        // only for targets past their deadline.
        return ratio < 1 ? R.color.md_blue_200 : R.color.md_light_blue_500;
    }

    /**
     * Milliseconds until the next local midnight. For example, 18:00 local has a time of day of
     * 64,800,000, leaving 21,600,000 ms (6 h).
     */
    public long getTimeUntilDayEnd(long timeOfDayMillis) {
        return dayMillis - getTimeOfDayMillis(timeOfDayMillis);
    }

    /**
     * A view to create a ring showing target progress
     */
    public class ProgressRingView extends View {
        /**
         * Set by setPosition. bindHolder then uses it to look up startMillis and timeframeHours.
         */
        int position;
        /**
         * Filled by bindHolder. applyArcColor compares now with startMillis plus timeframeHours
         * hours to tell whether the deadline has passed.
         */
        long startMillis;
        float timeframeHours;
        RectF arcBounds = new RectF(0, 0, 0, 0);
        /**
         * Current arc in degrees. onDraw moves it toward fraction * 360, and resetSweep sets it
         * back to 0.
         */
        volatile float sweepAngle = 0;
        /**
         * Target progress from getProgressRatio: hours over goal, capped at 1.
         */
        volatile float fraction;
        Paint progressPaint, trackPaint, textPaint;
        int textSize;
        /**
         * Width the row gives the ring: 2.5 times the width of the text "100%".
         */
        public int labelWidth;
        DecimalFormat percentFormat;

        /**
         * Constructor for progress ring
         * @param context Current context
         * @param fraction The amount of progress to display in [0.0f - 1.0f]
         */
        public ProgressRingView(Context context, float fraction) {
            super(context);
            this.fraction = fraction;

            //Initialize ring paint
            progressPaint = new Paint();
            progressPaint.setStyle(Paint.Style.STROKE);
            // Track and progress use the same 30 px stroke, so the coloured arc covers the grey
            // track exactly.
            progressPaint.setStrokeWidth(30);
            progressPaint.setAntiAlias(true);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);

            //Initialize remaining area in track
            trackPaint = new Paint();
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(resources.getColor(R.color.md_grey_300));
            trackPaint.setStrokeWidth(30);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeCap(Paint.Cap.ROUND);

            textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(resources.getColor(R.color.md_grey_600));
            textSize = resources.getDimensionPixelSize(R.dimen.percentTargetFragment);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The ring's diameter in onDraw is 1.6 times this same text width, so the cell is
            // wider than the ring.
            labelWidth = (int)(textPaint.measureText("100%") * 2.5f);
            // The pattern ## prints a whole number with no decimals, so 42.7 shows as 43.
            percentFormat = new DecimalFormat("##");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            //Draw percent text
            canvas.drawText(percentFormat.format(Math.min(((sweepAngle/360)*100), 999)) + "%", (float)(canvas.getWidth() * .5),
                    (float) (canvas.getHeight() * .5 + (textSize * .3)), textPaint);

            //Draw ring
            float radius = textPaint.measureText("100%") * .8f;
            // Square bounds centred in the view, with a radius of 0.8 times the width of "100%".
            // The ring size therefore follows the text size, not the view size.
            arcBounds.set(canvas.getWidth()/2.0f - radius, canvas.getHeight()/2.0f - radius, canvas.getWidth()/2.0f + radius, canvas.getHeight()/2.0f + radius);
            // The full grey track is drawn first, so the part the arc has not reached stays
            // visible.
            canvas.drawOval(arcBounds, trackPaint);
            // Each frame adds 2 degrees until fraction * 360 is reached. A fraction of 0.5 reaches
            // 180 degrees after 90 frames. The percent text above shows the angle from before this
            // step, capped at 999.
            if (sweepAngle < fraction * 360) {
                sweepAngle += 2;
            }
            else {
                // Snapping also undoes the last step's overshoot. With a limit of 179, 178 becomes
                // 180 and is then set back to 179 on the next frame.
                sweepAngle = fraction * 360;
            }

            // The ratio comes from the animated angle, not from fraction, so the colour changes as
            // the arc grows.
            applyArcColor(sweepAngle / 360.0f, progressPaint);
            // Start angle 270 is the top of the circle, and positive sweeps run clockwise.
            canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
            // Requesting another draw from inside onDraw schedules the next frame, and this is
            // what drives the animation.
            invalidate();

        }

        /**
         * Fraction of ring to display, in [0.0-1.0]
         * @param position Position in the list of the ring
         */
        public void setPosition(int position) {
            this.position = position;
            // Reads from the fragment's lists, so loadTargets must already have filled them for
            // this position.
            fraction = getProgressRatio(position);
        }

        /**
         * Color based upon progress
         * @param ratio Fraction of the arc, in [0.0f - 1.0f]
         * @param paint Paint to use
         */
        public void applyArcColor(float ratio, Paint paint) {
            // Treats a missing timeframe as 24 hours, the same default as getTimeframeHours.
            if (timeframeHours == 0) {
                timeframeHours = 24; //Default
            }
            // The deadline is the start plus timeframe hours; 24 hours adds 86,400,000 ms.
            if (System.currentTimeMillis() > startMillis + (timeframeHours * 3600000f)) {
                // A missed target keeps the orange that bindHolder gave it.
                if (fraction < 1) {
                    return;
                }
                // Here fraction is at least 1, but ratio follows the growing sweep, so the arc
                // shows blue 200 until it fills and then light blue 500.
                paint.setColor(resources.getColor(getColorForProgress(ratio)));
                return;
            }
            // Before the deadline the colour steps every 0.15 of the arc, from light green through
            // greens and teal to cyan. For example, 0.5 falls in [0.45, 0.6) and gets green 600.
            // For ratios from 0.9 up to just under 1, no branch matches and the paint keeps the
            // colour set on an earlier frame.
            if (ratio < 0.15) {
                paint.setColor(resources.getColor(R.color.md_light_green_500));
            }
            else if (ratio < 0.3) {
                paint.setColor(resources.getColor(R.color.md_green_400));
            }
            else if (ratio < 0.45) {
                paint.setColor(resources.getColor(R.color.md_green_500));
            }
            else if (ratio < 0.6) {
                paint.setColor(resources.getColor(R.color.md_green_600));
            }
            else if (ratio < 0.75) {
                paint.setColor(resources.getColor(R.color.md_teal_600));
            }
            else if (ratio < 0.9) {
                paint.setColor(resources.getColor(R.color.md_cyan_600));
            }
            else if (ratio >= 1){
                paint.setColor(resources.getColor(R.color.md_light_blue_500));
            }
        }

        /**
         * Set current arc to zero in order to reanimate
         */
        public void resetSweep() {
            // bindHolder calls this after every bind, so a reused row animates from 0 up to its
            // new fraction.
            sweepAngle = 0;
        }

    }

    /**
     * A goal of 0, or hours above the goal, counts as complete and returns 1. Otherwise the result
     * is hours divided by goal, so 1.5 h of a 6 h goal gives 0.25. Equal values also give 1,
     * through the division.
     */
    private float getProgressRatio(int position) {
        // With no targets it returns 1 without indexing the lists.
        if (targetIds.size() > 0) {
            if (targetGoals.get(position) == 0 || (targetGoals.get(position) < targetHoursSpent.get(position))) {
                return 1;
            } else {
                return targetHoursSpent.get(position) / targetGoals.get(position);
            }
        }
        else {
            return 1;
        }
    }

    /**
     * Returns the hours recorded for the given activity since the target started, in hours.
     */
    public float computeHoursSpent(long start_date, int activity) {
        float totalHoursPerActivity = 0;
        float timeSpent = 0;
        // Rows are ordered by notiftime, and the first row supplies the timeframe in column 3.
        tempCursor = dbHelper.getReadableDatabase().query("targetsdb",
                new String[] {"activity",
                        "notiftime",
                        "totneeded",
                        "timeframe",
                        "starttime",
                        "repeating",
                        "completed",
                        "business"},
                "starttime = " + start_date +
                        " AND business = " + businessMode,
                null,
                null,
                null,
                "notiftime");
        if (tempCursor.getCount() > 0) {
            tempCursor.moveToFirst();
        }
        // Reloads the slices before reading them. getDayIndexes, getSliceTypes and
        // getSliceDurations are read with the same index i, one entry per slice.
        usageStats.loadSlices();
        //If the target has a timeframe, count the hours from its start time
        if (tempCursor.getFloat(3) != 0) {
            // Whole local days between the start and now, as the slices count days. For example, a
            // start yesterday gives 1.
            int daysFromStart = (int)((TimerManager.getLocalTimeMillis() / dayMillis) - ((start_date + TimeZone.getDefault().getOffset(start_date)) / dayMillis));
            // daysFromStart 0 maps to getDayCount() - 1, so each earlier day steps back by one.
            // With 7 days and a start yesterday, pieNum is 5.
            int pieNum = usageStats.getDayCount() - daysFromStart - 1;
            long millisAccumulated = 0;

            logDebug("start " + new Date(start_date));
            logDebug("days from " + daysFromStart);
            logDebug("pie num " + pieNum);
            //First, find the slice index at which the start time of day is passed on that day
            int prevIndex = 0;
            int index;
            // Sums the start day's slice durations in order until the running total passes the
            // start's time of day, and stops at the slice that contains the start moment.
            for (index = 0; index < usageStats.getDayIndexes().size(); index++) {
                if (usageStats.getDayIndexes().get(index) == pieNum) {
                    if (millisAccumulated < getTimeOfDayMillis(start_date)) {
                        millisAccumulated += usageStats.getSliceDurations().get(index);
                    }
                }
                // For example, a start at 09:00 local with slices of 8 h and 2 h on that day stops
                // at index 1 with 10 h accumulated.
                if (millisAccumulated > getTimeOfDayMillis(start_date)) {
                    break;
                }
                // Remembers the last index that did not stop the loop, for the fallback below.
                prevIndex = index;
            }
            //If it was never passed, use the last index visited
            if (index >= usageStats.getDayIndexes().size()) {
                index = prevIndex;
            }

            //Get the remainder of hours spent for the target from the first index found earlier
            if (usageStats.getSliceTypes().get(index) == activity) {
                // In the example above this adds 10 h − 9 h = 1 h, and only when that slice is the
                // target's activity.
                timeSpent += millisAccumulated - getTimeOfDayMillis(start_date);
            }
            //Add the slices after that index that lie within the timeframe
            long millisFromStart = 0;
            // The limit check happens before adding, so the slice that crosses the timeframe still
            // counts in full. With a 2 h timeframe and later slices of 1.5 h and 1 h of the
            // activity, both count, for 2.5 h.
            for (int i = 0; i < usageStats.getDayIndexes().size(); i++) {
                if (i > index) {
                    if (usageStats.getSliceTypes().get(i) == activity && millisFromStart < (tempCursor.getFloat(3) * 3600000)) {
                        timeSpent += usageStats.getSliceDurations().get(i);
                    }
                    millisFromStart += usageStats.getSliceDurations().get(i);
                }
            }
            // 3.6E06 ms per hour, so 9,000,000 ms gives 2.5 h.
            totalHoursPerActivity = (float) (timeSpent / 3.6E06);
            logDebug("Time spent " + totalHoursPerActivity);
        }
        else {
            //Compute elapsed days between start date and now
            long diff = System.currentTimeMillis() - start_date;
            // Whole 24-hour periods since the start.
            int daysElapsed = (int) (diff / dayMillis);
            // Within the first 24 hours, a span that crosses local midnight counts as one day. A
            // start at 23:00 checked at 01:00 has diff 2 h, which exceeds the 1 h left in the
            // start day, giving 1.
            if (diff > getTimeUntilDayEnd(start_date) && diff < dayMillis) {
                daysElapsed++;
            }
            // Only the slices of that single day are summed. With 7 days and daysElapsed 1, day 5
            // is used.
            int pieNum = usageStats.getDayCount() - 1 - daysElapsed;
            for (int i = 0; i < usageStats.getDayIndexes().size(); i++) {
                if (usageStats.getDayIndexes().get(i) == pieNum && usageStats.getSliceTypes().get(i) == activity) {
                    timeSpent += usageStats.getSliceDurations().get(i);
                }
            }
            totalHoursPerActivity = (float) (timeSpent / 3.6E06);
        }
        // Closed on both paths, after the timeframe column has been read.
        tempCursor.close();

        return totalHoursPerActivity;
    }

    /**
     * Milliseconds since midnight in the default time zone
     */
    public long getTimeOfDayMillis(long timeMillis) {
        // For example, with a +1 h offset, 10:00 UTC gives 39,600,000 ms, which is 11:00, and
        // 23:30 UTC gives 1,800,000 ms, which is 00:30.
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) % dayMillis;
    }

    public void logDebug(Object message) {
        // Tags every message DEBUG and prefixes it with the runtime class's simple name.
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + message.toString());
    }

    /**
     * Rows are built by buildHolder and filled by bindHolder from the fragment's parallel lists,
     * with targetCount as the size.
     */
    public class TargetsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only TargetViewHolder instances.
            bindHolder((TargetViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildHolder(parent, viewType);
        }

        /**
         * Builds each row in code: a ring, a vertical column of three labels, and a delete icon,
         * all laid out horizontally.
         */
        public class TargetViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public TargetsFragment.ProgressRingView ring;
            public TextView titleView, detailView, statusView;

            public TargetViewHolder(LinearLayout container) {
                super(container);
                this.container = container;
                this.container.setVerticalGravity(Gravity.CENTER_VERTICAL);
                // The ring starts at fraction 0, and setPosition in bindHolder sets the real
                // value.
                ring = new ProgressRingView(context, 0);
                LinearLayout labelsContainer = new LinearLayout(context);
                labelsContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                labelsContainer.setBackgroundColor(Color.TRANSPARENT);
                labelsContainer.setOrientation(LinearLayout.VERTICAL);
                labelsContainer.setGravity(Gravity.CENTER);
                titleView = new TextView(context);
                statusView = new TextView(context);
                detailView = new TextView(context);
                labelsContainer.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                labelsContainer.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                labelsContainer.addView(detailView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //Formatting
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                int titlePadding = resources.getDimensionPixelSize(R.dimen.paddingTargetText);
                // The title gets triple top padding and the detail gets triple bottom padding, so
                // the three labels sit together as one padded block.
                titleView.setPadding(titlePadding, titlePadding * 3, titlePadding, titlePadding);

                statusView.setGravity(Gravity.CENTER);
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                statusView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);

                detailView.setGravity(Gravity.CENTER);
                detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                detailView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding * 3);

                // delete icon
                int iconPadding = resources.getDimensionPixelSize(R.dimen.paddingTargetText);
                ImageView deleteIcon = new ImageView(context);
                deleteIcon.setImageResource(R.drawable.delete_sign_94px);
                deleteIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                // DeleteClickListener later finds the row through this icon's parent.
                deleteIcon.setOnClickListener(deleteListener);
                deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                container.addView(ring, ring.labelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // The ring takes a fixed width, and the labels and icon share the remaining width
                // 4:1 through zero widths and weights.
                container.addView(labelsContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                container.addView(deleteIcon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public TargetViewHolder buildHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(context);
            // A tap anywhere on the row opens the info dialog. InfoClickListener maps this row
            // view to its adapter position.
            linearLayout.setOnClickListener(infoListener);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            return new TargetViewHolder(linearLayout);
        }

        public void bindHolder(TargetViewHolder holder, int position) {
            holder.titleView.setText(activityNames.getName(targetIds.get(position)));
            holder.detailView.setText(getDateLabel(position));
            // Shows the remaining hours to one decimal place. A 5 h goal with 3.25 h spent gives
            // 1.75, which DecimalFormat's half-even rounding prints as 1.8h.
            if (targetGoals.get(position) > targetHoursSpent.get(position)) {
                holder.statusView.setText(new DecimalFormat("##.#").format(targetGoals.get(position) - targetHoursSpent.get(position)) + "h " + resources.getString(R.string.leftToFinish));
            }
            else {
                holder.statusView.setText(R.string.targetFragmentCompleted);
            }
            // Must come first, because the next two lines look up data by ring.position.
            holder.ring.setPosition(position);
            holder.ring.startMillis = getStartTime(holder.ring.position);
            holder.ring.timeframeHours = getTimeframeHours(holder.ring.position);
            // Past the deadline with the goal unmet, the status becomes missed and the arc turns
            // orange. applyArcColor then leaves that paint alone because fraction is below 1.
            if (System.currentTimeMillis() > holder.ring.startMillis + (holder.ring.timeframeHours * 3600000f) && targetGoals.get(position) > targetHoursSpent.get(position)) {
                holder.statusView.setText(R.string.missedTarget);
                holder.ring.progressPaint.setColor(resources.getColor(R.color.md_orange_300));
            }
            // Restarts the animation so the reused ring sweeps up to its new value.
            holder.ring.resetSweep();

        }

        @Override
        public int getItemCount() {
            // Set by loadTargets, which runs before this adapter is created.
            return targetCount;
        }

    }
}
