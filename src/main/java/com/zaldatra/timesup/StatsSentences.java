package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.TimeZone;

public class StatsSentences {
    Context context;
    ActivityRepository activities;
    TimesDataManager sessions;
    Resources resources;
    TimesDbHelper database;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    long[] durations, weightedDurations, cumulativeDurations;
    ArrayList<int[]> history;
    int index, activityCount;


    public StatsSentences(Context context) {
        this.context = context;
        activities = ActivityRepository.getInstance(context);
        sessions = TimesDataManager.getInstance(context);
        sessions.loadSlices();
        resources = context.getResources();
        activityCount = activities.getNames().size();
        index = -1;
        history = new ArrayList<int[]>();
        database = new TimesDbHelper(context);
        preferences = context.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        //Store durations in an array in order to make use of random function for weighting and to make use of cumulative durations for picking random index.
        durations = new long[activityCount + 1];
        weightedDurations = new long[activityCount + 1];
        cumulativeDurations = new long[activityCount + 1];

        // Slice types are used as array indexes, so they must lie between 0 and activityCount.
        // Slot 0 is never filled and keeps zero weight.
        for (int i = 0; i < sessions.getSliceTypes().size(); i++) {
            if (sessions.getSliceTypes().get(i) != 0) {
                //Add duration times to array indexed by their associated activity type. Type 0 is skipped.
                durations[sessions.getSliceTypes().get(i)] += sessions.getSliceDurations().get(i);
            }
        }

        // getBias() is always 0, so the factor is 1 and weightedDurations equals durations. The
        // divisor stays between 0.2 and 1.0 because the time share is between 0 and 1.
        for (int i = 0; i < durations.length; i++) {

            //Scale each duration by the bias relative to the activity's time share.
            weightedDurations[i] = (long) (durations[i] * (1 + getBias() / (getTimeShare(i) * 0.8 + 0.2)));
        }


        // Running totals, so durations [0, 3, 0, 4] become [0, 3, 3, 7]. The array stays sorted,
        // which binarySearch in pickIndex needs.
        for (int i = 0; i < durations.length; i++) {
            if (i == 0) {
                cumulativeDurations[i] = weightedDurations[i];
            } else {
                cumulativeDurations[i] = cumulativeDurations[i - 1] + weightedDurations[i];
            }
        }


        log(Arrays.toString(durations));
        log(Arrays.toString(weightedDurations));
        log(Arrays.toString(cumulativeDurations));

    }

    //Formats sentence type parameters.
    private String formatSentence(int sentenceType, int activity1, int activity2) {
        String[] baseSentences = resources.getStringArray(R.array.sentencesStats);

        switch (sentenceType) {
            case 0: //Daily usage
                baseSentences[sentenceType] =
                        String.format(baseSentences[sentenceType], getActivityName(activity1), getDailyHours(activity1));
                break;
            case 1: //Count per day
                baseSentences[sentenceType] =
                        String.format(baseSentences[sentenceType], getActivityName(activity1), getDailyCount(activity1));
                break;
            case 2: //Activity ratio
                baseSentences[sentenceType] =
                        String.format(baseSentences[sentenceType], getActivityName(activity1), getActivityName(activity2), getRatio(activity1, activity2));
                break;
            case 3: //Weekly compared with daily usage
                // Statements about weekly usage to compare with daily usage, for this sentence's
                // activity, also when it is shown again from history.
                if (getWeeklyShare(activity1) - getDailyHours(activity1) > 1) {
                    preferencesEditor.putString("COMPARATOR_STRING", resources.getString(R.string.more));
                } else if (getWeeklyShare(activity1) - getDailyHours(activity1) < -1) {
                    preferencesEditor.putString("COMPARATOR_STRING", resources.getString(R.string.less));
                } else {
                    preferencesEditor.putString("COMPARATOR_STRING", resources.getString(R.string.fine));
                }
                preferencesEditor.apply();
                baseSentences[sentenceType] =
                        String.format(baseSentences[sentenceType], getActivityName(activity1), preferences.getString("COMPARATOR_STRING", resources.getString(R.string.fine)));
                break;
            default:
                break;
        }

        // Slots that are not formatted, including the default case, return the raw template.
        return baseSentences[sentenceType];
    }

