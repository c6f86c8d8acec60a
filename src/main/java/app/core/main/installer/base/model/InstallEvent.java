/*
 * Immutable result of one install, passed from Installer to the listeners; packageName is null
 * when writing failed, and message and detail are null on success.
 */
package app.core.main.installer.base.model;

public class InstallEvent {
    public enum State {
        INSTALLATION_SUCCEED,
        INSTALLATION_FAILED
    }

    public final State state;
    public final String packageName;
    public final String message;
    public final String detail;

    public InstallEvent(State state, String packageName, String message, String detail) {
        this.state = state;
        this.packageName = packageName;
        this.message = message;
        this.detail = detail;
    }
}
