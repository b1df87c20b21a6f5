/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rank;
    private final String displayScore;
    private final String holder;

    LeaderboardScore(long rank, String displayScore, String holder) {
        this.rank = rank;
        this.displayScore = displayScore;
        this.holder = holder;
    }

    public String getDisplayRank() {
        return Long.toString(rank);
    }

    public String getDisplayScore() {
        return displayScore;
    }

    public String getScoreHolderDisplayName() {
        return holder;
    }
}
