package app.core.main.resolver.handlers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.core.main.resolver.meta.SplitItem;

import java.io.File;

/**
 * What needs the package manager: the label.
 */
public class ApkMetaHandler implements MetaHandler {
    public final Context context;

    public ApkMetaHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(File apk, PackageInfo info, SplitItem item) {
        // Changes info's ApplicationInfo in place. The paths point at a file that is deleted once
        // handle returns.
        final ApplicationInfo appInfo = info.applicationInfo;
        // An archive's ApplicationInfo has no paths; the label's resources are read from the file.
        appInfo.sourceDir = apk.getAbsolutePath();
        appInfo.publicSourceDir = apk.getAbsolutePath();
        // The label comes from the file's resources, which is why the paths above are set first.
        item.meta.label = appInfo.loadLabel(context.getPackageManager()).toString();
    }
}
