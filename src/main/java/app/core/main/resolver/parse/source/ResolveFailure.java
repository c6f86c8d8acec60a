package app.core.main.resolver.parse.source;

/**
 * Why a source could not be resolved.
 */
public class ResolveFailure {
    public final String message;
    public final boolean nonCritical;

    public ResolveFailure(String message, boolean fatal) {
        this.message = message;
        // Stored inverted: nonCritical is true exactly when fatal is false.
        this.nonCritical = !fatal;
    }
}
