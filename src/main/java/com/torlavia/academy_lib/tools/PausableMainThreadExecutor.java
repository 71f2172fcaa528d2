/*
 * Executor whose commands always run on the main looper. All its methods share one lock, so
 * pausing, queuing and flushing cannot interleave between threads.
 */
package com.torlavia.academy_lib.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Runs work on the main thread, holding it while paused until resume; clear drops what is held.
 */
public class PausableMainThreadExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> queued = new ArrayList<Runnable>();
    private boolean paused = false;

    public static PausableMainThreadExecutor create() {
        return new PausableMainThreadExecutor();
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (paused)
            queued.add(command);
        else
            handler.post(command);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // Held commands are posted in the order they arrived, after anything already posted.
        for (Runnable r : queued)
            handler.post(r);
        queued.clear();
    }

    /**
     * clear leaves the paused flag as it is, so commands sent later still queue while paused.
     */
    public synchronized void clear() {
        queued.clear();
    }
}
