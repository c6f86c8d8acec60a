/*
 * Receives each InstallEvent posted by InstallManager.dispatch, on the main thread.
 */
package app.core.main.installer.base;

import app.core.main.installer.base.model.InstallEvent;

public interface InstallerListener {
    void onInstallerStateChanged(InstallEvent event);
}
