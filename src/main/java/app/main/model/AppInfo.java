package app.main.model;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.main.resolver.handlers.ApkMetaHandler;
import app.core.main.resolver.meta.SplitItem;
import app.core.main.resolver.parse.reader.PackageInfoReader;
import app.core.main.resolver.parse.source.android.AndroidSourceResolver;
import app.main.ApkSource;

/**
 * One APK, read from its Uri through the ContentResolver.
 */
public class AppInfo implements ApkSource {
    public final Context context;
    public final Uri uri;

    public AppInfo(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Opens a fresh stream on each call, so it can be called more than once. The caller owns out.
     */
    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            IOUtils.copy(in, out);
        }
    }

    // The APK's label, read as the resolver reads it.
    public String getAppName() throws IOException {
        // The package manager needs a path, so the APK is copied to a cache file, which is deleted
        // even when reading fails.
        PackageInfoReader reader = new PackageInfoReader(context);
        File file = reader.copyToCache(uri, new AndroidSourceResolver(context));
        try {
            SplitItem item = new SplitItem();
            new ApkMetaHandler(context).handle(file, reader.read(file), item);
            // Only the label handler runs, so the other meta fields stay empty.
            return item.meta.label;
        } finally {
            file.delete();
        }
    }

    @Override
    public void close() {
        // Nothing stays open: each read opens and closes its own stream.
    }
}
