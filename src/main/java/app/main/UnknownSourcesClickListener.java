/*
 * Button handler that opens the system setting for installing unknown apps, scoped to this app's
 * own package, and then closes dialog2. That settings action exists from Android 8.0 (API 26).
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.valsarex.managerapk.MainActivity;

public final class UnknownSourcesClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public UnknownSourcesClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + activity.getPackageName())));
        activity.dialog2.dismiss();
    }
}
