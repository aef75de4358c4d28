/*
 * Wraps one Timer entry that schdule starts and cancel stops. A null task field means nothing is
 * scheduled, and both methods lock on this so they do not interleave.
 */
package com.misarel.gsp.android.dc.helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a repeating task on a shared timer. A cancelled TimerTask cannot run again, so each
 * schdule() after cancel() takes a fresh task from the factory; a running task is not scheduled
 * twice.
 */
public class AppTaskManager {

    public interface TaskFactory {
        /**
         * Must return a new TimerTask each call; Timer throws IllegalStateException for a task
         * already scheduled or cancelled.
         */
        TimerTask createTask();
    }

    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean fixedRate;
    private TimerTask task;

    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean fixedRate) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.fixedRate = fixedRate;
    }

    public synchronized void schdule() {
        if (task != null) {
            return;
        }
        task = factory.createTask();
        // Fixed-rate runs catch up after delays; otherwise each run is timed from the previous
        // one's actual start.
        if (fixedRate) {
            timer.scheduleAtFixedRate(task, delay, period);
        } else {
            timer.schedule(task, delay, period);
        }
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
