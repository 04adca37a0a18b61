// Stand-in for Google Play Games (com.google.android.gms.games.Games): the service can't be reached here; the
// achievements client records what is unlocked.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return ACHIEVEMENTS;
    }
}
