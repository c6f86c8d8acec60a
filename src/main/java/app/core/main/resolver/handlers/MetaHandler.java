package app.core.main.resolver.handlers;

import android.content.pm.PackageInfo;

import app.core.main.resolver.meta.SplitItem;

import java.io.File;

/**
 * Fills its part of one APK's meta. The APK file exists only while handle runs.
 */
public interface MetaHandler {
    /**
     * info was read from apk. Implementations must not keep apk after returning.
     */
    void handle(File apk, PackageInfo info, SplitItem item);
}
