/*
 * Main-thread failure step for a resolve task. Unless the task was cancelled, it logs the error
 * and clears the activity's pending results. It clears the running flag in every case.
 */
package app.ui;

import android.util.Log;

import com.valsarex.managerapk.MainActivity;

public final class ErrorRunnable implements Runnable {
    public final Exception error;
    public final BackgroundTask<?, ?> task;

    public ErrorRunnable(BackgroundTask<?, ?> task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        if (!task.cancelled.get()) {
            // Assumes the task is a MainActivity.ApkResolveTask; any other task type throws
            // ClassCastException here.
            final MainActivity activity = ((MainActivity.ApkResolveTask) task).activity;
            Log.w(activity.TAG, "Error while parsing meta for an apk", error);
            Log.i("BaseActivity", String.valueOf(error));
            activity.pendingResults = null;
        }
        task.running.set(false);
    }
}
