/*
 * Turns a queued InstallRequest into a system install. createSession stores the request under a
 * random UUID key, install takes it back out and hands it to the single-thread executor, and write
 * copies every APK of the request's source into one PackageInstaller session and commits it. The
 * system answers later by broadcast, which reaches onStatus; that either starts the user's
 * confirmation or reports success or failure through InstallManager.dispatch. A failure while
 * writing is reported the same way, with a null package name. The UUID keys in requests are
 * unrelated to the system's integer session ids.
 */
package app.core.main.installer.base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import com.valsarex.managerapk.R;

import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.main.installer.base.model.InstallEvent;
import app.core.main.installer.base.model.InstallRequest;
import app.core.main.installer.manager.InstallManager;
import app.main.ListApkSource;

/**
 * Installs through a PackageInstaller session; the system answers to InstallerStatusReceiver.
 */
public class Installer {
    public final Context context;
    public final InstallManager manager;
    /**
     * Requests waiting between createSession and install, keyed by UUID string; a
     * ConcurrentHashMap, so puts and removes from different threads need no extra locking.
     */
    public final Map<String, InstallRequest> requests = new ConcurrentHashMap<>();
    // Sessions are written one after another, off the main thread.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Installer(Context context, InstallManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * The returned key is the only handle to the request, which stays in the map until install is
     * called with it.
     */
    public String createSession(InstallRequest request) {
        String sessionId = UUID.randomUUID().toString();
        requests.put(sessionId, request);
        return sessionId;
    }

    public void install(String sessionId) {
        // remove takes the request out, so a key serves one install only.
        final InstallRequest request = requests.remove(sessionId);
        executor.execute(() -> write(request));
    }

    private void write(InstallRequest request) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // -1 means no system session exists yet, so the catch abandons one only after
        // createSession has returned an id.
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            // try-with-resources closes the Session both after commit and on an exception.
            try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
                ListApkSource source = request.source;
                int index = 0;
                while (source.next()) {
                    // Each APK gets its own entry named by its position (0.apk, 1.apk, and so on);
                    // offset 0 and length -1 leave the size unknown to the system.
                    try (OutputStream out = session.openWrite(index++ + ".apk", 0, -1)) {
                        source.current.writeTo(out);
                        // fsync makes the written bytes durable before the stream closes and the
                        // session is committed.
                        session.fsync(out);
                    }
                }

                // The system adds the status extras, so the PendingIntent must be mutable.
                Intent intent = new Intent(context, InstallerStatusReceiver.class);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                // The system session id doubles as the request code, so two commits get distinct
                // PendingIntents instead of FLAG_UPDATE_CURRENT rewriting one shared intent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, flags);
                session.commit(pendingIntent.getIntentSender());
            }
        } catch (Exception e) {
            Log.w("Installer", "Unable to write the install session", e);
            if (sessionId != -1) {
                // Abandoning drops the half-written session from the system.
                packageInstaller.abandonSession(sessionId);
            }
            // No package name is known here, so the event carries null; the exception text becomes
            // the detail.
            manager.dispatch(new InstallEvent(InstallEvent.State.INSTALLATION_FAILED, null,
                    context.getString(R.string.installer_error), e.toString()));
        }
    }

    // The system's answer to a committed session, as InstallerStatusReceiver gets it.
    public void onStatus(Intent intent) {
        // Only the system's answer carries a status; an intent without one tells nothing.
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) return;

        // The STATUS_FAILURE default is never taken, since the extra was checked above.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // For PENDING_USER_ACTION the system puts the confirmation screen's intent in
                // EXTRA_INTENT; no event is sent now, and the final status comes in a later
                // broadcast.
                Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // context is the application context that InstallManager passes in, and starting
                // an activity from a non-Activity context needs NEW_TASK.
                confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmation);
                break;
            case PackageInstaller.STATUS_SUCCESS:
                manager.dispatch(new InstallEvent(InstallEvent.State.INSTALLATION_SUCCEED,
                        packageName, null, null));
                break;
            default:
                // Every other status becomes a failure, with a localized message from
                // getErrorMessage and the raw system message as its detail.
                manager.dispatch(new InstallEvent(InstallEvent.State.INSTALLATION_FAILED,
                        packageName, context.getString(getErrorMessage(status, statusMessage)), statusMessage));
                break;
        }
    }

    /**
     * Maps a status to a string resource id. For example, STATUS_FAILURE with a message containing
     * INSTALL_FAILED_INTERNAL_ERROR gives the internal-error string, while the same status with a
     * null message gives installer_error.
     */
    public static int getErrorMessage(int status, String statusMessage) {
        switch (status) {
            case PackageInstaller.STATUS_FAILURE:
                return statusMessage != null && statusMessage.contains("INSTALL_FAILED_INTERNAL_ERROR")
                        ? R.string.installer_rootless_error2_install_failed_internal_error
                        : R.string.installer_error;
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                return R.string.installer_error_blocked_device;
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                return R.string.installer_error_aborted;
            case PackageInstaller.STATUS_FAILURE_INVALID:
                return R.string.installer_error_bad_apks;
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                return R.string.installer_error_conflict;
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                return R.string.installer_error_storage;
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                return R.string.installer_error_incompatible;
            default:
                // Any status not listed above falls back to the generic error.
                return R.string.installer_error;
        }
    }
}
