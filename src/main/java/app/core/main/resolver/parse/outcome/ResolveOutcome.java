package app.core.main.resolver.parse.outcome;

import app.core.main.resolver.meta.SplitGroup;

/**
 * What the parser made of a request: the group on success, the error otherwise.
 */
public class ResolveOutcome {
    /**
     * As SplitMetaParser builds it, success comes with a group and a null error; failure comes
     * with an error and a null group.
     */
    public final boolean success;
    public final SplitGroup group;
    public final ResolveError error;

    public ResolveOutcome(boolean success, SplitGroup group, ResolveError error) {
        this.success = success;
        this.group = group;
        this.error = error;
    }
}
