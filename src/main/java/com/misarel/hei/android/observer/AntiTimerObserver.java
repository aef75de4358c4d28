/*
 * Repeats a five-minute tick on the main thread. Each tick sends an "online" play-time update for
 * the current activity and an anti-addiction query through HeSDKCubeHelper, then schedules itself
 * again. The first tick comes one full period after start.
 */
package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;

/**
 * While the game is in the foreground, reports the play time and asks whether the user is under an
 * anti-addiction limit every five minutes (a limit reaches onLimitNotify).
 */
public class AntiTimerObserver {

    private static final long PERIOD_MS = 5 * 60 * 1000L;
    private static final AntiTimerObserver INSTANCE = new AntiTimerObserver();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "online");
            HeSDKCubeHelper.getInstance().queryAntiResult();
            // Posting again from inside run keeps the loop going until cancelBgService removes the
            // pending tick.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public static AntiTimerObserver getInstance() {
        return INSTANCE;
    }

    public void startBgService() {
        // Removing the pending tick first means repeated starts never stack two loops, and each
        // start restarts the five-minute wait.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MS);
    }

    public void cancelBgService() {
        handler.removeCallbacks(tick);
    }
}
