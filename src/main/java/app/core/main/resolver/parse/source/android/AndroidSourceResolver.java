/*
 * Adapts SourceResolver to the Android ContentResolver so the parser can read APK Uris.
 */
package app.core.main.resolver.parse.source.android;

import android.content.Context;
import android.net.Uri;

import app.core.main.resolver.parse.source.SourceResolver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens content:, file: and android.resource: Uris through the ContentResolver.
 */
public class AndroidSourceResolver implements SourceResolver {
    public final Context context;

    public AndroidSourceResolver(Context context) {
        this.context = context;
    }

    @Override
    public InputStream openInputStream(Uri uri) throws IOException {
        // Throws FileNotFoundException, an IOException, when the Uri cannot be opened.
        return context.getContentResolver().openInputStream(uri);
    }
}
