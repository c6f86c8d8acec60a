package app.core.main.resolver.parse.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.core.main.resolver.parse.source.SourceResolver;
import app.ui.AppUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an APK's PackageInfo. The package manager takes a path, so a Uri is first copied to a
 * cache file.
 */
public class PackageInfoReader {
    public final Context context;

    public PackageInfoReader(Context context) {
        this.context = context;
    }

    /**
     * Copies the APK behind uri to a new cache file, which the caller deletes. On failure the
     * copy is deleted here.
     */
    public File copyToCache(Uri uri, SourceResolver resolver) throws IOException {
        // A null result is treated as failure and turned into an IOException.
        final File file = AppUtils.createCacheFile(context, "resolver", "apk");
        if (file == null) {
            throw new IOException("Unable to create a cache file for " + uri);
        }
        // Both streams close before the file is returned, so the copy is complete on disk.
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        } catch (IOException | RuntimeException e) {
            // Runtime exceptions are caught too, so no half-written copy is left, whatever fails.
            file.delete();
            throw e;
        }
        return file;
    }

    /**
     * Returns null when the package manager cannot parse the file.
     */
    public PackageInfo read(File apk) {
        // Flags 0 give only the basic fields, which are all the handlers read.
        return context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
    }
}
