/*
 * Singleton that turns timesdb sessions for the current mode into chart slices. The mode is
 * business or personal, taken from the USING_BUSINESS preference. The slices are three parallel
 * lists of duration, activity type and day index, where type 0 fills the gaps between sessions.
 * Sessions and gaps are split at midnight so that each day's slices sum to 86,400,000 ms, and a
 * running TimerManager session is appended as a live entry. Construction counts days and calls
 * loadSlices; reset builds a new instance that rereads the mode and the data. The class also
 * serves tutorial text and per-tip shown flags kept in preferences.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class TimesDataManager
{
    // Database attributes
    TimesDbHelper dbHelper;
    Context context;
    /**
     * Shared by every query here; each method reassigns it and closes it when done.
     */
    static Cursor cursor;
    /**
     * Set by loadSlices through getColumnIndexOrThrow; they stay 0 until it has run.
     */
    int startColumn = 0, endColumn = 0, activityColumn = 0;
    int businessMode; // 1: business mode, 0: personal mode

    /**
     * Entry i is the type of slice i; 0 marks gaps and hidden or unknown activities.
     */
    private ArrayList<Integer> sliceTypes = new ArrayList<Integer>();
    private ArrayList<Integer> dayIndexes = new ArrayList<Integer>();  // indexed by slice index
    /**
     * Slice lengths in ms; their sum equals totalMillis.
     */
    private ArrayList<Long> sliceDurations = new ArrayList<Long>();
    private static int dayCount;
    /**
     * Running sum that addSlice uses to derive each day index, so it must be zeroed before every
     * reload.
     */
    long totalMillis = 0;

    private static TimesDataManager instance = null;

    // for accessing tutorial strings
    Resources resources;

    // for accessing shared preferences
    SharedPreferences prefs;
    /**
     * Taken from TimerManager, so both objects share one preferences editor.
     */
    SharedPreferences.Editor prefsEditor;

    // for checking which activities are shown
    ActivityRepository activityRepository;

    // for seeing if app is timing during data load
    TimerManager timerManager;

    private TimesDataManager(Context context)
    {
        this.context = context;
        dbHelper = new TimesDbHelper(context);

        resources = context.getResources();
        activityRepository = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        prefs = timerManager.prefs;
        prefsEditor = timerManager.editor;

        // USING_BUSINESS true selects rows with business = 1; otherwise the rows with business = 0
        // are used.
        if(prefs.getBoolean("USING_BUSINESS", false) == true)
        {
            businessMode = 1;
        }
        else
        {
            businessMode = 0;
        }

        String[] columns = { "end", "start", "activity", "business" };
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define 'where' part of query.
        String selection = "business = " + businessMode;

        // How you want the results sorted in the resulting Cursor
        String sortOrder = "start";

        // This result is closed at once; getDayCount and loadSlices each run their own query.
        cursor = db.query("timesdb", columns, selection, null, null, null, sortOrder);
        cursor.close();

        // Must follow the businessMode assignment, because its query filters on that value.
        dayCount = getDayCount();

        cursor.close();

        loadSlices();
    }

    // The one-and-only static instance
    public static TimesDataManager getInstance(Context context)
    {
        if (instance == null)
        {
            // Keeping the application context stops the singleton from holding a shorter-lived
            // activity.
            instance = new TimesDataManager(context.getApplicationContext());
        }
        return instance;
    }

    public void reset()
    {
        // The old object is not refreshed; callers holding it must call getInstance again to see
        // the rebuilt data.
        instance = null;
        getInstance(context);
    }

    public int getDayCount()
    {
        String[] columns = { "end", "start", "activity", "business" };
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define 'where' part of query.
        String selection = "business = " + businessMode;

        // How you want the results sorted in the resulting Cursor
        String sortOrder = "start";

        cursor = db.query("timesdb", columns, selection, null, null, null, sortOrder);
        if(cursor.moveToFirst())
        {
            // Days are whole 86,400,000 ms blocks. If the first row falls on day 19000 and now is
            // day 19002, dayCount is 19002 - 19000 + 1 = 3.
            long firstDay = cursor.getLong(startColumn) / 86400000L;
            dayCount = (int) (getLocalNowMillis() / 86400000L - firstDay + 1);
        }
        else
        {
            // With no rows, the current day counts as one.
            dayCount = 1;
        }
        cursor.close();

        // count an extra day when the running session started before today
        if(dayCount == 1 && timerManager.isTiming() &&
                timerManager.getStartTime() < getLocalNowMillis() - msIntoDay(getLocalNowMillis()))
        {
            dayCount++;
        }
        return dayCount;
    }

    public void loadSlices()
    {
        // Without this, a second load would give every slice a later day index.
        totalMillis = 0;

        String[] columns = { "end", "start", "activity", "business" };
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define 'where' part of query.
        String selection = "business = " + businessMode;

        // How you want the results sorted in the resulting Cursor
        String sortOrder = "start";

        cursor = db.query("timesdb", columns, selection, null, null, null, sortOrder);

        // calculation of data plotted
        cursor.moveToFirst();
        startColumn = cursor.getColumnIndexOrThrow("start");
        endColumn = cursor.getColumnIndexOrThrow("end");
        activityColumn = cursor.getColumnIndexOrThrow("activity");

        sliceTypes.clear();
        sliceDurations.clear();
        dayIndexes.clear();

        int size = cursor.getCount();
        if(size != 0)
        {
            // Rows arrive sorted by start, so this is the earliest session.
            long prevWake = cursor.getLong(startColumn);
            // fills the first day up to the first recorded start
            if (prevWake % 86400000L != 0)
            {
                // A first session that starts 8 h into its day adds a 28,800,000 ms gap slice
                // before it; a start exactly at midnight adds nothing.
                addSlice(prevWake % 86400000L, 0);
            }
            // Each pass emits one row's session slices and then the gap up to the next row's
            // start, moving the cursor forward itself.
            for (int i = 0; i < size; i++)
            {
                long prevSleep = cursor.getLong(endColumn);
                long wakeTime = 0;
                // A session that runs past midnight is split there, each part in its own day.
                long sessionStart = cursor.getLong(startColumn);
                // For a session from 22:00 to 02:00, msUntilNextDay gives 2 h, which is less than
                // 4 h, so a 2 h slice is added and sessionStart moves to midnight. The next test
                // is 24 h against 2 h, which stops the loop, and the remaining 2 h go into the
                // slice after it.
                while (msUntilNextDay(sessionStart) < prevSleep - sessionStart)
                {
                    addSlice(msUntilNextDay(sessionStart), cursor.getInt(activityColumn));
                    sessionStart += msUntilNextDay(sessionStart);
                }
                addSlice(prevSleep - sessionStart, cursor.getInt(activityColumn));
                // Advancing here is also what moves the outer loop to the next row.
                if (cursor.moveToNext())
                {
                    wakeTime = cursor.getLong(startColumn);
                    long sleepTime = wakeTime - prevSleep;

                    // accounting for slices that span midnight
                    if (prevSleep / 86400000L != wakeTime / 86400000L)
                    {
                        long msUntilNextDay = msUntilNextDay(prevSleep);
                        // For a sleep at 23:00 and a wake two days later at 07:00, the slices are
                        // 1 h, then one full day, then 7 h.
                        addSlice(msUntilNextDay, 0);

                        sleepTime -= msUntilNextDay;
                        while (sleepTime >= 86400000L)
                        {
                            addSlice(86400000L, 0);
                            sleepTime -= 86400000L;
                        }
                        addSlice(sleepTime, 0);
                    } else
                    {
                        // Sessions that touch give a zero-length gap slice.
                        addSlice(sleepTime, 0);
                    }
                }
                else
                {
                    // Stepping back keeps the cursor on the last row, so its end can still be read
                    // after the loop.
                    cursor.moveToPrevious();
                }
            }
        }

        long lastActivityEndEpochTime;
        if(size != 0)
        {
            lastActivityEndEpochTime = cursor.getLong(endColumn);
        }
        else
        {
            // With no rows, the last end is taken as yesterday's local midnight, so the filler
            // below covers yesterday and today.
            lastActivityEndEpochTime = ((getLocalNowMillis() / 86400000L) * 86400000L)
                    - 86400000L;
        }
        // A running timer adds the gap up to its start, its activity up to now, and a gap to the
        // coming midnight.
        if(timerManager.isTiming())
        {
            long startEpochTime = timerManager.getStartTime();
            int selectedActivity = timerManager.getCurrentActivity();

            if (startEpochTime / 86400000L != lastActivityEndEpochTime / 86400000L)
            {
                // The gap runs from the midnight after the last end to the timer start; the slice
                // up to that midnight is added first.
                long sleepTime = startEpochTime - (lastActivityEndEpochTime + msUntilNextDay(lastActivityEndEpochTime));
                addSlice(msUntilNextDay(lastActivityEndEpochTime), 0);

                while (sleepTime >= 86400000L)
                {
                    addSlice(86400000L, 0);
                    sleepTime -= 86400000L;
                }
                addSlice(sleepTime, 0);
            }
            else
            {
                long sleepTime = startEpochTime - lastActivityEndEpochTime;
                addSlice(sleepTime, 0);
            }
            if (startEpochTime / 86400000L != getLocalNowMillis() / 86400000L)
            {
                // For a timer started on an earlier day, two slices follow: the rest of the start
                // day, then the time since today's midnight.
                addSlice(msUntilNextDay(startEpochTime), selectedActivity);
                addSlice(getLocalNowMillis() % 86400000L, selectedActivity);
            }
            else
            {
                long activityTime = getLocalNowMillis() - startEpochTime;
                addSlice(activityTime, selectedActivity);
            }
            // Fills today from now to midnight so the last day sums to a full day.
            addSlice(msUntilNextDay(getLocalNowMillis()), 0);
        }
        else
        {
            // With last end yesterday at 18:00 and now today at 10:00, this adds 6 h, then
            // sleepTime is 24 h, which gives one full day for today.
            addSlice(msUntilNextDay(lastActivityEndEpochTime), 0);

            long sleepTime = (getLocalNowMillis() + msUntilNextDay(getLocalNowMillis())
                    - (lastActivityEndEpochTime) - msUntilNextDay(lastActivityEndEpochTime));
            while (sleepTime >= 86400000L)
            {
                addSlice(86400000L, 0);
                sleepTime -= 86400000L;
            }
        }

        // validation: log days whose slices don't add up to a full day
        long lastDay = 0;
        int dayNo = 0;
        for(int i = 0; i < dayIndexes.size(); i ++)
        {
            if(dayIndexes.get(i) == dayNo)
            {
                lastDay += sliceDurations.get(i);
            }
            else
            {
                if(lastDay != 86400000L)
                {
                    // The day shown is the index of the first slice of the following day.
                    logDebug(lastDay + ", day = " + dayIndexes.get(i));
                }
                lastDay = sliceDurations.get(i);
                dayNo ++;
            }
        }

        cursor.close();
    }

    public ArrayList<Integer> getSliceTypes()
    {
        // These getters return the live lists, which loadSlices clears and refills in place, so a
        // held reference sees every reload.
        return sliceTypes;
    }
    public ArrayList<Long> getSliceDurations()
    {
        return sliceDurations;
    }
    public ArrayList<Integer> getDayIndexes()
    {
        return dayIndexes;
    }

    // integrated Tutorial stuff
    public String getTutorialText(int tab, int num)
    {
        String[] text;
        // Tabs 0 to 5 select six tutorial arrays; any other value falls back to the timer tips.
        switch(tab)
        {
            case 0:
            {
                text = resources.getStringArray(R.array.tutTimer);
                break;
            }
            case 1:
            {
                text = resources.getStringArray(R.array.tutDaily);
                break;
            }
            case 2:
            {
                text = resources.getStringArray(R.array.tutGraphs);
                break;
            }
            case 3:
            {
                text = resources.getStringArray(R.array.tutTargets);
                break;
            }
            case 4:
            {
                text = resources.getStringArray(R.array.tutWifiGps);
                break;
            }
            case 5:
            {
                text = resources.getStringArray(R.array.tutModActs);
                break;
            }
            default:
            {
                text = resources.getStringArray(R.array.tutTimer);
                break;
            }
        }
        // An out-of-range num throws ArrayIndexOutOfBoundsException.
        return text[num];
    }

    public boolean isTutShown(int tut, int num)
    {
        // There is one ';'-separated group per tab and one '0' or '1' per tip; the default has 5,
        // 3, 1, 2, 3 and 2 tips.
        String tutDirectory = prefs.getString("tutsShown", "00000;000;0;00;000;00");
        String[] parts = tutDirectory.split(";");

        // A tut or num beyond the stored layout throws.
        return (parts[tut].charAt(num) == '1');
    }

    public void markTutShown(int tab, int num)
    {
        String oldList = prefs.getString("tutsShown", "00000;000;0;00;000;00");
        char[] newList = oldList.toCharArray();

        // Tab 0 starts at index 0. For tab n, the group begins after the n-th ';'. For tab 2 in
        // the default string, indexOfNth returns 9, so tip 0 is at index 10.
        if(tab == 0)
        {
            newList[num] = '1';
        }
        else
        {
            int charOfTab = indexOfNth(oldList, ';', tab - 1);
            newList[charOfTab + num + 1] = '1';
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tutsShown", String.valueOf(newList));
        editor.commit();
    }

    public ToolTipView showTutorial(int screen, int tutNo, View view, RelativeLayout root, int color)
    {
        ToolTipView mView = null;
        // Only an unshown tip gets a tooltip; otherwise null is returned, and the tip is not
        // marked shown here.
        if(!isTutShown(screen, tutNo))
        {
            ToolTipRelativeLayout mOverlay = new ToolTipRelativeLayout(context);
            mOverlay.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT));
            // Each shown tip adds a full-size overlay layout to root.
            root.addView(mOverlay);

            ToolTip overlayBuilder = new ToolTip();

            mView = mOverlay.showToolTipForView(overlayBuilder.withTextColor(Color.WHITE).withText(getTutorialText(screen, tutNo)).withColor(color).withShadow().withAnimationType(ToolTip.AnimationType.NONE), view);
            mView.setTag(getTutorialText(screen, tutNo));
        }
        return mView;
    }

    // Returns the index of the (nth + 1)-th occurrence of value, or -1 if there is none
    public static int indexOfNth(String str, char value, int nth) {

        int offset = str.indexOf(value, 0);
        while (nth-- > 0 && offset != -1)
            offset = str.indexOf(value, offset+1);
        return offset;
    }

    public long getLocalNowMillis()
    {
        TimeZone currentTimeZone = TimeZone.getDefault();
        // Adding the default zone's offset at this instant makes division by 86,400,000 yield
        // local days, DST included. For example, 23:00 UTC in a UTC+2 zone is 01:00 of the next
        // local day.
        return System.currentTimeMillis()
                + currentTimeZone.getOffset(System.currentTimeMillis());
    }

    public void logDebug(Object text)
    {
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + text.toString());
    }

    public long msUntilNextDay(long currTime)
    {
        // At exactly midnight this returns a full 86,400,000, not 0.
        return 86400000L - (currTime % 86400000L);
    }

    public long msIntoDay(long currTime)
    {
        return currTime % 86400000L;
    }

    private void addSlice(long duration, int type)
    {
        // check if activity is hidden
        HashMap<Integer, Boolean> activityStates = activityRepository.getShownStates();
        // A type marked false in the shown-states map is recorded as a gap.
        if(type != 0 && activityStates.containsKey(type) && activityStates.get(type) == false)
        {
            type = 0;
        }
        // Any type absent from the map also becomes 0.
        type = activityStates.containsKey(type) ? type : 0;

        sliceDurations.add(duration);
        sliceTypes.add(type);
        // The index comes from totalMillis before the addition, so a slice belongs to the day it
        // starts in; after 86,400,000 ms of slices, the next slice gets index 1.
        dayIndexes.add((int) (totalMillis / 86400000L));
        totalMillis += duration;
    }
}
