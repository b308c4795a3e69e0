/* Stand-in for the Pollfish SDK's listener of a survey that arrives (see PollFish: none does). */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
