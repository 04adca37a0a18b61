/*
 * Each schedule() wraps its task in a Runnable that runs the task and then posts itself again on
 * the main looper, as long as it is still in the task list. cancelAll removes pending posts and
 * clears the list, so nothing posts again.
 */
package com.naver.plug.cafe.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks again and again on the main thread, each after its period, until canceled.
 */
public class RepeatingTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> tasks = new ArrayList<>();

    public void schedule(final long periodMs, final Runnable task) {
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                task.run();
                // This membership check lets a cancel made inside task.run() stop the repeat.
                if (tasks.contains(this)) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        tasks.add(repeating);
        // The first run comes one period after scheduling, not at once.
        handler.postDelayed(repeating, periodMs);
    }

    /** Stops every scheduled task. */
    public void cancel() {
        cancelAll();
    }

    public void cancelAll() {
        for (Runnable task : tasks) {
            handler.removeCallbacks(task);
        }
        tasks.clear();
    }
}
