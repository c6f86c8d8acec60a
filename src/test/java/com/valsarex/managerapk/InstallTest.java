/*
 * Robolectric tests drive the install flow from opening an APK to the dialogs that report the
 * result. install() launches the activity through StartApp, writes a version "2.0" test APK into
 * the tool folder and opens it, which creates one PackageInstaller session. Each test then fakes
 * the installer's reply by broadcasting a status Intent to InstallerStatusReceiver through
 * answer(), idles the main looper, and checks the resulting dialog, started activity or
 * InstallEvent. StartApp.serve and StartApp.stop bracket the whole class. The activity, app and pm
 * fields are filled only by install(), so every test calls it before any other helper.
 */
package com.valsarex.managerapk;

import static android.content.DialogInterface.*;
import static android.content.pm.PackageInstaller.*;
import static com.valsarex.managerapk.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.core.main.installer.base.*;
import app.core.main.installer.base.model.InstallEvent;
import app.download.dialog.MessageDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    static final String PKG = "com.dvex.movp";
    /**
     * View ids of an AppCompat dialog's title and message, read back through text().
     */
    static final int TITLE = androidx.appcompat.R.id.alertTitle, MSG = android.R.id.message;
    MainActivity activity;
    App app;
    PackageManager pm;

    @BeforeClass public static void serve() throws Exception { StartApp.serve(); }
    @AfterClass public static void stop() throws Exception { StartApp.stop(); }

    /**
     * Must run first in each test, because it sets the activity, app and pm fields that the other
     * helpers read; the opened APK is returned so a test can inspect or reopen it.
     */
    File install() throws Exception {
        activity = StartApp.launch();
        app = activity.app;
        pm = app.getPackageManager();
        // The folder is created before the APK is written into it; an existing folder is fine,
        // since the mkdirs result is ignored.
        new File(activity.toolFolder).mkdirs();
        File apk = StandInServer.writeApk(new File(activity.toolFolder, "MoviePlus.armeabi-v7a.apk"), "2.0");
        open(apk.getPath());
        return apk;
    }

    void open(String path) throws Exception {
        activity.openApk(path);
        // Blocks until an empty task submitted to the first installer's executor has run, so work
        // that openApk queued there ahead of it has been picked up before the main looper is
        // idled.
        activity.installManager.installers.get(0).executor.submit(() -> {}).get();
        idleMainLooper();
    }

    void answer(Intent i) {
        // Addressing the receiver by class delivers the broadcast straight to it, and the package
        // extra ties the status to PKG, the package inside the test APK.
        app.sendBroadcast(i.setClass(app, InstallerStatusReceiver.class).putExtra(EXTRA_PACKAGE_NAME, PKG));
        idleMainLooper();
    }

    /**
     * Builds the status Intent that PackageInstaller sends back; text may be null, as in the
     * success and pending cases.
     */
    Intent status(int s, String text) {
        return new Intent().putExtra(EXTRA_STATUS, s).putExtra(EXTRA_STATUS_MESSAGE, text);
    }

    AlertDialog shown(String tag) {
        // If no fragment has that tag, the cast chain throws NullPointerException, so a missing
        // dialog fails the test at this call.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Registers a version "1.0" package in Robolectric's package manager, older than the "2.0"
     * test APK.
     */
    static void installed(String pkg) {
        PackageInfo old = new PackageInfo();
        old.packageName = pkg;
        old.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
    }

    void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idleMainLooper();
    }

    @Test // Success ends in AppInstalledDialog naming the app; "open" launches it, or says it can't
    public void installSucceeds() throws Exception {
        File apk = install();
        // openApk has created exactly one session by this point.
        assertEquals(1, pm.getPackageInstaller().getAllSessions().size());
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        // Registering the package and a launcher activity gives the success dialog's open button
        // an activity to launch.
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        answer(status(STATUS_SUCCESS, null));
        AlertDialog d = shown("dialog_app_installed");
        assertEquals("Manager APK", text(d, TITLE));
        assertEquals("Managed App se instaló correctamente.", text(d, MSG));
        // BUTTON_NEGATIVE is the open button here; it starts the launcher activity registered
        // above.
        click(d, BUTTON_NEGATIVE);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // Second pass: the launcher is removed, and checkActivities(true) makes startActivity
        // throw for intents that resolve to nothing, so open falls back to showing a
        // MessageDialog.
        answer(status(STATUS_SUCCESS, null));
        shadowOf(pm).removeActivity(main);
        shadowOf(app).checkActivities(true);
        click(shown("dialog_app_installed"), BUTTON_NEGATIVE);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageDialog));
    }

    @Test // A conflict ends in the error dialog; "show details" shows them, "copy" puts them on the clipboard
    public void conflictShowsError() throws Exception {
        install();
        String detail = "INSTALL_FAILED_UPDATE_INCOMPATIBLE";
        answer(status(STATUS_FAILURE_CONFLICT, detail));
        AlertDialog d = shown("installation_error_dialog");
        assertEquals("Instalación fallida", text(d, TITLE));
        assertEquals(app.getString(installer_error_conflict), text(d, MSG));
        // The neutral button swaps the message for the raw status text and then hides itself.
        click(d, BUTTON_NEUTRAL);
        // The dialog is looked up by tag again after the click before its new message is read.
        d = shown("installation_error_dialog");
        assertEquals(detail, text(d, MSG));
        assertEquals(View.GONE, d.getButton(BUTTON_NEUTRAL).getVisibility());
        // The negative button copies the detail to the clipboard and confirms with a toast.
        click(d, BUTTON_NEGATIVE);
        assertEquals(detail, ((ClipboardManager) app.getSystemService(App.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiado al portapapeles", ShadowToast.getTextOfLatestToast());
    }

    @Test // The generic failure goes to the install intent, the second time to showMsgError, whose OK uninstalls;
    // the install intent left with the older version installed is reported as cancelled
    public void failureRetriesThenReports() throws Exception {
        File apk = install();
        // First generic failure: no dialog; the app starts the system install intent on app.apkUri
        // instead.
        answer(status(STATUS_FAILURE, "INSTALL_FAILED_INVALID_APK"));
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, retry.getAction());
        assertEquals(app.apkUri, retry.getData());
        // An older version is marked installed, then the same APK is opened again before the
        // second failure.
        installed(PKG);
        open(apk.getPath());
        answer(status(STATUS_FAILURE, "INSTALL_FAILED_INVALID_APK"));
        // The second failure goes to dialog2: the text starts with "Error: 1", where 1 is the
        // value of STATUS_FAILURE, and contains the raw detail.
        String text = ((TextView) activity.dialog2.findViewById(R.id.text0)).getText().toString();
        assertTrue(text, text.startsWith("Error: 1\n") && text.contains("INSTALL_FAILED_INVALID_APK"));
        // OK on that dialog starts ACTION_DELETE for PKG.
        activity.dialog2.findViewById(R.id.btn_dialog).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + PKG, delete.getDataString());
        // Thirty seconds of main-looper time let the delayed check after the install intent run;
        // it finds only version 1.0 installed and shows the cancelled message in the error dialog.
        idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("La Instalación fue cancelada.", text(shown("installation_error_dialog"), MSG));
    }

    @Test // Status rules: messages on the main thread, no status ignored, pending confirms, write errors
    public void installerAnswers() throws Exception {
        install();
        List<InstallEvent> events = new ArrayList<>();
        // Only events delivered on the main thread are recorded, so an event posted from another
        // thread would be missing and the counts below would fail.
        activity.installManager.listeners.add(e -> {
            if (Looper.myLooper() == Looper.getMainLooper()) events.add(e);
        });
        // Letting the session succeed yields no event; only the broadcast statuses below produce
        // events.
        shadowOf(pm.getPackageInstaller()).setSessionSucceeds(pm.getPackageInstaller().getAllSessions().get(0).getSessionId());
        idleMainLooper();
        assertEquals(0, events.size());
        // Each pair maps a PackageInstaller status to the string resource the event's message must
        // hold; the raw status text must arrive unchanged as detail.
        int[][] rules = {{STATUS_FAILURE, installer_error},
                {STATUS_FAILURE_ABORTED, installer_error_aborted},
                {STATUS_FAILURE_BLOCKED, installer_error_blocked_device},
                {STATUS_FAILURE_CONFLICT, installer_error_conflict},
                {STATUS_FAILURE_INCOMPATIBLE, installer_error_incompatible},
                {STATUS_FAILURE_INVALID, installer_error_bad_apks},
                {STATUS_FAILURE_STORAGE, installer_error_storage}};
        for (int[] rule : rules) {
            answer(status(rule[0], "text " + rule[0]));
            // The last event is the one produced by the status just sent.
            InstallEvent e = events.get(events.size() - 1);
            assertEquals(InstallEvent.State.INSTALLATION_FAILED, e.state);
            assertEquals(app.getString(rule[1]), e.message);
            assertEquals("text " + rule[0], e.detail);
        }
        // A generic failure whose text holds INSTALL_FAILED_INTERNAL_ERROR gets its own message
        // instead of installer_error.
        answer(status(STATUS_FAILURE, "INSTALL_FAILED_INTERNAL_ERROR: x"));
        assertEquals(app.getString(installer_rootless_error2_install_failed_internal_error),
                events.get(events.size() - 1).message);

        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above drained earlier started activities, so the next one is the confirmation
        // Intent taken from EXTRA_INTENT, started from the application context and therefore
        // carrying FLAG_ACTIVITY_NEW_TASK.
        answer(status(STATUS_PENDING_USER_ACTION, null).putExtra(Intent.EXTRA_INTENT, new Intent("CONFIRM")));
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals("CONFIRM", confirm.getAction());
        assertTrue((confirm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Eight events: seven from the table plus the internal-error one; the pending status adds
        // none.
        assertEquals(8, events.size());

        // Opening a path that does not exist fails while reading the file; the ninth event, index
        // 8, carries installer_error with the FileNotFoundException text as detail.
        open(activity.toolFolder + "missing.apk");
        InstallEvent e = events.get(8);
        assertEquals(app.getString(installer_error), e.message);
        assertTrue(e.detail, e.detail.startsWith("java.io.FileNotFoundException"));
    }
}