    //Picks a random sentence and records it in history, trying to avoid sentences already shown.
    private String pickSentence(boolean skipHistory, int pass) {
        Random rand = new Random();
        String[] baseSentences = resources.getStringArray(R.array.sentencesStats);
        String[] baseTipSentences = resources.getStringArray(R.array.tipSentences);

        // Sentence type is chosen uniformly; activities are chosen by weighted index
        int sentenceType, activity1, activity2;
        sentenceType = rand.nextInt(baseSentences.length);
        activity1 = pickIndex(rand);

        if (sentenceType == 2) {
            activity2 = pickIndex(rand);
        } else {
            // Sentence types other than the ratio store -1 as the second activity in history.
            activity2 = -1;
        }

        if (sentenceType == 2) {
            //Re-picks the second activity while it equals the first; starts over after too many tries
            for (int i = 0; i < 11; i++) {
                if (activity1 != activity2) {
                    break;
                } else {
                    if (i == 10) {
                        return pickSentence(true, pass);
                    }
                    activity2 = pickIndex(rand);
                }
            }
        }

        //Always have the first activity be the one with the greatest usage - swap when the ratio is less than 1
        boolean firstActivityGreaterRatio = (sentenceType == 2 && getRatio(activity1, activity2) < 1);
        if (firstActivityGreaterRatio) {
            int temp = activity1;
            activity1 = activity2;
            activity2 = temp;
        }

        //After making all the above statements, then check if sentence has shown up before
        if (skipHistory) {
            // pass only grows after a history match, so history is not empty here and nextInt gets
            // a positive bound.
            if (pass > 5) {
                Random randHistorical = new Random();
                int dataToRepeat = randHistorical.nextInt(history.size());
                //History is set to just add one element, so each time you click to repeat the next sentence in history will turn into a random new sentence.
                history.add(new int[]{sentenceType, activity1, activity2});
                return formatSentence(history.get(dataToRepeat)[0], history.get(dataToRepeat)[1], history.get(dataToRepeat)[2]);
            } else {
                for (int i = 0; i < history.size(); i++) {
                    if (Arrays.equals(history.get(i), new int[]{sentenceType, activity1, activity2})) {
                        return pickSentence(true, pass + 1);
                    } else if (Arrays.equals(history.get(i), new int[]{sentenceType, activity1, activity2}) && pass > 5) {
                        return pickSentence(false, pass + 1);
                    } else
                        continue;
                }
            }
        }

        //If sentence has not shown up before, add it to history!
        history.add(new int[]{sentenceType, activity1, activity2});
        return formatSentence(sentenceType, activity1, activity2);

    }

    //Moves forward through history, picking a new sentence once past its end.
    public String next() {
        // The pre-increment makes the new history entry appended by pickSentence land at index.
        if (++index == history.size()) {
            return pickSentence(true, 0);
        } else {
            return formatSentence(history.get(index)[0], history.get(index)[1], history.get(index)[2]);
        }
    }

    //Moves back through history; returns null before its start.
    public String previous() {
        // index is clamped to -1 so the next call to next() starts at entry 0.
        if (--index < 0) {
            index = -1;
            return null;
        } else {
            return formatSentence(history.get(index)[0], history.get(index)[1], history.get(index)[2]);
        }
    }

