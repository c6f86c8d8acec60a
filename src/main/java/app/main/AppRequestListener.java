/*
 * Volley queue listener that acts only when a version-check request finishes. A version of "0"
 * counts as a failed check; VersionResponseListener stores that value when the answer has no
 * version. On failure the check flag is cleared and checkVersion runs again 500 ms later against
 * the next server entry. Otherwise FinishVersionCheck is posted to end the check 20 s later.
 */
package app.main;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.valsarex.managerapk.App;

public final class AppRequestListener implements RequestQueue.RequestEventListener {
    public final App app;

    public AppRequestListener(App app) {
        this.app = app;
    }
    @Override
    public final void onRequestEvent(Request<?> request, int event) {
        Log.d(App.TAG, "request, event: " + event);
        // Any other event, such as a request being queued, is only logged.
        if (event != RequestQueue.RequestEvent.REQUEST_FINISHED) return;
        if (!app.getVersionUpdate().equals("0")) {
            Log.d(App.TAG, "getVersionUpdate() != 0");
            new Handler().postDelayed(new FinishVersionCheck(app), 20000L);
        } else {
            Log.d(App.TAG, "Error Parse AppMain! retry...");
            app.checkingVersion = false;
            // Any entry other than checkMain2 and checkMain3 moves to checkMain2, checkMain2 moves
            // to checkMain3, and checkMain3 falls back to checkMainBase. Repeated failures
            // therefore cycle through the entries.
            if (!app.checkMain.equals(app.checkMain2) && !app.checkMain.equals(app.checkMain3)) {
                Log.d(App.TAG, " CheckMain = CheckMain2;");
                app.checkMain = app.checkMain2;
                new Handler().postDelayed(() -> app.checkVersion(), 500L);
            } else if (!app.checkMain.equals(app.checkMain3)) {
                app.checkMain = app.checkMain3;
                Log.d(App.TAG, " CheckMain = CheckMain3;");
                new Handler().postDelayed(() -> app.checkVersion(), 500L);
            } else {
                Log.d(App.TAG, " CheckMain = CheckMainBase;");
                app.checkMain = app.checkMainBase;
                new Handler().postDelayed(() -> app.checkVersion(), 500L);
            }
        }
    }
}
