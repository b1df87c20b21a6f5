/*
 * Stand-in for Play Games services (the old GoogleApiClient-era client library, which no
 * registry we reach serves): a local, in-memory player for the running process. Only the
 * members the game calls.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Knows the achievements unlocked in this process; each is reported unlocked. */
public class Achievements {
    public static class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public Status getStatus() {
            return new Status(null);
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    private final Set<String> unlocked = new LinkedHashSet<String>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> list = new ArrayList<Achievement>();
        for (String id : unlocked) {
            list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(list)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
