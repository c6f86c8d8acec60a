/*
 * Dialog button listener that opens the system security settings screen. It sets no new-task flag,
 * so the stored context needs to be an Activity.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class SecuritySettingsClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public SecuritySettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
