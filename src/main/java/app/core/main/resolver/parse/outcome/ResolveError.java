/*
 * An error message from resolving APKs, with a flag marking it fatal.
 */
package app.core.main.resolver.parse.outcome;

public class ResolveError {
    public final String message;
    public final boolean fatal;

    public ResolveError(String message, boolean fatal) {
        this.message = message;
        this.fatal = fatal;
    }
}
