/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
    private final String id;

    Leaderboard(String id) {
        this.id = id;
    }

    /** The stand-in has no console names: a leaderboard is shown by its id. */
    public String getDisplayName() {
        return id;
    }
}
