/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
