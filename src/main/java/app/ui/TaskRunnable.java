/*
 * Runs a task's doInBackground on the calling thread, then posts either a WorkDoneRunnable with
 * the result or an ErrorRunnable with the thrown exception to the main-thread handler.
 */
package app.ui;

public final class TaskRunnable implements Runnable {

    public final BackgroundTask<?, ?> task;
    public TaskRunnable(BackgroundTask<?, ?> task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void run() {

        final BackgroundTask task = this.task;
        try {
            final Object result = task.doInBackground(task.argument);
            BackgroundTask.mainHandler.post(new WorkDoneRunnable(task, result));
        } catch (Exception error) {
            BackgroundTask.mainHandler.post(new ErrorRunnable(task, error));
        }
    }
}
