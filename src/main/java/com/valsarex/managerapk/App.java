/*
 * Application that holds app-wide state. onCreate stores itself for getInstance, builds the
 * preference wrapper, loads the check addresses from resources, creates the Volley queue and
 * starts the first version check. checkVersion marks a check as running and queues a JSON GET,
 * whose answer and error go to VersionResponseListener and VersionErrorListener. refresh starts
 * another check only when none is marked running.
 */
package com.valsarex.managerapk;

import android.app.Application;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.main.VersionResponseListener;
import app.main.VersionErrorListener;
import app.main.AppRequestListener;
import app.ui.AppUtils;
import app.ui.Preferences;

public class App extends Application {
    public static final String TAG = "App";
    private static App instance;

    public Preferences preferences;
    public RequestQueue requestQueue;
    /** Where the version answer is read: checkMain, moved on to the next one when it fails. */
    public String checkMain, checkMain2, checkMain3, checkMainBase;
    /**
     * checkVersion sets checkingVersion, and nothing in this class clears it; while it stays true,
     * refresh does nothing.
     */
    public boolean checkingVersion, dataReady, resumed, pendingOpen;
    public String versionUpdate = "0";
    public String allApkUrl, arm64ApkUrl, armeabiApkUrl, x86_64ApkUrl, x86ApkUrl;
    public Uri apkUri;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code reached from the lines below can already use
        // getInstance.
        instance = this;
        preferences = new Preferences(this);
        checkMain = getString(R.string.check_main);
        checkMain2 = getString(R.string.check_main2);
        checkMain3 = getString(R.string.check_main3);
        checkMainBase = getString(R.string.check_main_base);
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestEventListener(new AppRequestListener(this));
        checkVersion();
    }

    public void checkVersion() {
        checkingVersion = true;
        // The resource string goes through AppUtils.decryptUrl first; checkMain is read on each
        // call, so a changed value applies to the next check.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, AppUtils.decryptUrl(checkMain), null,
                new VersionResponseListener(this), new VersionErrorListener(this)));
    }

    /** Starts a new check unless one runs. */
    public void refresh() {
        if (!checkingVersion) checkVersion();
    }

    public void setGetData(boolean getData) {
        preferences.putBoolean("getData", getData);
    }

    /** The version read from the answer, "0" until one was read. */
    public String getVersionUpdate() {
        return versionUpdate;
    }

    /**
     * Returns the same value as getVersionUpdate.
     */
    public String getTargetVersion() {
        return versionUpdate;
    }
}
