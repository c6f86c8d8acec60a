/*
 * Application-wide hub for installs: getInstance keeps one instance per application context, and
 * that instance owns the installers and the listener list. dispatch posts each InstallEvent to the
 * main looper, so listeners run there in list order.
 */
package app.core.main.installer.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.main.installer.base.Installer;
import app.core.main.installer.base.InstallerListener;
import app.core.main.installer.base.model.InstallEvent;

public class InstallManager {
    private static InstallManager instance;

    public final Context context;
    /**
     * Iterated inside the posted runnable, so the listeners present when it runs, not those
     * present when dispatch was called, hear the event.
     */
    public final List<InstallerListener> listeners = new ArrayList<>();
    // The first one installs through a PackageInstaller session.
    public final List<Installer> installers = new ArrayList<>();
    public final Map<String, Installer> sessionInstallers = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    private InstallManager(Context context) {
        this.context = context;
        installers.add(new Installer(context, this));
    }

    public static synchronized InstallManager getInstance(Context context) {
        // Comparing against the application context rather than the caller's context keeps each
        // activity from making its own instance.
        Context appContext = context.getApplicationContext();
        // One per Application: a process has one, each Robolectric test makes a new one.
        if (instance == null || instance.context != appContext) {
            instance = new InstallManager(appContext);
        }
        return instance;
    }

    public void install(String sessionId) {
        // remove hands a key on once; the chosen Installer then finds its own request under the
        // same key.
        sessionInstallers.remove(sessionId).install(sessionId);
    }

    // Listeners hear every event on the main thread.
    public void dispatch(final InstallEvent event) {
        handler.post(() -> {
            for (InstallerListener listener : listeners) {
                listener.onInstallerStateChanged(event);
            }
        });
    }
}
