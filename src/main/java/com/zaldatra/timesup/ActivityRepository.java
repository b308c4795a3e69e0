/*
 * Keeps an in-memory cache of activity entries (name, color, icon, shown flag), loaded from the
 * SQLite activities table for the current business mode, and a recents array of activity numbers
 * stored in shared preferences. A single instance comes from getInstance. Its constructor fills
 * the cache first and then rebuilds recents, because reloadRecents counts shown entries in the
 * cache. setIcon, setColor, setName, show, hide and add re-read the business mode, update the
 * cached entry and write the matching row for that mode. Where recents change, they also save and
 * reload them. Icons are stored as PNG blobs and decoded with downsampling to about a fifth of the
 * screen width.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles persistence and retrieval for activities, their color, recents and icons (among other
 * things). Its members are initialized once when the app loads and are deleted/changed as the user
 * interacts with the app. Any changes are persisted by the DB.
 */
public class ActivityRepository {
    Context context;
    Resources resources;
    TimesDbHelper dbHelper;
    int screenWidth;
    /**
     * Shared instance returned by getInstance; it is created on the first call only.
     */
    private static ActivityRepository instance = null;
    /**
     * Count of cached entries whose shown flag is true; reloadRecents recomputes it and uses it as
     * the length of recents.
     */
    public int shownCount = 0;
    /**
     * 1 when the USING_BUSINESS preference is true, 0 otherwise; it selects which rows are read
     * and written and which recents key is used.
     */
    int businessMode;
    /**
     * One Options object is reused by every decode call, so sizing fields set by one call carry
     * into the next until they are overwritten.
     */
    private BitmapFactory.Options options = null;
    
    /**
     * Keys are expected to run from 1 to size with no gaps. The loops in getColors, getNames,
     * getShownStates and reloadRecents walk exactly that range, and add uses size plus one as the
     * next key.
     */
    private HashMap<Integer, ActivityEntry> activities = new HashMap<>();
    /**
     * Activity numbers in recents order; hide treats index 0 as the activity that may be running
     * the timer.
     */
    int recents[];
    
    protected ActivityRepository (Context ctx) {
        context = ctx;
        resources = context.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        dbHelper = new TimesDbHelper(ctx);
        options = new BitmapFactory.Options();
        
        // Must run before reloadRecents, which builds its default list and shownCount from the
        // loaded cache.
        loadActivities();
        reloadRecents();
    }
    
