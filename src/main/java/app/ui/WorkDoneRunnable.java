/*
 * Main-thread completion step for a MainActivity.ApkResolveTask. Unless the task was cancelled, it
 * stores the resolve results on the activity and branches on their count. Zero results only logs a
 * warning. One successful result replaces the activity's key selection with the required packages
 * and, when an existing file was reused, either opens it or triggers a fresh download. A failed
 * single result or several results trigger a fresh download. The running flag is cleared in every
 * case.
 */
package app.ui;

import android.util.Log;

import app.core.main.resolver.parse.source.SourceResult;
import app.selection.KeySelection;
import app.selection.KeySet;

import com.valsarex.managerapk.MainActivity;
import com.valsarex.managerapk.R;

import java.util.Set;

public final class WorkDoneRunnable implements Runnable {

    public final Object result;
    public final BackgroundTask<?, ?> task;
    public WorkDoneRunnable(BackgroundTask<?, ?> task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!task.cancelled.get()) {
            // Both casts assume the task is a MainActivity.ApkResolveTask and the result a
            // MainActivity.ResolveResult, or a ClassCastException is thrown.
            final MainActivity.ApkResolveTask resolveTask = (MainActivity.ApkResolveTask) task;
            final MainActivity.ResolveResult resolveResult = (MainActivity.ResolveResult) result;
            final MainActivity activity = resolveTask.activity;
            Log.i("BaseActivity", "onWorkDone");
            // The results list is stored on the activity before its size is tested, so every
            // branch below reads it from pendingResults.
            if ((activity.pendingResults = resolveResult.results).size() == 0) {
                Log.i("BaseActivity", "mResolutionResults.size()");
                Log.i("BaseActivity",
                        activity.getApplicationContext().getString(R.string.installerx_dialog_warn_no_files));
            } else if (activity.pendingResults.size() == 1) {
                Log.i("BaseActivity", "mResolutionResults.size() == 1");
                // Only the first and only result is examined in this branch.
                final SourceResult resolution = activity.pendingResults.get(0);
                if (resolution.success) {
                    Log.i("BaseActivity", "uriMessResolutionResult.isSuccessful()");
                    // clear the current selection and notify the listeners
                    final KeySelection<String> cleared = activity.selection;
                    ((KeySet<String>) cleared.store).keys.clear();
                    for (KeySelection.SelectionListener<String> listener : cleared.listeners) {
                        listener.onSelectionCleared(cleared);
                    }
                    // setValue must be called on the main thread, which holds here because this
                    // runnable is posted through the main handler.
                    cleared.changeNotifier.setValue(cleared);
                    // select the resolved keys and notify the listeners
                    final KeySelection<String> selection = activity.selection;
                    final Set<String> keys = resolveResult.requiredPackages;
                    ((KeySet<String>) selection.store).keys.addAll(keys);
                    for (KeySelection.SelectionListener<String> listener : selection.listeners) {
                        listener.onSelectionChanged(selection, keys, true);
                    }
                    selection.changeNotifier.setValue(selection);
                    // The flag is reset first, so a later completion does not repeat the
                    // open-or-download choice.
                    if (activity.usingExistingFile) {
                        activity.usingExistingFile = false;
                        // The stored version defaults to the text "null" when none was saved. A
                        // missing versionName never matches, so it leads to a new download.
                        if (activity.prefs.sharedPreferences.getString("apkVersionDownloaded", "null")
                                .equals(resolution.group.meta.versionName)) {
                            Log.i("BaseActivity", "openApkExist apk! same version");
                            activity.openApk(activity.downloadedFilePath);
                        } else {
                            activity.deleteAndRedownloadApk();
                        }
                    }
                } else {
                    // On a failed resolution the existing file is discarded and downloaded again
                    // before the error is logged.
                    activity.deleteAndRedownloadApk();
                    Log.i("BaseActivity", "UriMessResolutionError error = uriMessResolutionResult.error()");
                    final int messageRes;
                    // The error's nonCritical flag only picks which message resource is logged;
                    // both branches log the error's own message too.
                    if (resolution.error.nonCritical) {
                        messageRes = R.string.installerx_dialog_resolution_error_non_critical;
                    } else {
                        messageRes = R.string.installerx_dialog_resolution_error_critical;
                    }
                    Log.i("BaseActivity", activity.getApplicationContext().getString(messageRes));
                    Log.i("BaseActivity", resolution.error.message);
                }
            } else {
                // More than one result is treated as unusable: the reuse flag is reset and the
                // file is downloaded again.
                activity.usingExistingFile = false;
                activity.deleteAndRedownloadApk();
                Log.i("BaseActivity",
                        activity.getApplicationContext().getString(R.string.installerx_dialog_warn_multiple_files));
            }
        }
        // Running is cleared even for a cancelled task, so the task is never left marked as
        // running.
        task.running.set(false);
    }
}
