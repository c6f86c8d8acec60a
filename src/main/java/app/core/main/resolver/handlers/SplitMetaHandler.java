package app.core.main.resolver.handlers;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.core.main.resolver.meta.SplitItem;

import java.io.File;

/**
 * The split name, and whether the item is required: the base APK, which names no split, is.
 */
public class SplitMetaHandler implements MetaHandler {
    public final Context context;

    public SplitMetaHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(File apk, PackageInfo info, SplitItem item) {
        final String[] splitNames = info.splitNames;
        // Only the first split name counts. A null or empty array means the base APK.
        item.splitName = splitNames == null || splitNames.length == 0 ? null : splitNames[0];
        item.required = item.splitName == null;
    }
}
