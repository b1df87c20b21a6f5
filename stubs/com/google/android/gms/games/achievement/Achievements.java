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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists each achievement of the game, found among its achievement_* string resources, as
 * unlocked once it was unlocked in this process and as locked before that.
 */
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
        try {
            Class<?> strings = Class.forName(client.getContext().getPackageName() + ".R$string", true,
                    client.getContext().getClassLoader());
            for (Field f : strings.getFields()) {
                if (f.getName().startsWith("achievement_")) {
                    String id = client.getContext().getString(f.getInt(null));
                    list.add(new Achievement(id, unlocked.contains(id)
                            ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the game's string resources cannot be read", e);
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(list)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
