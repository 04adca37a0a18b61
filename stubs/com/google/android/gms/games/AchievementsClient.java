// Stand-in for Google Play Games' achievements client (com.google.android.gms.games.AchievementsClient): keeps the
// unlocked achievement ids; the achievements screen is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementsClient {

    /** Every unlocked achievement id, in order. */
    public static final List<String> unlocked = Collections.synchronizedList(new ArrayList<String>());

    AchievementsClient() {
    }

    /**
     * Repeats are kept twice; the service unlocks an achievement only once.
     */
    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
