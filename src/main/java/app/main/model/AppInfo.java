package app.main.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.main.ApkSource;
import app.ui.AppUtils;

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

    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    // The APK's label; getPackageArchiveInfo needs a path, so the APK is copied to the cache first.
    public String getAppName() throws IOException {
        File file = AppUtils.createCacheFile(context, "apk", "apk");
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                writeTo(out);
            }
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0).applicationInfo;
            info.sourceDir = file.getAbsolutePath();
            info.publicSourceDir = file.getAbsolutePath();
            return info.loadLabel(pm).toString();
        } finally {
            file.delete();
        }
    }

    @Override
    public void close() {
        // Nothing stays open: each read opens and closes its own stream.
    }
}
