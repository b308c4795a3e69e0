/*
 * Background check that fetches a page, pulls a number out of it and compares that number with a
 * reference timestamp to set PREMIUM_EXTRA_DAYS in the preferences shared with TimerManager.
 * doInBackground runs the fetch off the main thread, and onPostExecute hands the result to
 * onPremiumResult, which is empty here for a subclass to fill. The result is always null; the only
 * real outcome is the stored preference.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PremiumCheckTask extends AsyncTask {
    TimerManager settings;
    long referenceTimestamp;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected Object doInBackground(Object[] params) {
        // The first parameter is the URL to fetch.
        return checkPremiumStatus((String[]) params);
    }

    @Override
    protected void onPostExecute(Object returnVal) {
        onPremiumResult((String)returnVal);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    protected String checkPremiumStatus(String... params) {
        // With no connected network nothing is fetched and the stored value stays as it was.
        if (isNetworkAvailable()) {

            URL urlToRequest;
            try {
                urlToRequest = new URL(params[0]);
                urlToRequest.openConnection().connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(urlToRequest.openStream()));

                StringBuilder total = new StringBuilder();
                String line;
                while((line = in.readLine()) != null) {
                    total.append(line);

                }
                in.close();

                // Lines are joined without separators, so a tag split over several lines is still
                // matched.
                long serverTimestamp = parseTimestamp(total.toString());

                // Any number above the reference stores 9999999999999 and anything else stores 0,
                // overwriting survey-earned time either way.
                if (serverTimestamp > referenceTimestamp) {
                    this.prefsEditor.putLong("PREMIUM_EXTRA_DAYS", 9999999999999L);
                    this.prefsEditor.commit();
                } else {
                    this.prefsEditor.putLong("PREMIUM_EXTRA_DAYS", 0);
                    this.prefsEditor.commit();
                }
            } catch (Exception e) {
                // Network, parse and number-format failures all land here and leave the preference
                // unchanged.
                Log.e("Error: ", e.getMessage());
            }

        }
        return null;
    }

    public PremiumCheckTask(Context newContext, long newRefTimestamp){
        this.context = newContext;
        referenceTimestamp = newRefTimestamp;
        this.settings = TimerManager.getInstance(this.context);
        prefs = settings.prefs;
        prefsEditor = settings.editor;
    }



    protected void onPremiumResult(String returnVal){
    }

    public long parseTimestamp(String input) {
        // Create a Pattern object
        String startTag = "<title>";
        String endTag = ".txt";
        // The lazy group takes the shortest text between a <title> tag and the next .txt. When
        // several match, the last one wins, and with none the string stays 0. Example:
        // <title>1500.txt gives 1500.
        Pattern pr = Pattern.compile(Pattern.quote(startTag)+"(.*?)"+Pattern.quote(endTag));


        // Now create matcher object.
        String timestampString = "0";
        Matcher m = pr.matcher(input);
        while(m.find()) {
            timestampString = m.group(1);
        }
        long result = Long.parseLong(timestampString);
        return result;
    }


}
