/*
 * Stand-in for Play Services' ConnectionResult, the reason a GoogleApiClient failed to connect;
 * the stand-in client never fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
