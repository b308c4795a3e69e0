/*
 * Maps numeric activity ids to localized names and fixes the order in which seven of them are
 * displayed. getDisplayId and indexOfDisplayId convert between a display position and an id, and
 * getAllActivityNames returns the names in that display order.
 */
package com.zaldatra.timesup;

import android.content.res.Resources;

public class ActivityNames {
    protected final static int[] activityIds = {3,2,7,8,1,0,5,4};
    /**
     * Position-to-id table: position 3 holds id 8, so the fourth name shown is the one for id 8.
     */
    private final static int[] displayOrder = {0,1,2,8,7,3,5};

    public static String getActivityName(Resources rc, int Id) {

        String name;
        switch (Id) {
            case 0:
                name = rc.getString(R.string.InVehicle);
                break;
            case 1:
                name = rc.getString(R.string.OnBicycle);
                    break;
            case 2:
                name = rc.getString(R.string.Onfoot);
                    break;
            case 3:
                name = rc.getString(R.string.Still);
                    break;
            case 4:
                name = rc.getString(R.string.Unknown);
                    break;
            case 5:
                name = rc.getString(R.string.PhoneTilted);
                    break;
            case 7:
                name = rc.getString(R.string.Walking);
                    break;
            case 8:
                name = rc.getString(R.string.Running);
                    break;
            default:
                // Any id without a case, such as 6, gets the generic label followed by the number.
                name = rc.getString(R.string.Unidentifiedactivity) + " " + Id;
                    break;
        }

        return name;
    }

    public static String[] getAllActivityNames(Resources rc) {
        // Exactly seven entries are read, one per displayOrder slot, so this line and displayOrder
        // must change together.
        String[] names = {getActivityName(rc, displayOrder[0]),getActivityName(rc, displayOrder[1]),getActivityName(rc, displayOrder[2]),getActivityName(rc, displayOrder[3]),getActivityName(rc, displayOrder[4]),getActivityName(rc, displayOrder[5]),getActivityName(rc, displayOrder[6])};
        return names;
    }

    public static int getDisplayId(int position) {
        // Positions outside 0 to 6 throw ArrayIndexOutOfBoundsException.
        return displayOrder[position];
    }

    /**
     * Linear search returning the first position holding id; 8 gives 3, while 4, which is not in
     * the table, gives -1.
     */
    public static int indexOfDisplayId(int id) {
        int i = 0;
        int index = -1;
        while (i < displayOrder.length ) {
            if (id == displayOrder[i]) {
                index = i;
                return index;
            }
            i++;
        }
        return index;
    }
}
