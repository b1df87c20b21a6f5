/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the local player's best (lowest, as for lap times) score per leaderboard id. */
public class Leaderboards {
    public static class LoadScoresResult {
        private final Leaderboard leaderboard;
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(Leaderboard leaderboard, LeaderboardScoreBuffer scores) {
            this.leaderboard = leaderboard;
            this.scores = scores;
        }

        public Status getStatus() {
            return new Status(null);
        }

        public Leaderboard getLeaderboard() {
            return leaderboard;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }

    private final Map<String, Long> best = new HashMap<String, Long>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Long old = best.get(leaderboardId);
        if (old == null || score < old) {
            best.put(leaderboardId, score);
        }
    }

    /** The local player is the only score holder, so the kept best is rank 1. */
    public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client,
            String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
        Long score = best.get(leaderboardId);
        if (score != null && maxResults > 0) {
            ranked.add(new LeaderboardScore(ranked.size() + 1, formatTime(score), "Local player"));
        }
        return new PendingResult<LoadScoresResult>(
                new LoadScoresResult(new Leaderboard(leaderboardId), new LeaderboardScoreBuffer(ranked)));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
    }

    /** m:ss.hh from milliseconds, as a time leaderboard shows it. */
    private static String formatTime(long millis) {
        return String.format("%d:%02d.%02d", millis / 60000, (millis / 1000) % 60, (millis / 10) % 100);
    }
}
