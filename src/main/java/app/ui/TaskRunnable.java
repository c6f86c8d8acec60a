package app.ui;

public final class TaskRunnable implements Runnable {

    public final AsyncTask2<?, ?> task;
    public TaskRunnable(AsyncTask2<?, ?> task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void run() {

        final AsyncTask2 task = this.task;
        // Runs on an executor thread. Each Exception becomes an ErrorRunnable, so exactly one of
        // the two runnables reaches the main thread.
        try {
            final Object result = task.doInBackground(task.argument);
            AsyncTask2.mainHandler.post(new WorkDoneRunnable(task, result));
        } catch (Exception error) {
            AsyncTask2.mainHandler.post(new ErrorRunnable(task, error));
        }
    }
}
