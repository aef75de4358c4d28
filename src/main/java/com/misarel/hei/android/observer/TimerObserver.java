/*
 * Runs CrashUpload.logService on the main thread once a minute. One Runnable posts itself again
 * after each run, and startBgService removes any pending copy before posting, so at most one tick
 * is queued. cancelBgService breaks the chain.
 */
package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.crash.CrashUpload;

/**
 * While the game is in the foreground (and from the user's agreement on), writes the buffered error
 * logs to a file every minute; CrashUpload.logService uploads the saved files every fourth run.
 */
public class TimerObserver {

    private static final long PERIOD_MS = 60 * 1000L;
    private static final TimerObserver INSTANCE = new TimerObserver();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            CrashUpload.getInstance().logService();
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public static TimerObserver getInstance() {
        return INSTANCE;
    }

    public void startBgService() {
        handler.removeCallbacks(tick);
        // A plain post, so the first run happens right away, unlike AntiTimerObserver, which waits
        // a full period.
        handler.post(tick);
    }

    public void cancelBgService() {
        handler.removeCallbacks(tick);
    }
}
