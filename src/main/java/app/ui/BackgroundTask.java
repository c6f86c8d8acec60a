/*
 * Base for work that runs off the main thread: TaskRunnable calls doInBackground with the stored
 * argument and posts the outcome to the shared main-thread handler.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstraction for easier async task management.
 */
public abstract class BackgroundTask<Argument, Result> {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final Argument argument;
    /**
     * Both flags are atomic because worker threads and the main thread read and write them. The
     * completion runnables skip their work when cancelled is set and clear running.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean running = new AtomicBoolean();

    public BackgroundTask(final Argument argument) {
        this.argument = argument;
    }

    public abstract Result doInBackground(Argument argument);
}
