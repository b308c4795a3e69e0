/*
 * Stand-in for the Pollfish survey SDK, an ad and survey service that cannot be had here. It takes
 * the calls and shows nothing: no survey ever arrives from it, so its listeners are never called.
 * The listener slots the app passes null to take any object.
 */
package com.pollfish.main;

import android.app.Activity;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

public class PollFish {

    public static void init(Activity activity, String apiKey, Position position, int padding,
                            PollfishSurveyReceivedListener receivedListener, Object notAvailableListener,
                            PollfishSurveyCompletedListener completedListener, Object openedListener,
                            Object closedListener, Object notEligibleListener) {
        Log.i("PollFish", "init at " + position + ": no survey will arrive");
    }

    public static void customInit(Activity activity, String apiKey, Position position, int padding,
                                  PollfishSurveyReceivedListener receivedListener, Object notAvailableListener,
                                  PollfishSurveyCompletedListener completedListener, Object openedListener,
                                  Object closedListener, Object notEligibleListener) {
        init(activity, apiKey, position, padding, receivedListener, notAvailableListener, completedListener,
                openedListener, closedListener, notEligibleListener);
    }

    public static void show() {
    }

    public static void hide() {
    }
}
