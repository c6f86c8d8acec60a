/*
 * Immutable outcome of one resolution attempt: type and uris say what was resolved, group is set
 * on success and error on failure.
 */
package app.core.main.resolver.parse.source;

import android.net.Uri;

import app.core.main.resolver.meta.SplitGroup;

import java.util.List;

/**
 * The result of resolving the Uris of one type: the group on success, the error otherwise.
 */
public class SourceResult {
    public final boolean success;
    public final FileType type;
    public final List<Uri> uris;
    public final SplitGroup group;
    public final ResolveFailure error;

    public SourceResult(boolean success, FileType type, List<Uri> uris, SplitGroup group,
                        ResolveFailure error) {
        this.success = success;
        this.type = type;
        this.uris = uris;
        this.group = group;
        this.error = error;
    }

    /**
     * Shortcut for the failed case: success is false and group is null, so only the failure
     * describes the outcome.
     */
    public static SourceResult create(FileType type, List<Uri> uris, ResolveFailure failure) {
        return new SourceResult(false, type, uris, null, failure);
    }
}
