package app.core.main.resolver.parse.source;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a Uri for the parser.
 */
public interface SourceResolver {
    /**
     * The caller closes the stream. An IOException means the Uri cannot be opened.
     */
    InputStream openInputStream(Uri uri) throws IOException;
}
