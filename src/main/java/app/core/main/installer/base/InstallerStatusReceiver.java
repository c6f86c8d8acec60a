package app.core.main.installer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.main.installer.manager.InstallManager;

/**
 * Gets the system's answer to a committed session (declared in the manifest, not exported).
 */
public class InstallerStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Index 0 is the session installer that InstallManager's constructor adds.
        InstallManager.getInstance(context).installers.get(0).onStatus(intent);
    }
}
