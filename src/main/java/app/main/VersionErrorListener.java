/*
 * Volley error callback for the version check that only logs the error. AppRequestListener makes
 * any retry decision once the request finishes.
 */
package app.main;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsarex.managerapk.App;

public final class VersionErrorListener implements Response.ErrorListener {
    public final App app;
    public VersionErrorListener(App app) {
        this.app = app;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d(App.TAG, "version check failed: " + error);
    }
}
