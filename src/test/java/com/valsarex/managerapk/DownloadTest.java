/*
 * Robolectric tests of MainActivity's download and install paths, run against a local server that
 * StartApp starts once for the whole class. Each test launches the activity, drives its buttons
 * and dialogs, and waits through StartApp.runUntil. The installs helper then drains the
 * Installer's executor, compares the downloaded file with the served one, and checks that no .tmp
 * remains and that exactly one PackageInstaller session exists. The tests share the server, so any
 * change to its settings is undone in finally.
 */
package com.valsarex.managerapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import app.core.main.installer.base.Installer;
import app.core.main.installer.manager.InstallManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @BeforeClass
    public static void serve() throws Exception {
        // Started once before every test in the class and stopped after the last one.
        StartApp.serve();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartApp.stop();
    }

    // Install button, "Automático": the APK for this device's ABI (armeabi-v7a); the download's locks are let go.
    @Test
    public void deviceAbi() throws Exception {
        MainActivity activity = StartApp.launch();
        // Item 0 of the install button's chooser; allArchitectures picks item 1.
        choose(activity, 0);
        installs(activity, "MoviePlus.armeabi-v7a.apk", "armeabi-v7a.apk");
        assertEquals("2.0", activity.prefs.sharedPreferences.getString("apkVersionDownloaded", null));
        assertFalse(activity.wakeLock.isHeld() || activity.wifiLock.isHeld());
    }

    // Install button, "Todas las Arquitecturas": the APK for all architectures.
    @Test
    public void allArchitectures() throws Exception {
        MainActivity activity = StartApp.launch();
        choose(activity, 1);
        installs(activity, "MoviePlus.all.apk", "all.apk");
    }

    // Beta button, then OK: the .BETA APK of this ABI, its version stored; the install button then downloads the stable one.
    @Test
    public void beta() throws Exception {
        MainActivity activity = StartApp.launch();
        activity.betaButton.performClick();
        // The OK button of the beta dialog, found by its id inside dialog2.
        activity.dialog2.findViewById(R.id.btn_dialog).performClick();
        installs(activity, "MoviePlus.armeabi-v7a.apk", "armeabi-v7a.BETA.apk");
        assertEquals("2.1", activity.prefs.sharedPreferences.getString("apkVersionDownloaded", null));
        choose(activity, 0);
        // Waits until a second install session appears, the one for the stable download that
        // choose started.
        StartApp.runUntil(() -> LocalApkTest.sessions(activity) == 2);
        // The stable bytes, not the beta ones, must now sit under the stable file name.
        assertArrayEquals(Files.readAllBytes(new File(StartApp.folder, "armeabi-v7a.apk").toPath()),
                Files.readAllBytes(new File(activity.toolFolder, "MoviePlus.armeabi-v7a.apk").toPath()));
    }

    // URL dialog: the APK at the URL, named after its last path part.
    @Test
    public void url() throws Exception {
        MainActivity activity = StartApp.launch();
        enterUrl(activity, StartApp.baseUrl() + "x86.apk");
        installs(activity, "x86.apk", "x86.apk");
    }

    // URL dialog refuses three characters or less, and a text without "apk".
    @Test
    public void urlRefused() throws Exception {
        MainActivity activity = StartApp.launch();
        enterUrl(activity, "apk");
        // Each refusal shows its own toast, readable right after the click because enterUrl idles
        // the main looper.
        assertEquals("Error!, formato no valido!", ShadowToast.getTextOfLatestToast());
        enterUrl(activity, StartApp.baseUrl() + "x86.zip");
        assertEquals("Error!, URL no valido, el link debe terminar con .APK", ShadowToast.getTextOfLatestToast());
        // Neither refusal stored a URL.
        assertNull(activity.apkUrl);
    }

    // Installed version is current: the install button opens the managed app and the tool exits.
    @Test
    public void launchInstalled() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dvex.movp";
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ComponentName main = new ComponentName(info.packageName, "com.dvex.movp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = StartApp.launch();
        // The package is installed with a launcher activity so the activity can find a launch
        // intent for it.
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The tool's exit would end the test JVM; this manager turns exit into a SecurityException
        // and allows every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            activity.installButton.performClick();
            // Waits until the activity is finishing, by which time it has started the managed app.
            StartApp.runUntil(activity::isFinishing);
        } finally {
            // Reset even if the click throws, so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        // The started intent targets the launcher activity registered above.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    // A partial .tmp resumes to the whole file; a whole .tmp (416) counts as done.
    @Test
    public void resume() throws Exception {
        MainActivity activity = StartApp.launch();
        byte[] apk = Files.readAllBytes(new File(StartApp.folder, "armeabi-v7a.apk").toPath());
        new File(activity.toolFolder).mkdirs();
        // Half the APK under the armeabi name and the whole APK under the all name, both as .tmp
        // files, written before either download starts.
        Files.write(new File(activity.toolFolder, "MoviePlus.armeabi-v7a.apk.tmp").toPath(), Arrays.copyOf(apk, apk.length / 2));
        Files.write(new File(activity.toolFolder, "MoviePlus.all.apk.tmp").toPath(), apk);
        choose(activity, 0);
        installs(activity, "MoviePlus.armeabi-v7a.apk", "armeabi-v7a.apk");
        choose(activity, 1);
        // The all download installs nothing checked here, so only the final file is waited for.
        StartApp.runUntil(() -> new File(activity.toolFolder, "MoviePlus.all.apk").exists());
        // The expected bytes are the armeabi-v7a ones placed in the .tmp, not the served all.apk,
        // so the file was kept as it was instead of downloaded again.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.toolFolder, "MoviePlus.all.apk").toPath()));
    }

    // A server that ignores the range answers the whole file (200): it replaces the partial .tmp.
    @Test
    public void rangeIgnored() throws Exception {
        MainActivity activity = StartApp.launch();
        byte[] apk = Files.readAllBytes(new File(StartApp.folder, "x86.apk").toPath());
        new File(activity.toolFolder).mkdirs();
        // The .tmp is half of x86.apk; with ranges ignored, the 200 answer must replace it, so
        // installs sees the whole served file.
        Files.write(new File(activity.toolFolder, "x86.apk.tmp").toPath(), Arrays.copyOf(apk, apk.length / 2));
        // Turned off only for this test and restored in finally, since the server is shared by the
        // class.
        StartApp.server.acceptRanges(false);
        try {
            enterUrl(activity, StartApp.baseUrl() + "x86.apk");
            installs(activity, "x86.apk", "x86.apk");
        } finally {
            StartApp.server.acceptRanges(true);
        }
    }

    // The server lacks the file: 5 tries, then the buttons come back and the partial file is deleted.
    @Test
    public void retriesEnd() throws Exception {
        MainActivity activity = StartApp.launch();
        File tmp = new File(activity.toolFolder, "missing.apk.tmp");
        tmp.getParentFile().mkdirs();
        // 100 bytes of partial download, which must be deleted once the retries give up.
        Files.write(tmp.toPath(), new byte[100]);
        // Hidden first, so the assertions can see the buttons come back.
        activity.hideButtons();
        enterUrl(activity, StartApp.baseUrl() + "missing.apk");
        // The .tmp disappearing marks the end of the last try.
        StartApp.runUntil(() -> !tmp.exists());
        assertEquals("¡Error al descargar el APK!", ShadowToast.getTextOfLatestToast());
        // Five toasts, one per failed try, with the download error as the latest.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, activity.urlButton.getVisibility());
        assertEquals(View.GONE, activity.progressSpinner.getVisibility());
        assertFalse(new File(activity.toolFolder, "missing.apk").exists());
        assertFalse(activity.wakeLock.isHeld() || activity.wifiLock.isHeld());
    }

    private static void choose(MainActivity activity, int item) {
        activity.installButton.performClick();
        // Clicks the chooser item by position in the most recent dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void enterUrl(MainActivity activity, String url) {
        activity.urlButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so toasts and fields are settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs until the install starts, then checks the file against the served one and the session.
    private static void installs(MainActivity activity, String name, String served) throws Exception {
        StartApp.runUntil(() -> activity.progressSpinner.getVisibility() == View.VISIBLE);
        ((Installer) InstallManager.getInstance(activity).installers.get(0)).executor.submit(() -> { }).get();
        assertArrayEquals(Files.readAllBytes(new File(StartApp.folder, served).toPath()),
                Files.readAllBytes(new File(activity.toolFolder, name).toPath()));
        assertFalse(new File(activity.toolFolder, name + ".tmp").exists());
        // Exactly one session here because each test starts from fresh Robolectric state; beta
        // counts a second one after its further install.
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
    }
}
