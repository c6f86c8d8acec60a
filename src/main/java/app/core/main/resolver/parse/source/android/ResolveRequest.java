package app.core.main.resolver.parse.source.android;

import android.net.Uri;

import app.core.main.resolver.parse.source.SourceResolver;

import java.util.List;

/**
 * The APK Uris to resolve and the resolver that opens them.
 */
public class ResolveRequest {
    public final List<Uri> uris;
    public final SourceResolver resolver;
    /**
     * SplitMetaParser never reads extra; it only travels with the request.
     */
    public final Object extra;

    public ResolveRequest(List<Uri> uris, SourceResolver resolver, Object extra) {
        this.uris = uris;
        this.resolver = resolver;
        this.extra = extra;
    }
}
