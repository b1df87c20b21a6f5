/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.common.api;

public class Status {
    private final String message;

    public Status(String message) {
        this.message = message;
    }

    /** Success is a status with no message. */
    public boolean isSuccess() {
        return message == null;
    }

    public String getStatusMessage() {
        return message;
    }
}
