/*
 * Wraps the ListApkSource whose APKs Installer writes into one session.
 */
package app.core.main.installer.base.model;

import app.main.ListApkSource;

public class InstallRequest {
    public final ListApkSource source;

    public InstallRequest(ListApkSource source) {
        this.source = source;
    }
}
