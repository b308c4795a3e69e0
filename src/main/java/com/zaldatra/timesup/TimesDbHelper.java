/*
 * Installs a prebuilt SQLite file from the app's assets on first use and then serves it through
 * SQLiteOpenHelper. prepareDatabase must run before the helper's databases are used, because
 * onCreate and onUpgrade are empty and the schema comes only from the copied file. openDatabase
 * opens a separate read-only handle, which close also releases.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimesDbHelper extends SQLiteOpenHelper {

    private static String databaseName = "timesdb";

    private SQLiteDatabase database;
    private final Context context;

    public TimesDbHelper(final Context context) {
        // Version 1 with an empty onUpgrade, so the copied file's schema is used as it is.
        super(context, databaseName, null, 1);
        this.context = context;
    }

    // The context's own database folder, looked up when used: an activity's field may build this
    // helper before the activity has its context.
    private String databasePath() {
        return context.getDatabasePath(databaseName).getParent() + "/";
    }

    public void prepareDatabase() {
        boolean databaseExists = databaseExists();
        if(databaseExists){
            logDebug("BD EXISTS ALREADY");
        }else{
            logDebug("BD DOESN'T EXISTS ALREADY");
            // Opening through the helper creates the database folder and an empty file, which the
            // asset copy then overwrites.
            this.getReadableDatabase();
            try {
                logDebug("TRY COPY DB");
                copyDatabaseFromAssets();
            } catch (IOException e) {
                logDebug("CATCH COPY DB");
                // The IOException propagates as an unchecked Error rather than being handled here.
                throw new Error("Error copying times database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        File dbFile = new File(databasePath() + databaseName);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDatabaseFromAssets() throws IOException{

        InputStream mInput = context.getAssets().open(databaseName);
        String outFileName = databasePath() + databaseName;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // bytes actually read.
        while ((mLength = mInput.read(mBuffer)) > 0)
        {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public void openDatabase() {
        String myPath = databasePath() + databaseName;
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {
        // The read-only handle exists only after openDatabase, hence the null check.
        if(database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /************* LOG DEBUG MESSAGES *************/
    private void logDebug(Object message){
        Log.d("DEBUG", getClass().getSimpleName() + ": " + message.toString());
    }

}
