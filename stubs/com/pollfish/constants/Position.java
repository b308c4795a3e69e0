/* Stand-in for the Pollfish SDK's indicator positions (see PollFish). */
package com.pollfish.constants;

public enum Position {
    TOP_RIGHT, BOTTOM_RIGHT
}