    /**
     * Maps a uniform draw onto cumulativeDurations. A miss gives -(insertion point)-1, so
     * abs(index+1) is the insertion point; an exact hit on slot i gives i+1, so the pick is the
     * first slot whose running total exceeds the draw. With totals [0, 3, 3, 7], draws 0 to 2 pick
     * 1 and draws 3 to 6 pick 3.
     */
    private int pickIndex(Random rand) {
        long randLong = (long) (rand.nextDouble() * cumulativeDurations[cumulativeDurations.length - 1]);
        int index = Arrays.binarySearch(cumulativeDurations, randLong);
        // A hit may land on any of several equal totals: step to the last of them, as the slot
        // after it is the first with weight.
        while (index >= 0 && index < cumulativeDurations.length - 2 && cumulativeDurations[index + 1] == randLong) {
            index++;
        }
        return Math.abs(index + 1);
    }

    public float getBias() {
        float bias = 0;
        return bias;
    }

    public float getTimeShare(int activity) {
        float timeShare = 0;
        float totalDuration = 0;
        for (int i = 0; i < durations.length; i++) {
            totalDuration += durations[i];
        }
        // With no recorded time every share is 0.
        if (totalDuration != 0) {
            timeShare = (float) durations[activity] / totalDuration;
        } else timeShare = 0;
        return timeShare;
    }

    public float getDailyHours(int activity) {
        float hours = 0;
        if (sessions.getDayCount() != 0) {
            // Milliseconds to hours per tracked day. For example, 7,200,000 ms over 2 days gives
            // 1.0. With no tracked days the result is 0.
            hours = (float) ((durations[activity] / (60.0 * 60 * 1000)) / sessions.getDayCount());
        } else {
            hours = 0;
        }
        return hours;
    }

    //Returns the average daily hours of an activity over the past week, dividing by the number of tracked days until seven days have passed.
    public float getWeeklyShare(int activity) {
        long weekTotal = 0;
        float weeklyShare = 0;

        SQLiteDatabase db = database.getWritableDatabase();
        String sortOrder = "start";
        // The cutoff is local-offset millis minus seven days, so stored start values must use the
        // same base.
        String whereClause = "start >= " + ((getLocalTime() - (1000L * 60 * 60 * 24 * 7)));
        Cursor cursor = db.query(
                "timesdb",  // The table to query
                new String[]{"end", "start", "activity"},               // The columns to return
                whereClause,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        while (cursor.moveToNext()) {
            if (cursor.getInt(2) == activity) {
                long duration = cursor.getLong(0) - cursor.getLong(1);
                weekTotal += duration;
            }
        }

        cursor.close();
        database.close();

        // Milliseconds become hours, averaged over the tracked days capped at seven. For example,
        // 6 h over 3 tracked days gives 2.0.
        weeklyShare = (float) (((double) weekTotal / (60 * 60 * 1000)) / Math.min(7.0, sessions.getDayCount()));
        return weeklyShare;
    }

    public String getActivityName(int activity) {
        return activities.getName(activity).toLowerCase();
    }

    //Counts each visit to an activity, regardless of its duration, per tracked day.
    public float getDailyCount(int activity) {
        float count = 0;
        // Relies on getDayIndexes() and getSliceTypes() having the same length.
        for (int y = 0; y < sessions.getDayIndexes().size(); y++) {
            if (sessions.getSliceTypes().get(y) == activity)
                count++;
        }
        if (sessions.getDayCount() != 0) {
            count = count / sessions.getDayCount();
        }
        return count;
    }

    public float getRatio(int activity1, int activity2) {
        // Gives 0 when either duration is zero, instead of dividing by zero. For example, 6 over 3
        // gives 2.0.
        return (float) (durations[activity1] == 0 || durations[activity2] == 0 ? 0.0 : ((float) durations[activity1] / durations[activity2]));
    }

    public void log(Object toLog) {
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + toLog.toString());
    }

    public long getLocalTime() {
        TimeZone tz = TimeZone.getDefault();
        long currTime = System.currentTimeMillis();
        // The offset is taken for the current instant, so daylight saving time is included.
        return currTime + tz.getOffset(System.currentTimeMillis());
    }
}
