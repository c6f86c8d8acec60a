/*
 * Runnable that exits the app through AppUtils.exitApp for a MainActivity, unless that activity is
 * already finishing or destroyed.
 */
package app.main;

import com.valsarex.managerapk.MainActivity;

import app.ui.AppUtils;

public final class ActivityFinisher implements Runnable {
    public final MainActivity activity;

    public ActivityFinisher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AppUtils.exitApp(activity);
    }
}
