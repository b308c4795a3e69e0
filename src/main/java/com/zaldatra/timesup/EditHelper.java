/*
 * Edits the stored time log: it removes chosen entries, writes a new range into a day while
 * trimming or splitting the entries it overlaps, and moves the running activity's start time in
 * shared preferences. All work is split by the USING_BUSINESS flag, which picks the business
 * column value 0 or 1 and which start key is written. Timestamps are local-time milliseconds
 * (epoch plus the zone offset), so taking them modulo one day gives the local time of day.
 * shiftByDays turns day-relative times into absolute ones, with day 0 anchored at midnight of the
 * earliest stored entry.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EditHelper {
    ActivityRepository activityList;
    Context context;
    TimesDbHelper dbHelper;
    Cursor timeCursor;
    Cursor rangeCursor;
    TimerManager timerManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    public EditHelper(Context newContext, TimesDbHelper newDbHelper) {
        this.dbHelper = newDbHelper;
        this.context = newContext;
        // Preferences and editor are the TimerManager singleton's own objects, so commits here go
        // to the same store the timer reads its start time from.
        this.timerManager = TimerManager.getInstance(this.context);
        this.prefs = this.timerManager.prefs;
        this.prefsEditor = this.timerManager.editor;
        this.activityList = ActivityRepository.getInstance(this.context);
    }

    /**
     * Cursor column indexes; they are valid only for queries whose projection lists end, start and
     * activity in that order.
     */
    int endColumn = 0;
    int startColumn = 1;
    int activityColumn = 2;

    public void deleteSelectedTimes(boolean[] selectedSlices, ArrayList<Long> sliceDurations, ArrayList<Integer> sliceTypes, ArrayList<Integer> dayOffsets) {
        int[] indexOf = new int[selectedSlices.length];
        //deleting current active task-> click on stop
        // end of list stopButton
        if (selectedSlices.length >= 2 && timerManager.isTiming() && selectedSlices[selectedSlices.length-2]){
            if (!prefs.getBoolean("USING_BUSINESS", false)) {
                this.prefsEditor.putLong("STARTCURRACT", currentLocalTimeMillis());
            }else{
                this.prefsEditor.putLong("STARTCURRACT_BUSINESS", currentLocalTimeMillis());
            }
            this.prefsEditor.commit();
            timerManager.refreshViews();

            return;
        }
        //deleting active task -> click on task
        for (int i=0; i<selectedSlices.length; i++){
            if (selectedSlices[i]){
                // Slices of type 1000 stay out of the delete set even when selected.
                if (sliceTypes.get(i) != 1000){ //is normal task
                    //indexOf will be -1 for non-active tasks (deleted)
                    indexOf[i] = i;
                }else{ //is stop button
                    indexOf[i] = -1;
                }
            }else{  //not active task
                indexOf[i] = -1;
            }
        }

        //count number of active tasks
        int count = 0;
        for (int i=0; i<selectedSlices.length; i++){
            if (indexOf[i] != -1){
                count++;
            }
        }

        long[] startTimes = new long[count];
        int j=0;
        long sliceStart =0;
        //starttimes for deleted (selected) tasks
        for (int i=0; i<selectedSlices.length; i++) {
            if (indexOf[i] != -1) {
                //i is current task, j is active task counter
                startTimes[j] = sliceStart;
                sliceStart = sliceStart + sliceDurations.get(i);
                j++;
            }else{
                sliceStart = sliceStart + sliceDurations.get(i);
            }
        }




        for (int i=0; i<startTimes.length; i++){
            // dayOffsets is read at the startTimes index, not at the slice index, and then the day
            // offset and the day anchor are added.
            startTimes[i] = shiftByDays(startTimes[i], dayOffsets.get(i));
        }

        for (int i=0; i<startTimes.length; i++){
            int business;
            if (!prefs.getBoolean("USING_BUSINESS", false)) {
                business = 0;
            } else {
                business = 1;
            }
            // A row matches only when its stored start equals the rebuilt value exactly; if
            // nothing matches, the statement removes nothing.
            this.dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE start = '" + startTimes[i] + "' AND business = " + business);
        }
    }


    public void saveTimeRange(long startTime, long endTime, int activity, int offsetDays){
        int business;
        if (!prefs.getBoolean("USING_BUSINESS", false)) {
            business = 0;
        } else {
            business = 1;
        }

        TimesDataManager.getInstance(context).loadSlices();
        long startTimeShifted = shiftByDays(startTime, offsetDays);
        long endTimeShifted = shiftByDays(endTime, offsetDays);

        // Window covering the whole target day, from its midnight to the next; only rows that lie
        // fully inside it are examined below.
        long startOld = shiftByDays(0, offsetDays);
        long endOld = shiftByDays(24*60*60*1000, offsetDays);

        logDebug("New Start " + new Date(startTimeShifted));
        logDebug("New End " + new Date(endTimeShifted));


        //===========shorten old ranges=========================
        this.rangeCursor = this.dbHelper.getReadableDatabase()
                .query("timesdb", new String[]{"end", "start", "activity", "business"},
                        "start >= " + startOld + " AND end <= " + endOld + " AND business = " + business,
                        null, null, null, "start");

        this.rangeCursor.moveToFirst();
        int count = this.rangeCursor.getCount();

        // The four cases are checked independently, not as else-if, so one row can hit several of
        // them, and the cursor keeps the values it read before any of these writes. Example: old
        // 9:00 to 12:00 and new 10:00 to 11:00 meet cases 1, 2 and 4; case 4 leaves 9:00 to 10:00
        // and inserts 11:00 to 12:00 with the old activity.
        for (int i=0; i<count;i++){


            //1: new start inside old range
            if (startTimeShifted >= rangeCursor.getLong(startColumn) && startTimeShifted < rangeCursor.getLong(endColumn)){
                //shorten old range end to new start
                this.dbHelper.getWritableDatabase().execSQL("UPDATE timesdb SET end = '" + startTimeShifted + "', startedby = 'Edi' WHERE start = '" + rangeCursor.getLong(startColumn) + "' AND business = " + business);
            }
            //2: new end inside old range
            if (endTimeShifted > rangeCursor.getLong(startColumn) && endTimeShifted <= rangeCursor.getLong(endColumn)){
                //move old range start to new end
                this.dbHelper.getWritableDatabase().execSQL("UPDATE timesdb SET start = '" + endTimeShifted + "', startedby = 'Edi' WHERE end = '" + rangeCursor.getLong(endColumn) + "' AND business = " + business);
            }
            //3: new range covers old range completely
            if (startTimeShifted <= rangeCursor.getLong(startColumn) && endTimeShifted >= rangeCursor.getLong(endColumn)){
                //remove old range completely
                this.dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE start = '" + rangeCursor.getLong(startColumn) + "' AND end = '" + rangeCursor.getLong(endColumn) + "' AND business = " + business);
            }
            //4: new start&end inside old range
            if (startTimeShifted > rangeCursor.getLong(startColumn) && endTimeShifted < rangeCursor.getLong(endColumn)){
                // The old end is saved first because the next statement overwrites it in the
                // table, and it becomes the end of the split-off tail.
                long oldEndTemp = rangeCursor.getLong(endColumn);
                //shorten old range end to new time
                this.dbHelper.getWritableDatabase().execSQL("UPDATE timesdb SET end = '" + startTimeShifted + "', startedby = 'Edi' WHERE start = '" + rangeCursor.getLong(startColumn) + "' AND business = " + business);
                //split up old range and add new entry
                this.dbHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES (" + endTimeShifted + ", " + oldEndTemp + ", '" + rangeCursor.getInt(activityColumn) + "', " + business + ", 'Edi')");
            }

            // The guarded advance keeps the cursor on the last row rather than moving past it; the
            // loop is bounded by the row count.
            if (!rangeCursor.isLast()) {
                rangeCursor.moveToNext();
            }
        }
        this.rangeCursor.close();

        //==========add new range======================
        this.dbHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES (" + startTimeShifted + "," + endTimeShifted + "," + activity + "," + business + ", 'Edi')");

        //shift running activity starttime if needed

        long curStartTime = timerManager.getStartTime();
        // A new range that ends after the running activity's start pushes that start forward to
        // the new end, so the running span does not overlap the saved range.
        if (timerManager.isTiming() && endTimeShifted > curStartTime) {
            logDebug(new Date(endTimeShifted));
            if (!prefs.getBoolean("USING_BUSINESS", false)) {
                this.prefsEditor.putLong("STARTCURRACT", endTimeShifted);

            }else{
                this.prefsEditor.putLong("STARTCURRACT_BUSINESS", endTimeShifted);
            }
            this.prefsEditor.commit();
            timerManager.refreshViews();
            //add new range current task entries into DB if overnight task scheduled
            if (startTimeShifted > (curStartTime)) {
                while (curStartTime < startOld) {
                    // The activity value is the second-to-last entry in the loaded slice types.
                    this.dbHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES (" + curStartTime + "," + (curStartTime + getRemainingDayMillis(curStartTime)) + "," + String.valueOf(TimesDataManager.getInstance(context).getSliceTypes().get(TimesDataManager.getInstance(context).getSliceTypes().size() - 2)) + "," + business + ", 'Edi')");
                    curStartTime = curStartTime + getRemainingDayMillis(curStartTime);
                }
                logDebug("mainAct list size " + TimesDataManager.getInstance(context).getSliceTypes().size());
                this.dbHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES (" + curStartTime + "," + startTimeShifted + "," + String.valueOf(TimesDataManager.getInstance(context).getSliceTypes().get(TimesDataManager.getInstance(context).getSliceTypes().size() - 2)) + "," + business + ", 'Edi')");
            }
        }

    }

    public long currentLocalTimeMillis(){
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Adds the zone offset to epoch millis. Example: in a zone two hours ahead, the result
        // modulo one day is the wall-clock time, not the UTC time.
        int offset = tz.getOffset(System.currentTimeMillis());
        return now + offset;
    }

    public static void logDebug(Object message){
        Log.d("DEBUG", "EditHelper: " + message.toString());
    }

    public long shiftByDays(long startTime, int dayShift){
        // The long literal keeps dayShift times one day in long arithmetic. Each call runs a
        // database query through getDayStartOffset.
        return startTime + dayShift*(86400000L) + getDayStartOffset();
    }

    public long getDayStartOffset() {
        int business;
        if (!prefs.getBoolean("USING_BUSINESS", false)) {
            business = 0;
        } else {
            business = 1;
        }
        long result;
        this.timeCursor = this.dbHelper
                .getReadableDatabase()
                .query("timesdb",
                        new String[] { "end", "start", "activity, business" },
                        "business = " + business, null, null, null, "start");
        // The anchor is midnight of the earliest entry for the current business flag, ordered by
        // start; with no entries it is today's local midnight. Column 1 is start in this
        // projection.
        if (this.timeCursor.getCount() > 0) {
            this.timeCursor.moveToFirst();
            result = this.timeCursor.getLong(1) - getTimeOfDay(this.timeCursor.getLong(1));
        }else {
            result = currentLocalTimeMillis() - getTimeOfDay(currentLocalTimeMillis());
        }
        this.timeCursor.close();
        return result;
    }
    public long getTimeOfDay(long timestamp){
        return (timestamp % (86400000));
    }

    /**
     * Millis left until the next multiple of one day; at exactly midnight this is a full day, not
     * 0.
     */
    public long getRemainingDayMillis(long timestamp){
        return (86400000 - getTimeOfDay(timestamp));
    }
}
