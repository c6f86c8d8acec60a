/*
 * Volley success callback that copies the version check's JSON answer into the App. It stores the
 * APK URLs for each architecture, saves the beta info to preferences and sets the version to
 * install. It then marks the data as ready.
 */
package app.main;

import android.util.Log;

import com.android.volley.Response;
import com.valsarex.managerapk.App;

import org.json.JSONObject;

public final class VersionResponseListener implements Response.Listener<JSONObject> {
    public final App app;

    public VersionResponseListener(App app) {
        this.app = app;
    }

    /**
     * Reads the version answer: the version to install, the beta version (empty when there is
     * none) and the APK URLs.
     */
    @Override
    public final void onResponse(JSONObject response) {
        Log.d(App.TAG, "version answer: " + response);
        // optString returns "" for a missing key. A missing beta version therefore stores "" and
        // sets APKBETA to false, and missing URLs also become "".
        String versionBeta = response.optString("versionBeta");
        app.allApkUrl = response.optString("apkAll");
        app.arm64ApkUrl = response.optString("apkArm64");
        app.armeabiApkUrl = response.optString("apkArmeabi");
        app.x86_64ApkUrl = response.optString("apkX86_64");
        app.x86ApkUrl = response.optString("apkX86");
        app.preferences.putString("VERSIONBETA", versionBeta);
        app.preferences.putBoolean("APKBETA", !versionBeta.isEmpty());
        // A missing "version" key yields "0", the value AppRequestListener treats as a failed
        // check.
        app.versionUpdate = response.optString("version", "0");
        app.setGetData(true);
        app.dataReady = true;
    }
}
