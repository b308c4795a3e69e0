/*
 * Shows one pie chart per day in a vertically snapping list, each pie drawing that day's slices
 * (durations tagged with an activity type) around a 24-hour clock, with a colour legend for the
 * selected day. The edit button's icon, stored in its tag, acts as a state machine: the pencil
 * opens a three-button menu, the cross closes it, and the check commits the current add, edit or
 * delete through EditHelper, reloads the slices and swaps a rebuilt chart into the selected page.
 * Add, edit and delete modes insert a PieView over the selected day's chart; its onDraw reads
 * fragment state each frame (editMode, sessionStart/sessionEnd, sessionActivities, cumulativeEnds)
 * and writes the selection back into selectedSlices. Creating the view first deletes inverted or
 * overlapping database rows, then builds animations, the list, the legend and at most one tutorial
 * tooltip. onStop and handleBackPress leave an active edit, first saving a pending add from its
 * backup times.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipView;
import com.tonicartos.superslim.LayoutManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class DailyFragment extends android.support.v4.app.Fragment {

    // Overall Layout
    View rootView;
    Context context;
    Resources resources;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * screenHeight and screenHeightPx both hold the display height in pixels; animationStep counts
     * the first-time wobble in PieView.onDraw, rising by 7 per frame until it reaches 720.
     */
    int screenWidth, screenHeight, screenHeightPx, pointSize, animationStep;

    // General Layout
    SnappyRecyclerView recycler;
    SnappyLayoutManager layoutManager;
    DayAdapter adapter;
    /**
     * Adapter position and day index are the same number; the last position, dayCount - 1, is
     * today. selectedDay picks the page whose chart is edited and whose legend is shown.
     */
    int dayCount, selectedDay = 0;

    // User add/edit/delete
    long sessionStart, sessionEnd, backupStart, backupEnd; // In milliseconds
    /**
     * sessionType is the activity type stored by an ADD commit; sessionStart and sessionEnd are
     * millisecond offsets from the start of the day, since onDraw turns them into angles over
     * 86,400,000 ms, and backupStart/backupEnd replace them before a pending add is saved on stop
     * or back.
     */
    int sessionType = 1;
    /**
     * Only read together with editMode == ADD, and reset to false on every onStop.
     */
    boolean pendingSave = false;
    /**
     * Indexed in the same order as smallFabInAnims and smallFabOutAnims: add, edit, delete.
     */
    FloatingActionButton[] smallFabs;
    RelativeLayout fabContainer;

    // Fragment, Views, and Animations
    MainActivity activity;
    LinearLayout legendOuter, legendInner;
    FrameLayout legendContainer;
    PieView pieView;
    /**
     * Set by setPieVisible from the current chart's size; 0 until the overlay is first shown.
     */
    float pieOuterRadius = 0;
    int pieSize;
    Animation fadeOutAnim, fadeInAnim;
    Animation[] smallFabInAnims, smallFabOutAnims;

    // Abstracted Helper Classes/Singletons
    ActivityRepository colorStore;
    TimesDataManager dayDataStore;
    TimesDbHelper dbHelper;
    EditHelper sessionStore;

    // State Vars
    static final int NORMAL = -1, ADD = 0, EDIT = 1, DELETE = 2;
    /**
     * editMode is one of the four constants and drives PieView's drawing; activityFilter -1 means
     * no filter, any other value fades all colours except that activity and turns day labels into
     * totals.
     */
    int editMode, activityFilter = -1;
    boolean pieVisible = false, editRequested = false;
    /**
     * Points at PieView's selectionBuffer after each draw in EDIT or DELETE mode, so it is the
     * same array, not a copy.
     */
    public boolean[] selectedSlices;
    Handler handler = new Handler();
    Runnable refreshTask;
    ToolTipView tooltip;

    /**
     * Key under which the three tutorial steps of this screen are stored.
     */
    final int screenId = 1;
    /**
     * cumulativeEnds holds running sums of sessionDurations, so entry x is the end of slice x in
     * ms from midnight; durations of 2 h, 1 h and 3 h give 7,200,000, 10,800,000 and 21,600,000.
     */
    ArrayList<Long> sessionDurations, cumulativeEnds;
    ArrayList<Integer> sessionActivities;
    ArrayList<Integer> sessionDays;
    /**
     * 86,400,000 ms, one full day.
     */
    long dayMillis = 24 * 60 * 1000 * 60;

    AlertDialog dialog;

    /**
     * Builds the whole screen; the order matters because the legend, the adapter and the tutorials
     * all read the slices loaded here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fragment Base Members
        activity = (MainActivity) getActivity();
        context = getActivity();
        resources = getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeightPx = resources.getDisplayMetrics().heightPixels;
        prefs = context.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Core member initialization
        dbHelper = activity.timesDb;
        // Same value as screenHeightPx; the dialog's minimum height uses this one.
        screenHeight = resources.getDisplayMetrics().heightPixels;
        pointSize = resources.getDimensionPixelSize(R.dimen.setPointSize);
        colorStore = ActivityRepository.getInstance(context);
        dayDataStore = TimesDataManager.getInstance(context);
        // Slices must be loaded before getDayCount, the legend and the adapter read them.
        dayDataStore.loadSlices();
        sessionStore = new EditHelper(context, dbHelper);
        // The shorter screen side, so a square pie fits either orientation.
        pieSize = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);

        // Base view assignments and element formatting
        rootView = inflater.inflate(R.layout.fragment_daily, container, false);
        legendOuter = (LinearLayout) rootView.findViewById(R.id.legendOut);
        legendInner = (LinearLayout) rootView.findViewById(R.id.legendIn);
        legendContainer = (FrameLayout) rootView.findViewById(R.id.legendCont);
        // When width is the shorter side the legend is a horizontal strip pieSize wide and pieSize
        // / 6.5 tall (1080 px gives 166 px); otherwise it is a vertical strip of the same
        // proportions.
        if (pieSize == resources.getDisplayMetrics().widthPixels)
            legendContainer.setLayoutParams(new FrameLayout.LayoutParams(pieSize, (int) (pieSize / 6.5f)));
        else
            legendContainer.setLayoutParams(new FrameLayout.LayoutParams((int) (pieSize / 6.5f), pieSize));

        // Fixes the number of list pages for the life of this view.
        dayCount = dayDataStore.getDayCount();

        // Delete overlapping entries and bound cleanup
        int businessFlag = prefs.getBoolean("USING_BUSINESS", false) ? 1 : 0;
        // Reads only rows whose business column matches the current mode (1 when USING_BUSINESS is
        // set), ordered by start so each row can be compared with the next.
        Cursor clearCursor = dbHelper.getReadableDatabase().query("timesdb", new String[]{"activity", "start", "end", "business"}, "business = " + businessFlag, null, null, null, "start");
        // On an empty table the count is 0 and the loop below never runs.
        clearCursor.moveToFirst();
        for (int x = 0; x < clearCursor.getCount(); x++) {
            long sessionStart = clearCursor.getLong(clearCursor.getColumnIndexOrThrow("start"));
            long sessionEnd = clearCursor.getLong(clearCursor.getColumnIndexOrThrow("end"));

            // A row whose start lies after its end is deleted, except when its end is 0, which is
            // left in place.
            if (sessionStart > sessionEnd && sessionEnd != 0) {
                dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE start = '" + sessionStart + "' AND end = '" + sessionEnd + "'");
            }

            // Stops on the last row so that moveToNext is never called past the end.
            if (clearCursor.isLast()) {
                break;
            }
            clearCursor.moveToNext();
            long nextSessionStart = clearCursor.getLong(clearCursor.getColumnIndexOrThrow("start"));
            // When this row ends after the next one starts, every row with this end value is
            // deleted; for 9:00–10:30 followed by 10:00–11:00 the first row goes.
            if (sessionEnd > nextSessionStart) {
                dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE end = '" + sessionEnd + "'");
            } else if (sessionStart >= nextSessionStart) {
                // Because rows are sorted by start, this branch means both rows share a start, and
                // every row with that start value is deleted.
                dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE start = '" + nextSessionStart + "'");
            }
        }
        clearCursor.close();

        // Create animations for the activity filter transitions
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        refreshTask = new ViewTransferRunnable(this);
        // The fade-out listener gets the fragment so the filter transition can continue once the
        // fade ends.
        fadeOutAnim.setAnimationListener(new FadeOutListener(this));

        // FAB Animators
        smallFabInAnims = new Animation[]{
                AnimationUtils.loadAnimation(context, R.anim.small_fab_in_up),
                AnimationUtils.loadAnimation(context, R.anim.small_fab_in_up_left),
                AnimationUtils.loadAnimation(context, R.anim.small_fab_in_left)
        };
        // In and out animations share indexes with smallFabs: 0 slides up, 1 up-left, 2 left.
        smallFabOutAnims = new Animation[]{
                AnimationUtils.loadAnimation(context, R.anim.small_fab_out_up),
                AnimationUtils.loadAnimation(context, R.anim.small_fab_out_up_left),
                AnimationUtils.loadAnimation(context, R.anim.small_fab_out_left)
        };
        // In-animations get a start listener and out-animations an end listener, each holding the
        // fragment.
        for (int x = 0; x < smallFabInAnims.length; x++) {
            smallFabInAnims[x].setAnimationListener(new AnimationStartListener(this));
        }
        for (int x = 0; x < smallFabOutAnims.length; x++) {
            smallFabOutAnims[x].setAnimationListener(new AnimationEndListener(this));
        }

        // Load initial color legend for current day
        loadDayLegend(dayCount - 1);

        // Main Viewer Part
        recycler = (SnappyRecyclerView) rootView.findViewById(R.id.recycler);
        // The legend for today was requested above, before the recycler exists, since
        // loadDayLegend only touches the legend views.
        layoutManager = new SnappyScrollLayoutManager(this, context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setOnTouchListener(new TouchDismissListener(this));
        adapter = new DayAdapter();
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        // The list opens on today, and selectedDay is set to match.
        recycler.scrollToPosition(dayCount - 1);
        selectedDay = dayCount - 1;

        // Edit FAB and FAB menu
        fabContainer = (RelativeLayout) rootView.findViewById(R.id.fab_container);
        editFab = (FloatingActionButton) rootView.findViewById(R.id.fab_edit);
        smallAddFab = (FloatingActionButton) rootView.findViewById(R.id.fab_small_add);
        smallEditFab = (FloatingActionButton) rootView.findViewById(R.id.fab_small_edit);
        smallDeleteFab = (FloatingActionButton) rootView.findViewById(R.id.fab_small_delete);

        // The pencil icon set just below makes the first click on this button open the
        // small-button menu.
        editFab.setOnClickListener(new FabEditClickListener(this));
        smallAddFab.setOnClickListener(new DailyAddFabClickListener(this));
        smallEditFab.setOnClickListener(new DailyEditFabClickListener(this));
        smallDeleteFab.setOnClickListener(new DailyDeleteFabClickListener(this));

        // The tag written here is the only record of the button state; onEditButtonClicked, onStop
        // and handleBackPress all branch on it.
        setFabIcon(R.drawable.ic_mode_edit_white_24dp);
        smallFabs = new FloatingActionButton[]{smallAddFab, smallEditFab, smallDeleteFab};

        // Tutorial Section
        if (dayDataStore.isTutShown(screenId, 0) && dayDataStore.isTutShown(screenId, 1) && dayCount > 1) {
            // Steps are tested in the order 2, 1, 0, and each test needs the previous steps shown,
            // so at most one tooltip appears per view creation; step 2 also needs more than one
            // day.
            tooltip = dayDataStore.showTutorial(screenId, 2, legendContainer, (RelativeLayout) rootView.findViewById(R.id.dailyRoot), resources.getColor(R.color.color_primary));
            dayDataStore.markTutShown(screenId, 2);
        }

        if (dayDataStore.isTutShown(screenId, 0) && !dayDataStore.isTutShown(screenId, 1)) {
            tooltip = dayDataStore.showTutorial(screenId, 1, editFab, (RelativeLayout) rootView.findViewById(R.id.dailyRoot), resources.getColor(R.color.color_primary));
            dayDataStore.markTutShown(screenId, 1);
        }

        if (!dayDataStore.isTutShown(screenId, 0)) {
            View anchor = new View(context);
            RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(0, 0);

            // A zero-size anchor centred horizontally, 250 px from the top, gives the first
            // tooltip a point to attach to.
            anchorParams.setMargins(screenWidth / 2, 250, screenWidth / 2, 0);
            anchor.setLayoutParams(anchorParams);
            ((RelativeLayout) rootView.findViewById(R.id.dailyRoot)).addView(anchor);

            tooltip = dayDataStore.showTutorial(screenId, 0, anchor, (RelativeLayout) rootView.findViewById(R.id.dailyRoot), resources.getColor(R.color.color_primary));
            dayDataStore.markTutShown(screenId, 0);
            // Only the first tooltip gets a click listener.
            tooltip.setOnToolTipViewClickedListener(new DailyTutorialClickListener(this));
        }


        return rootView;
    }

    // Loads legend corresponding to the day specified.
    // Medium operation, uses async task.
    public void loadDayLegend(int dayIndex) {
        // Create temp lists that hold only the data for the target
        // day, and create a legend based off of those.
        legendInner.removeAllViews();
        // The legend is emptied and made transparent before the task builds the new icons.
        setViewAlpha(legendInner, 0);
        HashMap<Integer, Integer> colors;
        // A filter swaps in faded colours so the legend matches the charts.
        if (activityFilter == -1)
            colors = colorStore.getColors();
        else
            colors = colorStore.getFadedColors(activityFilter);
        Set<Integer> typeSet = new HashSet<>();

        // Get individual type indexes
        for (int x = 0; x < dayDataStore.getSliceTypes().size(); x++) {
            // Slices of all days sit in parallel lists; entry x belongs to the requested day when
            // its day index matches, and the set keeps each type once.
            if (dayDataStore.getDayIndexes().get(x) == dayIndex)
                typeSet.add(dayDataStore.getSliceTypes().get(x));
        }

        // Eliminate blanks from the legend
        typeSet.remove(0);

        // Type 0 is the blank interval that buildDayChart draws grey, so it gets no legend entry.
        Integer[] typeArr = new Integer[typeSet.size()];
        typeSet.toArray(typeArr);

        // Runs on the thread pool executor instead of the default serial one, so it is not queued
        // behind other async tasks.
        new LegendIconTask(this, typeArr, colors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Enabling swaps the button's listener to a HideClickListener, replacing the one set in
     * onCreateView; disabling removes any listener and makes it unclickable.
     */
    private void setEditEnabled(boolean canEdit) {
        if (canEdit) {
            editFab.setClickable(true);
            editFab.setOnClickListener(new HideClickListener(this));
        } else {
            editFab.setClickable(false);
            editFab.setOnClickListener(null);
        }
    }

    /**
     * Every icon change goes through here so the tag always matches the drawn icon.
     */
    void setFabIcon(int iconId) {
        editFab.setImageResource(iconId);
        editFab.setTag(iconId);
    }

    FloatingActionButton editFab;
    FloatingActionButton smallAddFab;
    FloatingActionButton smallEditFab;
    FloatingActionButton smallDeleteFab;

    // Change state of editor based on drawn icon
    final void onEditButtonClicked() {
        // Pressing the button counts as having seen tutorial step 1; the tooltip is removed only
        // when its tag is that step's text.
        dayDataStore.markTutShown(screenId, 1);
        if (tooltip != null && tooltip.getTag().equals(dayDataStore.getTutorialText(screenId, 1)))
            tooltip.remove();
        // Check commits and returns to the pencil, cross closes the menu, pencil opens it; the
        // cast works because the tag is always an icon id set by setFabIcon.
        switch ((int) editFab.getTag()) {
            case R.drawable.ic_check_white_24dp:
                setFabIcon(R.drawable.ic_mode_edit_white_24dp);
                logDebug("final edit type 0? " + editMode);
                // commitChanges must run before setPieVisible(false), which resets editMode to
                // NORMAL.
                commitChanges(editMode);
                setPieVisible(false);
                break;
            case R.drawable.ic_close_white_24dp:
                // Buttons leave in order add, edit, delete and the background transition is
                // reversed over 400 ms.
                for (int x = 0; x < smallFabs.length; x++) {
                    smallFabs[x].startAnimation(smallFabOutAnims[x]);
                }
                ((TransitionDrawable) fabContainer.getBackground()).reverseTransition(400);
                fabContainer.setClickable(false);
                setFabIcon(R.drawable.ic_mode_edit_white_24dp);
                break;
            case R.drawable.ic_mode_edit_white_24dp:
                // Buttons arrive in reverse order, delete first, and tapping the darkened
                // background dismisses the menu.
                for (int x = smallFabs.length - 1; x >= 0; x--) {
                    smallFabs[x].startAnimation(smallFabInAnims[x]);
                }
                ((TransitionDrawable) fabContainer.getBackground()).startTransition(400);
                fabContainer.setOnClickListener(new DismissSheetClickListener(this));
                setFabIcon(R.drawable.ic_close_white_24dp);
                // Copies the selected day's slices, assuming they form one run from the first to
                // the last occurrence of selectedDay: day indexes [0, 0, 1, 1, 1] with selectedDay
                // 1 give subList(2, 5). The day must have at least one slice, or indexOf returns
                // -1.
                sessionDurations = new ArrayList<>(dayDataStore.getSliceDurations().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));
                sessionActivities = new ArrayList<>(dayDataStore.getSliceTypes().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));
                sessionDays = new ArrayList<>(dayDataStore.getDayIndexes().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));
                break;
        }
    }

    // Shows a dialog for picking the activity to add
    final void showAddActivityDialog() {
        // Builds a dialog listing the activities to add; the choice is handled by
        // TimeSlotClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setTitle(R.string.add_activity_dialog);
        final View view = inflater.inflate(R.layout.activity_dialog, null);
        RecyclerView dialogRecyclerView = (RecyclerView) view.findViewById(R.id.dialogGrid);
        dialogRecyclerView.setLayoutManager(new LayoutManager(context));
        // Keeps the grid at least 65% of the screen height.
        view.setMinimumHeight((int) (screenHeight * .65));

        // The listener gets both the fragment and the grid it belongs to.
        dialogRecyclerView.setAdapter(new ActivityListAdapter(context, new TimeSlotClickListener(this, dialogRecyclerView)));
        builder.setView(view);
        // The dialog is kept in the dialog field instead of a local variable.
        dialog = builder.create();
        dialog.show();
    }

    // Shows the clock overlay in edit mode
    final void startEditMode() {
        // editMode must be set before the overlay appears, because onDraw reads it on the first
        // frame; editRequested lets onDraw draw selections.
        editMode = EDIT;
        editRequested = true;
        setPieVisible(true);
    }

    // Shows the clock overlay in delete mode
    final void startDeleteMode() {
        // Same order as startEditMode, but in delete mode several slices can be selected by
        // dragging ranges.
        editMode = DELETE;
        editRequested = true;
        setPieVisible(true);
    }

    // Saves the current time entry into the database and refreshes charts if necessary.
    void commitChanges(int editType) {
        // ADD stores the range with the smaller value first, so a backwards drag from 10 h to 8 h
        // is saved as 8 h–10 h.
        switch (editType) {
            case ADD:
                sessionStore.saveTimeRange(Math.min(sessionStart, sessionEnd), Math.max(sessionStart, sessionEnd), sessionType, selectedDay);
                break;
            case EDIT:
                // EDIT and DELETE both remove the slices flagged in pieView.selectedSlices, which
                // runs parallel to the three session lists.
                sessionStore.deleteSelectedTimes(pieView.selectedSlices, sessionDurations, sessionActivities, sessionDays);
                break;
            case DELETE:
                sessionStore.deleteSelectedTimes(pieView.selectedSlices, sessionDurations, sessionActivities, sessionDays);
                break;
        }
        // Reloaded so the rebuilt chart and legend show the committed data.
        dayDataStore.loadSlices();
        // Built for every type, but only swapped into the page when editType is not NORMAL.
        GraphicalView modifiedChart = adapter.buildDayChart(selectedDay);

        if (editType != NORMAL) {
            // Removes the old pie chart from the day "page" and replaces it with the edited
            // version.
            adapter.getHolderAt(selectedDay).container.removeViewAt(0);
            // Child 0 of a page is always the chart, so the new chart replaces the old one at the
            // same place under the overlay and centre.
            adapter.getHolderAt(selectedDay).container.addView(modifiedChart, 0);
            adapter.notifyDataSetChanged();
        }

        // EDIT keeps the overlay open: the day's lists are copied again, the selection arrays are
        // cleared, and the running ends are rebuilt so further edits use the new slices;
        // sessionDays is not refreshed here.
        if (editType != EDIT) {
            setPieVisible(false);
        } else {
            sessionDurations = new ArrayList<>(dayDataStore.getSliceDurations().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));
            sessionActivities = new ArrayList<>(dayDataStore.getSliceTypes().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));

            pieView.selectedSlices = new boolean[sessionDurations.size()];
            pieView.selectionBuffer = new boolean[sessionDurations.size()];

            cumulativeEnds = new ArrayList<>();
            // Running sum: each entry adds the current duration to the previous sum, so the last
            // entry is the day's total.
            for (int x = 0; x < sessionDurations.size(); x++) {
                if (x == 0) {
                    cumulativeEnds.add(sessionDurations.get(0));
                } else {
                    cumulativeEnds.add(sessionDurations.get(x) + cumulativeEnds.get(cumulativeEnds.size() - 1));
                }
            }
        }
        // The legend only changes after a real edit.
        if (editType != NORMAL)
            loadDayLegend(selectedDay);
    }

    // Hides the clock and removes clock-drawn shapes from the window
    final void cancelEdit() {
        // Hiding first sets editMode to NORMAL, so the click that follows, made with the check
        // icon, runs commitChanges(NORMAL), which only reloads slices, then restores the pencil
        // icon.
        setPieVisible(false);
        onEditButtonClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("PIE RESUME");
        // The overlay view is created once and reused across resumes; setPieVisible needs it, so a
        // resume must come before any edit.
        if (pieView == null) pieView = new PieView(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        logDebug("PIE STOP");
        // The check icon means an edit mode is open; a pending add is saved from its backup times
        // before the mode is cancelled.
        if ((int) editFab.getTag() == R.drawable.ic_check_white_24dp) {
            if (editMode == ADD && pendingSave) {
                sessionStart = backupStart;
                sessionEnd = backupEnd;
                pendingSave = false;
                commitChanges(editMode);
            }
            cancelEdit();
        }
        // Cleared in every case so a later stop cannot save the same add again.
        pendingSave = false;
    }

    /**
     * Returns true when back was used here: the cross closes the menu, the check leaves the edit
     * mode after saving a pending add as onStop does, and the pencil returns false so the caller
     * handles back.
     */
    public boolean handleBackPress() {
        boolean didExit = false;
        if ((int) editFab.getTag() == R.drawable.ic_close_white_24dp) {
            onEditButtonClicked();
            didExit = true;
        } else if ((int) editFab.getTag() == R.drawable.ic_check_white_24dp) {
            if (editMode == ADD && pendingSave) {
                sessionStart = backupStart;
                sessionEnd = backupEnd;
                pendingSave = false;
                commitChanges(editMode);
            }
            cancelEdit();
            didExit = true;
        }
        return didExit;
    }

    // Sets the day's label, or the filtered activity's totals for that day
    public void setDayLabel(int position, TextView label) {
        if (activityFilter == -1) {
            // The last two positions get relative names; older days get a formatted date.
            if (position == dayCount - 1) {
                label.setText(resources.getString(R.string.today));
            } else if (position == dayCount - 2) {
                label.setText(resources.getString(R.string.yesterday));
            } else {
                long calReference = getLocalTimeMillis();
                // Moves back one whole day per position before today: with dayCount 10, position 5
                // is 4 days back, 345,600,000 ms.
                calReference -= ((dayCount - 1) - position) * 86400000L;
                SimpleDateFormat fmt = new SimpleDateFormat("EEE dd\nMMMM");
                // Formatting in UTC reads the local wall clock back out, because
                // getLocalTimeMillis already added the zone offset.
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                label.setText(fmt.format(new Date(calReference)));
            }
        } else {
            // With a filter, the label shows how many hours and sessions of that activity fall on
            // the day, using that day's run of slices.
            ArrayList<Integer> types = new ArrayList<>(dayDataStore.getSliceTypes().subList(dayDataStore.getDayIndexes().indexOf(position), dayDataStore.getDayIndexes().lastIndexOf(position) + 1));
            ArrayList<Long> durations = new ArrayList<>(dayDataStore.getSliceDurations().subList(dayDataStore.getDayIndexes().indexOf(position), dayDataStore.getDayIndexes().lastIndexOf(position) + 1));

            long dayTotal = 0;
            int entryTotal = 0;
            for (int x = 0; x < types.size(); x++) {
                if (activityFilter == types.get(x)) {
                    dayTotal += durations.get(x);
                    entryTotal++;
                }
            }
            // Uses the locale's symbols but forces '.' as decimal separator, which the parseFloat
            // below needs.
            DecimalFormatSymbols dotSym = new DecimalFormatSymbols(getResources().getConfiguration().locale);
            dotSym.setDecimalSeparator('.');
            // Converts ms to hours with one decimal: 5,400,000 ms gives "1.5".
            String filterHours = new DecimalFormat("#.#", dotSym).format(dayTotal / 3.6E06);
            // The plural is chosen from the rounded hours cut to an integer, so 1.5 hours uses the
            // form for 1.
            String filterHourName = resources.getQuantityString(R.plurals.plural_hours, (int) Float.parseFloat(new DecimalFormat("#.#", dotSym).format(dayTotal / 3.6E06)));
            String filterEntries = String.valueOf(entryTotal);
            String filterEntryName = resources.getQuantityString(R.plurals.plural_sessions, entryTotal);
            String statsLabel = String.format(resources.getString(R.string.inDailyStats), filterHours, filterHourName, filterEntries, filterEntryName);
            label.setText(statsLabel);

        }
    }

    /**
     * Draws a dot at each end of an arc centred on the canvas; angles are degrees, with 0 pointing
     * right and growing clockwise because y grows downward, so -90 is straight up. The fill pass
     * runs before the stroke so the outline sits on top, and arcPaint is left in STROKE style with
     * the outline colour.
     */
    public void drawArcEnds(Canvas canvas, float angleFrom, float angleSpan, float radius, float pointR, int fillColor, int outlineColor, Paint arcPaint) {
        arcPaint.setColor(fillColor);
        arcPaint.setStyle(Paint.Style.FILL);
        // Start point: the centre plus radius times the cosine and sine of the angle, converted to
        // radians.
        canvas.drawCircle((float) ((canvas.getWidth() / 2) + radius * Math.cos(angleFrom / 180f * Math.PI)), (float) ((canvas.getHeight() / 2) + radius * Math.sin(angleFrom / 180f * Math.PI)), pointR, arcPaint);
        canvas.drawCircle((float) ((canvas.getWidth() / 2) + radius * Math.cos((angleFrom + angleSpan) / 180f * Math.PI)), (float) ((canvas.getHeight() / 2) + radius * Math.sin((angleFrom + angleSpan) / 180f * Math.PI)), pointR, arcPaint);

        // The second pass redraws the same two circles as outlines.
        arcPaint.setColor(outlineColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle((float) ((canvas.getWidth() / 2) + radius * Math.cos(angleFrom / 180f * Math.PI)), (float) ((canvas.getHeight() / 2) + radius * Math.sin(angleFrom / 180f * Math.PI)), pointR, arcPaint);
        canvas.drawCircle((float) ((canvas.getWidth() / 2) + radius * Math.cos((angleFrom + angleSpan) / 180f * Math.PI)), (float) ((canvas.getHeight() / 2) + radius * Math.sin((angleFrom + angleSpan) / 180f * Math.PI)), pointR, arcPaint);
    }

    // Shows or hides the editing clock over the selected day's pie
    public void setPieVisible(boolean visible) {
        if (visible) {
            pieVisible = true;
            // Inserted at index 1, above the chart and below the white centre and label; this
            // shifts the centre layout to index 2, which the radius code below reads.
            adapter.getHolderAt(selectedDay).container.addView(pieView, 1);
            pieView.setVisibility(View.VISIBLE);
            // Stops the list from taking over drags made on the clock.
            recycler.requestDisallowInterceptTouchEvent(true);
            GraphicalView chart = adapter.getHolderAt(selectedDay).chart;
            // 0.35 times the chart's shorter side times the style scale; a 1000 × 1200 chart at
            // scale 1 gives 350 px.
            pieOuterRadius = (float) (Math.min(chart.getWidth(), chart.getHeight()) * 0.35 * ChartStyles.createPieStyle().getScale());

            // Half the width of the white center circle
            float centerRadius = ((LinearLayout) ((FrameLayout) pieView.getParent()).getChildAt(2)).getChildAt(0).getWidth() / 2f;
            // The ring sits midway between the white centre and the outer edge and is as thick as
            // that gap: a centre radius of 200 and outer radius of 350 give ringRadius 275, ring
            // stroke 150 and selection stroke 37.5.
            pieView.ringRadius = (centerRadius + pieOuterRadius) / 2f;
            pieView.ringPaint.setStrokeWidth(pieOuterRadius - centerRadius);
            pieView.selectionPaint.setStrokeWidth((pieOuterRadius - pieView.ringRadius) / 2f);
            pieView.innerBounds = new RectF(chart.getWidth() / 2 - pieView.ringRadius, chart.getHeight() / 2 - pieView.ringRadius,
                    chart.getWidth() / 2 + pieView.ringRadius, chart.getHeight() / 2 + pieView.ringRadius);
            // Selection arcs sit outside the pie: 1.5 × 350 − 275 / 2 = 387.5 px in the example
            // above.
            float outerRingRadius = 1.5f * pieOuterRadius - pieView.ringRadius / 2f;
            pieView.outerBounds = new RectF(chart.getWidth() / 2 - outerRingRadius, chart.getHeight() / 2 - outerRingRadius,
                    chart.getWidth() / 2 + outerRingRadius, outerRingRadius + chart.getHeight() / 2);

            // Fresh copies of the selected day's slices, read by onDraw and by the commit.
            sessionDurations = new ArrayList<>(dayDataStore.getSliceDurations().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));
            sessionActivities = new ArrayList<>(dayDataStore.getSliceTypes().subList(dayDataStore.getDayIndexes().indexOf(selectedDay), dayDataStore.getDayIndexes().lastIndexOf(selectedDay) + 1));

            // One selection flag per slice, all false.
            pieView.selectedSlices = new boolean[sessionDurations.size()];
            pieView.selectionBuffer = new boolean[sessionDurations.size()];

            // Same running sum as in commitChanges, rebuilt for the current slices.
            cumulativeEnds = new ArrayList<>();
            for (int x = 0; x < sessionDurations.size(); x++) {
                if (x == 0) {
                    cumulativeEnds.add(sessionDurations.get(0));
                } else {
                    cumulativeEnds.add(sessionDurations.get(x) + cumulativeEnds.get(cumulativeEnds.size() - 1));
                }
            }
        } else {
            // Hiding resets the mode to NORMAL and clears requests and selections, so the next
            // show starts clean.
            pieVisible = false;
            editMode = NORMAL;
            editRequested = false;
            // The ring goes back to grey for the next time the overlay is shown.
            pieView.ringPaint.setColor(colorStore.getGreyColor());
            FrameLayout parent = (FrameLayout) pieView.getParent();
            // Removing only when attached lets this run twice in a row, as cancelEdit does through
            // onEditButtonClicked.
            if (parent != null) {
                parent.removeView(pieView);
            }
            pieView.setVisibility(View.GONE);
            recycler.requestDisallowInterceptTouchEvent(false);
            // Selection arrays are dropped; setPieVisible(true) creates new ones.
            pieView.selectedSlices = null;
            pieView.selectionBuffer = null;
            pieView.hoverIndex = -1;
            pieView.selectedIndex = -1;
        }
    }

    /**
     * One full-size page per day; adapter position equals day index.
     */
    public class DayAdapter extends RecyclerView.Adapter {

        final DailyFragment fragment = DailyFragment.this;

        /**
         * Each page is a FrameLayout whose children keep a fixed order: chart at 0, white centre
         * next, label last; the overlay is inserted at 1 while editing.
         */
        public class DayViewHolder extends RecyclerView.ViewHolder {

            public FrameLayout container;
            public GraphicalView chart;
            public TextView label;
            private LinearLayout centerLayout;

            /**
             * The chart made here is an empty grey placeholder; binding replaces it at index 0.
             */
            public DayViewHolder(FrameLayout root) {
                super(root);
                container = root;

                // Pie Chart part
                chart = createPieView();

                // White center
                centerLayout = new LinearLayout(context);
                centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                centerLayout.setGravity(Gravity.CENTER);
                View pieCenter = new View(context);
                // The white centre's diameter is width / 1.8 in portrait (1080 px gives 600 px)
                // and height / 2.1 otherwise.
                if (screenWidth < screenHeightPx)
                    pieCenter.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth / 1.8f), (int) (screenWidth / 1.8f), Gravity.CENTER));
                else
                    pieCenter.setLayoutParams(new FrameLayout.LayoutParams((int) (screenHeightPx / 2.1f), (int) (screenHeightPx / 2.1f), Gravity.CENTER));
                pieCenter.setBackgroundResource(R.drawable.circle_pie_text);
                centerLayout.addView(pieCenter);

                // Day Label
                label = new TextView(context);
                // The label fills the page and centres its text over the white circle.
                label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                label.setGravity(Gravity.CENTER);

                // Add em all together
                container.addView(chart);
                // Added after the chart so it draws above it, with the label added last, on top.
                container.addView(centerLayout);
                container.addView(label);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDayHolder((DayViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDayHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return dayCount;
        }

        /**
         * Each page takes the recycler's full size, so one day fills the screen.
         */
        public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight()));
            return new DayViewHolder(container);
        }

        /**
         * Binding rebuilds the chart every time, so a reused page never shows another day's data.
         */
        public void bindDayHolder(DayViewHolder holder, int position) {
            // Indicate day
            setDayLabel(position, holder.label);

            // holder.chart is updated too, because setPieVisible sizes the overlay from it.
            holder.chart = adapter.buildDayChart(position);
            holder.container.removeViewAt(0);
            holder.container.addView(holder.chart, 0);
        }

        // Refreshes all pie charts on screen depending on the activity filter state.
        // Also sets the day labels.
        final void refreshAllPies() {
            HashMap<Integer, Integer> colors;
            if (activityFilter == -1)
                colors = colorStore.getColors();
            else
                colors = colorStore.getFadedColors(activityFilter);
            for (int x = 0; x < dayCount; x++) {
                // Only days whose view holder is found are recolored. Others get their
                // colors when bound through buildDayChart.
                if (recycler.findViewHolderForAdapterPosition(x) != null) {
                    // Recolours an existing chart in place through the renderer stored in its tag;
                    // buildDayChart added one renderer per slice of the day, so index y matches
                    // slice y.
                    setDayLabel(x, getHolderAt(x).label);
                    ArrayList<Integer> types = new ArrayList<>(dayDataStore.getSliceTypes().subList(dayDataStore.getDayIndexes().indexOf(x), dayDataStore.getDayIndexes().lastIndexOf(x) + 1));
                    DefaultRenderer pieStyle = (DefaultRenderer) getHolderAt(x).chart.getTag();
                    for (int y = 0; y < pieStyle.getSeriesRendererCount(); y++) {
                        int color;
                        // Blank slices stay grey regardless of the filter.
                        if (types.get(y) == 0) {
                            color = colorStore.getGreyColor();
                        } else {
                            color = colors.get(types.get(y));
                        }
                        pieStyle.getSeriesRendererAt(y).setColor(color);
                    }
                    getHolderAt(x).chart.repaint();
                }
            }
            // Notifying also rebinds the pages, so each gets a freshly built chart as well.
            adapter.notifyDataSetChanged();

        }

        /**
         * One slice of 86,400,000 ms forms a full grey circle; the style is kept in the tag like
         * real charts, for refreshAllPies.
         */
        public GraphicalView createPieView() {
            // Render an empty chart on the clock's background
            DefaultRenderer chartStyle = ChartStyles.createPieStyle();
            SimpleSeriesRenderer greySlice = new SimpleSeriesRenderer();
            CategorySeries emptyData = new CategorySeries("Daily");
            greySlice.setColor(colorStore.getGreyColor()); // Render a grey clock when there is no data for the user to see
            chartStyle.addSeriesRenderer(greySlice);
            emptyData.add(24 * 60 * 60 * 1000L);
            GraphicalView emptyChart = ChartFactory.getPieChartView(context, emptyData, chartStyle);
            emptyChart.setTag(chartStyle);
            return emptyChart;
        }

        /**
         * Returns null when that day's page is not currently laid out.
         */
        public DayViewHolder getHolderAt(int index) {
            return (DayViewHolder) recycler.findViewHolderForAdapterPosition(index);
        }

        /**
         * Walks every slice of every day and keeps those of dayIndex in stored order, adding one
         * renderer per kept value so series and renderer indices match; values are durations, so a
         * day whose slices add up to 24 h fills the circle.
         */
        public GraphicalView buildDayChart(int dayIndex) {
            DefaultRenderer chartStyle = ChartStyles.createPieStyle();
            CategorySeries pieData = new CategorySeries("Daily");
            SimpleSeriesRenderer slice;
            HashMap<Integer, Integer> colors;

            if (activityFilter == -1)
                colors = colorStore.getColors();
            else
                colors = colorStore.getFadedColors(activityFilter);

            for (int x = 0; x < dayDataStore.getDayIndexes().size(); x++) {
                // Seek to only the appropriate elements corresponding to the chart being built.
                if (dayDataStore.getDayIndexes().get(x) == dayIndex) {
                    slice = new SimpleSeriesRenderer();
                    if (dayDataStore.getSliceTypes().get(x) == 0) {
                        // Blank intervals are rendered grey
                        slice.setColor(colorStore.getGreyColor());
                    } else {
                        // Filtered charts use the faded map, where only the chosen activity keeps
                        // full colour.
                        slice.setColor(colors.get(dayDataStore.getSliceTypes().get(x)));
                    }
                    chartStyle.addSeriesRenderer(slice);
                    pieData.add(dayDataStore.getSliceDurations().get(x));
                }
            }
            // The style is stored in the tag so colours can be changed later without rebuilding.
            GraphicalView dayChart = ChartFactory.getPieChartView(context, pieData, chartStyle);
            dayChart.setTag(chartStyle);
            // Each chart's click listener gets this adapter and its day index.
            dayChart.setOnClickListener(new PieClickListener(this, dayIndex));
            return dayChart;
        }
    }

    void setViewAlpha(View target, float alpha) {
        // Remove the animation from the view and set a static alpha value.
        AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
        // A zero-length animation from alpha to alpha replaces any animation running on the view.
        alphaAnim.setDuration(0);
        target.startAnimation(alphaAnim);
    }

    /**
     * Angles are fractions of a turn, so 0.5 is the half turn: 0.9 and 0.1 differ by 0.8 and the
     * result is 0.2. Inputs are not wrapped into 0–1 first.
     */
    public static float angularDistance(float angle1, float angle2) {
        // Invert one of the angles if the opposite angle gives a shorter distance between the two angles.
        float absAngle = Math.abs(angle1 - angle2);
        return absAngle > 0.5f ? 1 - absAngle : absAngle;
    }

    public long getLocalTimeMillis() {
        TimeZone cz = TimeZone.getDefault();
        long cal = System.currentTimeMillis();
        // Adds the zone offset in force now, daylight saving included, so UTC+2 adds 7,200,000;
        // the result only reads correctly when formatted as UTC.
        return cal + cz.getOffset(System.currentTimeMillis());
    }

    /**
     * Truncates toward zero: 10 dp at density 2.625 gives 26 px.
     */
    public int dpToPx(float dp) {
        // Converts device independent pixels to screen pixels.
        return (int) (dp * resources.getDisplayMetrics().density);
    }

    /**
     * Logs under the tag DEBUG with the class name first, such as "DailyFragment: PIE STOP";
     * message must be non-null since its toString is called.
     */
    public void logDebug(Object message) {
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + message.toString());
    }

    /**
     * The clock overlay placed over the selected day's chart while editing; touches go to
     * ClockTouchListener, which gets both this view and the fragment, and drawing reads the
     * fragment's session fields each frame.
     */
    public class PieView extends View {

        final DailyFragment fragment = DailyFragment.this;

        public Paint selectionPaint;
        public Paint ringPaint;
        public RectF outerBounds;
        public RectF innerBounds;
        public boolean[] selectedSlices;
        public boolean[] selectionBuffer;
        public Paint linePaint;
        float ringRadius; // The radius from the center point to the center of the ring
        int touchStart = 0; // ]
        int touchEnd = 1;   // > Used for calculating swipe motions
        int touchDown = -1; // ]
        /**
         * Slice indexes into the session lists, -1 when none; in delete mode the range between
         * them is toggled while dragging.
         */
        int selectedIndex = -1;
        int hoverIndex = -1;
        boolean dragging = false;

        public PieView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The view fills the page so its canvas centre matches the chart centre.
            setOnTouchListener(new ClockTouchListener(this, DailyFragment.this));

            selectionPaint = new Paint();
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setStrokeCap(Paint.Cap.BUTT);
            selectionPaint.setAntiAlias(true);

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeCap(Paint.Cap.BUTT);

            linePaint = new Paint();
            linePaint.setStrokeWidth(5);
            linePaint.setAntiAlias(true);
        }

        /**
         * angle is a fraction of the day, so 0.1 becomes 8,640,000 ms; positions must be sorted
         * ascending, as cumulativeEnds is.
         */
        final int indexForFraction(ArrayList<Long> positions, float angle) {
            // Binary search for the slice containing the given fraction of the day (in milliseconds)
            long unitVal = (long) (8.64E07f * angle);
            // Copied to a primitive array because Arrays.binarySearch needs one.
            long[] array = new long[positions.size()];
            for (int x = 0; x < positions.size(); x++) {
                array[x] = positions.get(x);
            }
            // A miss returns -(insertion point) - 1, turned back into the insertion point, the
            // first end after the time; with ends [7.2e6, 1.08e7, 2.16e7], 8,640,000 ms falls in
            // slice 1. An exact hit on a boundary returns the slice ending there.
            return Arrays.binarySearch(array, unitVal) < 0 ? Math.abs(Arrays.binarySearch(array, unitVal) + 1) : Math.abs(Arrays.binarySearch(array, unitVal));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Milliseconds become degrees at 360 per 86,400,000, and −90 puts midnight at the top:
            // a start of 6 h lands at 0°, the 3 o'clock position.
            float sweepAngle = (sessionEnd - sessionStart) * 360f / 8.64E07f;
            float startAngle = sessionStart * 360f / 8.64E07f - 90;

            // Until this flag is cleared, the add arc wobbles to show it can be moved.
            if (prefs.getBoolean("FIRSTTIMEEDITPIE", true)) {
                // Run animation code for view that shows user what this thing does.
                if (animationStep < 720) {
                    // The start swings ±5° and the sweep ∓10° along a sine; steps of 7 up to 720
                    // take 103 frames, two full swings.
                    startAngle = (float) Math.sin(animationStep * 3.14 / 180.0) * 5 + sessionStart * 360f / 8.64E07f - 90;
                    sweepAngle = -(float) Math.sin(animationStep * 3.14 / 180.0) * 10 + (sessionEnd - sessionStart) * 360f / 8.64E07f;

                    // animationStep is a fragment field that is never reset, so the wobble plays
                    // once per fragment instance at most.
                    animationStep += 7;
                } else {
                    sweepAngle = (sessionEnd - sessionStart) * 360f / 8.64E07f; // Set to non-animated value
                    startAngle = sessionStart * 360f / 8.64E07f - 90;
                    // Once cleared and committed, later draws skip the wobble entirely.
                    prefsEditor.putBoolean("FIRSTTIMEEDITPIE", false);
                    prefsEditor.commit();
                }
            }

            // Reads the fragment's editMode, so the drawing follows startEditMode, startDeleteMode
            // and setPieVisible.
            switch (editMode) {
                case ADD:
                    if (innerBounds != null) {
                        // The chosen range is drawn along the ring, with white dots outlined in
                        // black, one seventh of the ring width in radius, at both ends.
                        canvas.drawArc(innerBounds, startAngle, sweepAngle, false, ringPaint);

                        drawArcEnds(canvas, startAngle, sweepAngle, ringRadius, (pieView.ringPaint.getStrokeWidth()) / 7, Color.WHITE, Color.BLACK, linePaint);
                    }
                    break;
                case EDIT:
                    // Edit selects one slice at a time and draws only while a drag is in progress.
                    if (dragging && editRequested) {
                        if (outerBounds != null) {
                            // Clearing the buffer first keeps at most one slice flagged.
                            Arrays.fill(selectionBuffer, false);

                            // Make sure blanks can't be selected. Only drawing colored areas.
                            if (sessionActivities.get(selectedIndex) != 0) {
                                // selectedIndex must be a valid slice index whenever dragging is
                                // true.
                                selectionBuffer[selectedIndex] = true;
                                // The first slice starts at midnight, so its arc begins at −90°;
                                // later slices start at the previous slice's end.
                                if (!(selectedIndex > 0)) {
                                    canvas.drawArc(outerBounds, -90, 360L * cumulativeEnds.get(0) / 8.64E07f, false, selectionPaint);
                                } else {
                                    canvas.drawArc(outerBounds, 360L * cumulativeEnds.get(selectedIndex - 1) / 8.64E07f - 90, 360L * (cumulativeEnds.get(selectedIndex) - cumulativeEnds.get(selectedIndex - 1)) / 8.64E07f, false, selectionPaint);
                                }
                            }
                        }
                    }
                    // Set after every draw in this mode, even when nothing was drawn, so a commit
                    // sees the buffer as it stands.
                    DailyFragment.this.selectedSlices = selectionBuffer;
                    break;
                case DELETE:
                    // Delete shows the settled selection with the current drag's range toggled:
                    // slice 1 selected and a drag from 0 to 2 gives slices 0 and 2.
                    if (editRequested) {
                        if (outerBounds != null) {
                            // Copy existing state to buffer
                            for (int x = 0; x < selectedSlices.length; x++) {
                                // This view's own selectedSlices holds the settled selection; only
                                // the buffer changes while dragging.
                                selectionBuffer[x] = selectedSlices[x];
                            }
                            // Invert selected range.
                            if (dragging) {
                                // The range runs from the lower to the higher index, so a drag in
                                // either direction toggles the same slices.
                                for (int x = Math.min(selectedIndex, hoverIndex); x <= Math.max(selectedIndex, hoverIndex); x++) {
                                    selectionBuffer[x] = !selectionBuffer[x];
                                }
                            }

                            // Now draw the arcs of selection on the pie
                            for (int x = 0; x < selectedSlices.length; x++) {
                                // Blank slices are never drawn, even inside a toggled range.
                                if (sessionActivities.get(x) != 0) {
                                    if (selectionBuffer[x]) {
                                        // Each selected slice is outlined in its own activity
                                        // colour, not the faded one.
                                        selectionPaint.setColor(colorStore.getColor(sessionActivities.get(x)));
                                        if (x > 0) {
                                            canvas.drawArc(outerBounds, 360L * cumulativeEnds.get(x - 1) / 8.64E07f - 90, 360L * (cumulativeEnds.get(x) - cumulativeEnds.get(x - 1)) / 8.64E07f, false, selectionPaint); // x > 0, x - 1 is valid since cannot start at a negative index
                                        } else {
                                            canvas.drawArc(outerBounds, -90, 360L * cumulativeEnds.get(0) / 8.64E07f, false, selectionPaint); // If for the first range in the pie cannot start at x - 1
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The fragment's field, separate from this view's selectedSlices, now refers
                    // to the buffer just drawn.
                    DailyFragment.this.selectedSlices = selectionBuffer;
                    break;
            }
            // The frame loop keeps running while the overlay is attached, which is what advances
            // the first-time animation.
            invalidate(); // Request fresh frames at the max possible framerate
        }
    }
}
