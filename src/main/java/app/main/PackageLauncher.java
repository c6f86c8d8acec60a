/*
 * Runnable that launches a fixed package through its launcher intent and then exits this app with
 * AppUtils.exitApp.
 */
package app.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valsarex.managerapk.MainActivity;

import app.ui.AppUtils;

public final class PackageLauncher implements Runnable {
    public final MainActivity activity;
    public PackageLauncher(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity. The exception that follows is caught and logged.
            final Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("com.dvex.movp");
            launchIntentForPackage.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.startActivity(launchIntentForPackage);
        } catch (Throwable e) {
            Log.i("BaseActivity", "Error: " + e.getMessage());
        }
        // Runs whether or not the launch succeeded.
        AppUtils.exitApp(activity);
    }
}
