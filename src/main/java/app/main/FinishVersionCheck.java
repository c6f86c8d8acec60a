/*
 * Runnable that ends a successful version check. It logs the decrypted server entry that answered
 * and clears app.checkingVersion. AppRequestListener posts it 20 s after the request finishes.
 */
package app.main;

import android.util.Log;

import com.valsarex.managerapk.App;

import app.ui.AppUtils;

public final class FinishVersionCheck implements Runnable {
    public final App app;

    public FinishVersionCheck(App app) {
        this.app = app;
    }
    @Override
    public final void run() {
        Log.d(App.TAG, "FINISH VERSION CHECK: " + AppUtils.decryptUrl(app.checkMain));
        app.checkingVersion = false;
    }
}
