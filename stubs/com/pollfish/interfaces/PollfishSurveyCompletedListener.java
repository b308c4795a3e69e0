/* Stand-in for the Pollfish SDK's listener of a completed survey (see PollFish: none arrives). */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
