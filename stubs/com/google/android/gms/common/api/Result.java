/*
 * Stand-in for Play Services' Result, what a PendingResult delivers.
 */
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), which Play Services' Result has.
 */
public interface Result {
}
