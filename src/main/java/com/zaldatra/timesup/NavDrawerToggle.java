/*
 * Drawer toggle tied to MainActivity that updates the action bar title and options menu as the
 * drawer closes and opens. On the first open, it also records that the user has seen the drawer.
 */
package com.zaldatra.timesup;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

class NavDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {

    final MainActivity activity;

    /**
     * hostActivity goes to the base toggle, while mainActivity supplies titles and preferences.
     */
    NavDrawerToggle(MainActivity mainActivity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescRes, int closeDescRes) {
        super(hostActivity, drawerLayout, toolbar, openDescRes, closeDescRes);
        activity = mainActivity;
    }

    /**
     * onDrawerClosed passes currentTitle and onDrawerOpened passes drawerTitle to the same call,
     * and both then call activity.supportInvalidateOptionsMenu().
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.getSupportActionBar().setTitle(activity.currentTitle);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.getSupportActionBar().setTitle(activity.drawerTitle);
        activity.supportInvalidateOptionsMenu();
        // The flag is written only while it is still false, so later opens skip the commit.
        if (!activity.prefs.getBoolean("USER_LEARNED_NAVDRAW", false)) {
            activity.prefsEditor.putBoolean("USER_LEARNED_NAVDRAW", true);
            activity.prefsEditor.commit();
        }
    }
}
