package app.core.main.resolver.handlers;

import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import app.core.main.resolver.meta.SplitItem;

import java.io.File;

/**
 * What the manifest states: package name, version name and version code.
 */
public class ManifestHandler implements MetaHandler {

    @Override
    public void handle(File apk, PackageInfo info, SplitItem item) {
        item.meta.packageName = info.packageName;
        item.meta.versionName = info.versionName;
        // On newer releases getLongVersionCode joins versionCodeMajor and versionCode; on older
        // ones it reads versionCode alone.
        item.meta.versionCode = PackageInfoCompat.getLongVersionCode(info);
    }
}