    public static ActivityRepository getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the long-lived instance holds no reference to the
            // calling screen.
            instance = new ActivityRepository(context.getApplicationContext());
        }
        
        return instance;
    }

    public int getGreyColor () {
        return resources.getColor(R.color.md_grey_300);
    }

    /*
* These 'get' methods have to do with activities and recent activities
*/
    public Bitmap getIcon(int position) {
        // Return the icon for specified position.
        return activities.get(position).icon;
    }
    
    public int getColor(int position) {
        // Return the color for specified position.
        return activities.get(position).color;
    }
    
    public HashMap<Integer, Integer> getColors() {
        // For each entry in activities, use its index as the key.
        HashMap<Integer, Integer> colors = new HashMap<>();
        // Walks keys 1 to size, and the returned map uses the same keys, e.g. three activities
        // give keys 1, 2 and 3.
        for (int i = 1; i < activities.size()+1; i++) {
            colors.put(i, activities.get(i).color);
        }
        return colors;
    }

    public HashMap<Integer, Integer> getFadedColors(int position) {
        HashMap<Integer, Integer> fadedColors = getColors();
        for (int i = 1; i < activities.size()+1; i++) {
            // The activity at position keeps its own color; every other one is replaced by a light
            // grey.
            if (i != position) {
                int red = Color.red(fadedColors.get(i));
                int green = Color.green(fadedColors.get(i));
                int blue = Color.blue(fadedColors.get(i));
                // Averages the channels and moves that grey halfway toward white using integer
                // division, e.g. red 200, green 100, blue 0 gives average 100, then 255 - (155 /
                // 2) = 255 - 77 = 178, so the faded color is grey 178.
                int avgColor = 255 - (255 - (red + green + blue)/3)/2;
                fadedColors.put(i, Color.rgb(avgColor, avgColor, avgColor));
            }
        }
        return  fadedColors;
    }
    
    public String getName(int positionActivity) {
        // Return the name for specified positionActivity.
        return activities.get(positionActivity).name;
    }

    /**
     * Shifts elements 0 to iPosition - 1 right by one and puts the chosen element first, changing
     * the passed array in place and returning it, e.g. [5, 3, 8, 2] with iPosition 2 becomes [8,
     * 5, 3, 2]. Elements after iPosition are untouched.
     */
    public static int[] moveToFront(int array[], int iPosition) {
        int movedElement = array[iPosition];

        for(int i = iPosition; i > 0; i--) {
            array[i] = array[i - 1];
        }

        array[0] = movedElement;
        return array;
    }

    /**
     * Stored as one semicolon-joined string, e.g. {3, 1, 2} becomes "3;1;2", under a key chosen by
     * the current business mode. An empty array is stored as "".
     */
    private void saveRecents(int[] recents) {
        TimerManager prefs = TimerManager.getInstance(context);
        SharedPreferences.Editor editor = prefs.editor;
        SharedPreferences prefsRecent = prefs.prefs;
        String strRecent = recents.length > 0 ? String.valueOf(recents[0]) : "";

        for(int i = 1; i < recents.length; i++) {
            strRecent += ";" + recents[i];
        }
        
        // Reloaded here so the string goes under the key for the mode in force at save time.
        loadBusinessMode();
        if (businessMode == 0) {
            editor.putString("recents", strRecent);
        } else {
            editor.putString("recents_business", strRecent);
        }
        
        // commit writes the change before returning.
        editor.commit();
    }

    public int[] getRecents() {
        return recents;
    }

    public HashMap<Integer, String> getNames() {
        // For each entry in the list of activities, use its index as the key.
        HashMap<Integer, String> names = new HashMap<>();
        for (int i = 1; i < activities.size()+1; i++) {
            names.put(i, activities.get(i).name);
        }
        return names;
    }

    public HashMap<Integer, Boolean> getShownStates() {
        // For each entry in the list of activities, use its index as the key.
        HashMap<Integer, Boolean> shownStates = new HashMap<>();
        for (int i = 1; i < activities.size()+1; i++) {
            shownStates.put(i, activities.get(i).shown);
        }
        return shownStates;
    }

    public String[] getRecentNames(){
        // Names follow recents order, each looked up in the cache by its activity number.
        String[] names = new String[shownCount];
        for(int i = 0; i < recents.length; i++) {
            names[i] = activities.get(recents[i]).name;
        }
        return names;
    }

    /**
     * Replaces the in-memory array and persists it at once; shownCount is not recomputed here.
     */
    public void setRecents(int[] array) {
        recents = array;
        saveRecents(recents);
    }

    /**
     * Updates the cache first, then the row keyed by activity number and current business mode,
     * with the bitmap stored PNG-encoded.
     */
    public void setIcon(int position, Bitmap bmp) {
        loadBusinessMode();
        activities.get(position).icon = bmp;
        // Each setter opens the writable database, runs one statement inside a transaction and
        // closes the database before returning.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "UPDATE activities SET icon = ? WHERE activity = ? AND business = ?";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindBlob(1, encodePng(bmp));
        statement.bindLong(2, position);
        statement.bindLong(3, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    
    /**
     * Same pattern as setIcon, for the color column, storing the packed color int.
     */
    public void setColor(int position, int color) {
        loadBusinessMode();
        activities.get(position).color = color;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "UPDATE activities SET color = ? WHERE activity = ? AND business = ?";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindLong(1, color);
        statement.bindLong(2, position);
        statement.bindLong(3, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    
    /**
     * Same pattern as setIcon, for the name column.
     */
    public void setName(int position, String name) {
        loadBusinessMode();
        activities.get(position).name = name;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "UPDATE activities SET name = ? WHERE activity = ? AND business = ?";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindString(1, name);
        statement.bindLong(2, position);
        statement.bindLong(3, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * When the number is not in recents, indexOfRecent returns its not-found value, a toast is
     * shown and nothing else changes. Otherwise the row is marked hidden and the number is removed
     * from recents.
     */
    public void hide (int position) {
        Analytics.logClick(context, "Delete activity");
        loadBusinessMode();
        TimerManager prefs = TimerManager.getInstance(context);
        SharedPreferences prefsRecent = prefs.prefs;

        if(indexOfRecent(position) == 999999999) {
            Toast.makeText(context, R.string.errorExporting, Toast.LENGTH_LONG).show();
        } else {
            // TIMING is read from TimerManager's preferences, and only recents[0] is compared, so
            // the timer stops only when the hidden activity is first in recents.
            if(prefsRecent.getBoolean("TIMING", false) == true && getRecents()[0] == position) {
                prefs.stopTimer();
            }

            // Cleared before reloadRecents runs below, so that reload counts this entry as hidden.
            activities.get(position).shown = false;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String query = "UPDATE activities SET shown = ? WHERE activity = ? AND business = ?";
            SQLiteStatement statement = db.compileStatement(query);
            
            db.beginTransaction();
            statement.bindLong(1, 0);
            statement.bindLong(2, position);
            statement.bindLong(3, businessMode);
            statement.execute();
            statement.clearBindings();
            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            // Copied into a list so one element can be removed and the array rebuilt one shorter.
            ArrayList<Integer> intList = new ArrayList<>();
            int i;

            for (i = 0; i < recents.length; i++) {
                intList.add(i, recents[i]);
            }

            // indexOfRecent returns an int, so this calls remove by index, not remove by value.
            intList.remove(indexOfRecent(position));
            intList.trimToSize();
            recents = new int[intList.size()];

            for(i = 0; i < intList.size(); i++) {
                recents[i] = intList.get(i).intValue();
            }

            // setRecents saves the shorter list; reloadRecents then recounts shownCount from the
            // cache and reparses the saved string.
            setRecents(recents);
            reloadRecents();
        }
    }

    /**
     * Marks the activity shown and inserts it at index 1, e.g. [4, 2, 1] with 5 gives [4, 5, 2,
     * 1]; into an empty recents it goes at index 0.
     */
    public void show(int position) {
        loadBusinessMode();
        activities.get(position).shown = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "UPDATE activities SET shown = ? WHERE activity = ? AND business = ?";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindLong(1, 1);
        statement.bindLong(2, position);
        statement.bindLong(3, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        ArrayList<Integer> intList = new ArrayList<>();
        int i;

        for (i = 0; i < recents.length; i++) {
            intList.add(i, recents[i]);
        }

        // Index 1 keeps the current first recent in front; Math.min covers the empty list, where
        // index 1 would be out of range.
        intList.add(Math.min(1, intList.size()), position);

        recents = new int[intList.size()];

        for(i = 0; i < intList.size(); i++) {
            recents[i] = intList.get(i).intValue();
        }

        setRecents(recents);
        reloadRecents();
    }

    public void add(int color, String name, Bitmap icon) {
        Analytics.logClick(context, "Add activity");
        loadBusinessMode();
        // The next key is one past the current count. With five activities and recents [4, 2], the
        // new key is 6 and recents become [4, 6, 2]. The INSERT adds a row for that number in the
        // current mode.
        int position = activities.size()+1;
        activities.put(position, new ActivityEntry(position, name, color, icon, true));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "INSERT INTO activities(activity, name, color, icon, shown, business) VALUES " +
                "(?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindLong(1, position);
        statement.bindString(2, name);
        statement.bindLong(3, color);
        statement.bindBlob(4, encodePng(icon));
        statement.bindLong(5, 1);
        statement.bindLong(6, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        ArrayList<Integer> intList = new ArrayList<>();
        int i;

        for (i = 0; i < recents.length; i++) {
            intList.add(i, recents[i]);
        }

        intList.add(Math.min(1, intList.size()), position);

        recents = new int[intList.size()];

        for(i = 0; i < intList.size(); i++) {
            recents[i] = intList.get(i).intValue();
        }

        setRecents(recents);
        reloadRecents();
    }

    /**
     * Same insert as add, but without the analytics call and without touching recents or
     * shownCount.
     */
    public void addWithoutRecent(int color, String name, Bitmap icon) {
        loadBusinessMode();
        int position = activities.size()+1;
        activities.put(position, new ActivityEntry(position, name, color, icon, true));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "INSERT INTO activities(activity, name, color, icon, shown, business) VALUES " +
                "(?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(query);
        
        db.beginTransaction();
        statement.bindLong(1, position);
        statement.bindString(2, name);
        statement.bindLong(3, color);
        statement.bindBlob(4, encodePng(icon));
        statement.bindLong(5, 1);
        statement.bindLong(6, businessMode);
        statement.execute();
        statement.clearBindings();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Cached copy of one activities row.
     */
    private class ActivityEntry {
        int id;
        String name;
        int color;
        Bitmap icon;
        boolean shown;
        int business;
        
        public ActivityEntry (int act, String n, int col, Bitmap ic, boolean sh) {
            id = act;
            name = n;
            color = col;
            icon = ic;
            shown = sh;
            // Copied from the outer businessMode when the entry is constructed, so callers set the
            // mode first, as add and loadActivities do.
            business = businessMode;
        }

        public String toString () {
            return "actNo: " + id + " name: " + name + " color: " + color
                    + " shown: " + shown + " business: " + business;
        }
    }

    /**
     * Linear search that returns the first index holding position.
     */
    public int indexOfRecent (int position) {
        int recentIndex = 999999999; // If the position was not found, a high value is returned.

        for(int j = 0; j < getRecents().length; j++) {
            if(position == getRecents()[j]) {
                recentIndex = j;
                break;
            }
        }

        return recentIndex;
    }

    /**
     * Reads the same preference loadActivities reads; writers call it first so the business filter
     * matches the current mode.
     */
    public void loadBusinessMode() {
        // Set business mode.
        SharedPreferences prefsBasic = context.getSharedPreferences("com.zaldatra.timesup",
                Context.MODE_PRIVATE);

        if (prefsBasic.getBoolean("USING_BUSINESS", false)) {
            businessMode = 1;
        } else {
            businessMode = 0;
        }
    }

    /**
     * Rebuilds recents from preferences. The default string lists shown activity numbers in key
     * order with a trailing separator, e.g. shown 1 and 3 give "1;3;", and a saved string for the
     * current mode is used instead when present. split drops the trailing empty piece, and only
     * the first shownCount numbers are parsed, so with no shown activities recents becomes empty.
     */
    public void reloadRecents () {
        SharedPreferences prefsUpdate = context.getSharedPreferences("com.zaldatra.timesup",
                Context.MODE_PRIVATE);
        String positions = "";
        String recentString;
        shownCount = 0;

        for (int i = 1; i < activities.size() + 1; i++) {
            if (activities.get(i).shown) {
                shownCount++;
                positions += activities.get(i).id + ";";
            }
        }

        loadBusinessMode();

        // A substring over the full length has the same content as positions.
        String defaultActivities = positions.substring(0, positions.length());

        if(businessMode == 0) {
            recentString = prefsUpdate.getString("recents", defaultActivities);
        } else {
            recentString = prefsUpdate.getString("recents_business", defaultActivities);
        }

        String[] recentStringArray = recentString.split(";");
        // The length comes from the cache count, not from the saved string.
        recents = new int[shownCount];

        for(int j = 0; j < shownCount; j++) {
            recents[j] = Integer.parseInt(recentStringArray[j]);
        }
    }

    /**
     * Produces the bytes stored in the icon column; loadActivities turns them back into a bitmap
     * through decodeIcon.
     */
    private static byte[] encodePng(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }

    /**
     *
     * @param drawableId The resource (drawable) to load
     * @param maxSize The maximum width
     */
    public  Bitmap loadScaledIcon (int drawableId, int maxSize) {
        // Decode dimensions
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // The first pass reads only the dimensions into options.outWidth, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.resources, drawableId, options);
        // Calculate resize ratio
        options.inSampleSize = 1;
        // The sample size is 2 raised to log2(width / maxSize) rounded to the nearest integer.
        // E.g. width 1000 and maxSize 216 give about 2.21, which rounds to 2, so inSampleSize is 4
        // and the decoded width is 250. Widths at or under maxSize decode at full size.
        if (options.outWidth > maxSize) {
            options.inSampleSize = (int) Math.pow(2d, (int)
                    (Math.log((float) maxSize / (float) options.outWidth) / Math.log(0.5) + 0.5));
        }
        // Must be cleared before the second pass, which would otherwise return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, drawableId, options);
    }
    
    /**
     * The target width is a fifth of the screen width read in the constructor.
     */
    public Bitmap loadIcon (int id) {
        return loadScaledIcon(id, screenWidth / 5);
    }
    
    /*
* Obtain reduced-size image from byte array. NOTE: icon dimensions go down to 1/5 of the screen
* width.
*/
    public Bitmap decodeScaled (byte[] iconBlob, int maxSize) {
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        // Same two-pass sizing as loadScaledIcon, applied to the stored PNG bytes.
        BitmapFactory.decodeByteArray(iconBlob, 0, iconBlob.length, options);
        options.inSampleSize = 1;
        if (options.outWidth > maxSize) {
            options.inSampleSize = (int) Math.pow(2d, (int)
                    (Math.log((float) maxSize / (float) options.outWidth) / Math.log(0.5) + 0.5));
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(iconBlob, 0, iconBlob.length, options);
    }
    
    public Bitmap decodeIcon (byte[] byteArray) {
        return decodeScaled (byteArray, screenWidth / 5);
    }
    
    /**
     * Clears the cache and refills it with the rows for the current mode, in activity order, each
     * keyed by its activity number. An empty result leaves the cache empty.
     */
    public void loadActivities() {
        // Check what business mode is set.
        SharedPreferences prefsBasic = context.getSharedPreferences("com.zaldatra.timesup",
                Context.MODE_PRIVATE);

        if (prefsBasic.getBoolean("USING_BUSINESS", false)) {
            businessMode = 1;
        } else {
            businessMode = 0;
        }
        activities.clear();
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"activity", "name", "color", "icon", "shown", "business"};
        String whereClause = "business = " + businessMode;
        Cursor cursor = db.query("activities", columns, whereClause, null, null, null,
                "activity");
        // The do-while below runs only when the count check finds at least one row.
        cursor.moveToFirst();
        logDebug("business " + businessMode);

        if(cursor.getCount () > 0) {
            // Cache each stored activity.
            do {
                // shown is stored as an integer, and only 1 counts as shown.
                boolean show = (cursor.getInt(4) == 1);
                activities.put(cursor.getInt(0),
                        new ActivityEntry(cursor.getInt(0), cursor.getString(1),
                                cursor.getInt(2), decodeIcon(cursor.getBlob(3)), show));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void logDebug (Object msg) {
        // Logs under the tag DEBUG, prefixed with the class's simple name.
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + msg.toString());
    }
}
