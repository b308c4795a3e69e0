/*
 * Restarts an activity as a fresh instance of its own class with a profile extra and a custom
 * transition, and picks the base or business theme from the USING_BUSINESS preference.
 */
package com.zaldatra.timesup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ActivityHelper {
    private static int profile;

    //refreshes this activity via intent
    public static void restartWithProfile(Activity act, int checkProfile){
        // Kept in a static field as well as in the intent extra, so the value outlives the
        // finished instance.
        profile = checkProfile;
        Intent intent = new Intent(act, act.getClass());
        intent.putExtra("checkProfile", checkProfile);
        act.startActivity(intent);
        act.finish();
        act.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    public static void applyTheme(Activity act, Context con){
        SharedPreferences sharedPref = con.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        switch (sharedPref.getBoolean("USING_BUSINESS", false) ? 1 : 0){
            case 0:
                act.setTheme(R.style.MyAppThemeBase);
                break;
            case 1:
                act.setTheme(R.style.BusinessStyle);
                break;
        }
    }


}
