// Stand-in for Google Play Games' com.google.android.gms.games.AchievementsClient: records unlocked achievements.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AchievementsClient {
    public static final Set<String> UNLOCKED = new CopyOnWriteArraySet<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        UNLOCKED.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
