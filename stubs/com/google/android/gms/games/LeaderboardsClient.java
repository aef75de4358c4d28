/*
 * Stand-in for the Play Games Services v2 library (com.google.android.gms:play-services-games-v2),
 * which no registry here serves. The sign-in service is not rebuilt: every player is not signed in.
 * Only the members the SDK calls.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.signInRequired();
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.signInRequired();
    }

    /** Fire and forget, as in the library; with no player signed in nothing is sent. */
    public void submitScore(String leaderboardId, long score) {
    }
}
