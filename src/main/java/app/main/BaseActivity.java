/*
 * Base activity whose setContentView override does shared setup before inflating the layout. It
 * loads Preferences and the App, optionally overrides the font scale, colours the navigation bar
 * and registers a notification receiver. onDestroy undoes this by dropping pending handler posts
 * and unregistering that receiver, so subclasses must call setContentView before they are
 * destroyed. Both onPause and onDestroy close any open dialog.
 */
package app.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.valsarex.managerapk.App;
import com.valsarex.managerapk.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.Preferences;

public abstract class BaseActivity extends AppCompatActivity {

    public final static String TAG = "BaseActivity";

    public TextView titleView;
    public AlertDialog dialog;

    public Preferences prefs;


    public App app;



    /**
     * Registered in setContentView for one fixed action; when a broadcast arrives it only logs.
     */
    public final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Notification onReceive");

        }
    };

    /**
     * Bound to the looper of the thread that builds the activity, normally the main thread. Every
     * post is removed in onDestroy.
     */
    public final Handler handler = new Handler();


    @Override
    public void setContentView(int layoutResID) {
        int version = Build.VERSION.SDK_INT;

        prefs = new Preferences(getBaseContext());
        app = (App) getApplication();


        // The font override is on by default: with no saved values, zoomIsEnable is true and zoomD
        // is 0.85.
        if(prefs.sharedPreferences.getBoolean("zoomIsEnable",true)) {

            if (version >= Build.VERSION_CODES.O) {

                Configuration configuration = getBaseContext().getResources().getConfiguration();
                Log.i(TAG, "Configutarion OLD: " + configuration.toString());
                configuration.fontScale = prefs.sharedPreferences.getFloat("zoomD", 0.85f);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Log.i(TAG, "Metrics OLD: " + metrics.toString());
                // Scaled text density follows the new font scale. With density 2.0 and fontScale
                // 0.85, scaledDensity becomes 1.7.
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                Log.i(TAG, "Metrics Density NEW: " + metrics.toString());

                Log.i(TAG, "Configutarion NEW: " + configuration.toString());

                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }

        }

        if(version >= Build.VERSION_CODES.LOLLIPOP) getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        // The layout is inflated only after the configuration update, so its text already uses the
        // new scale.
        this.getDelegate().setContentView(layoutResID);


        registerReceiver(notificationReceiver, new IntentFilter("com.valsarex.managerapk.NOTIFICATIONRECIEVE"));

    }

    @Override
    public void onDestroy() {
        dismissDialog();
        if (handler != null) {
            // Passing null removes every pending runnable and message, so nothing posted runs
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        // Must pair with the registration in setContentView. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is printed and swallowed, so the lifecycle callbacks
            // still reach super.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
