/*
 * Robolectric tests exercise MainActivity outside the install flow itself: the storage and
 * unknown-sources permission prompts, removal of an older installer package, exit on back press,
 * notification links, the preferences backup, font zoom and AppUtils.showAlert. Each test creates
 * a fresh activity, through StartApp.launch or Robolectric.buildActivity, and checks the dialog,
 * toast, started intent or preference that results. A SecurityManager installed for the whole
 * class turns System.exit into a SecurityException, so exit paths can run without ending the JVM;
 * it is removed before StartApp.stop.
 */
package com.valsarex.managerapk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ui.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * The permission array passed to onRequestPermissionsResult and expected in the request.
     */
    static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void serve() throws Exception {
        StartApp.serve();
        // AppUtils.exitApp calls System.exit: refused here, so the JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exiting is blocked.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit refused"); }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        // Removed first so that code running after this class can exit normally again.
        System.setSecurityManager(null);
        StartApp.stop();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next activity intent started from the application context; returns null when none
     * remain.
     */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // Without storage permission a button shows the dialog whose OK asks; granted continues, refused leaves.
    @Test
    public void storagePermissionGrantedAndRefused() throws Exception {
        MainActivity a = StartApp.launch();
        // With storage denied, the install button first shows the permission dialog instead of its
        // normal action.
        shadowOf(app()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        a.installButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permiso", shadowOf(ask).getTitle().toString());
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // 1001 is the request code the activity uses for storage; the same code is fed back below.
        assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PERMISSION_GRANTED, so the action held back by the dialog resumes,
        // shows the install type dialog and clears pendingPermissionAction.
        a.onRequestPermissionsResult(1001, STORAGE, new int[]{0});
        assertEquals("Tipo de Instalación", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(a.pendingPermissionAction);

        // -1 is PERMISSION_DENIED: the toast appears at once, but the activity finishes only after
        // a delay, within 2000 ms of looper time.
        a.onRequestPermissionsResult(1001, STORAGE, new int[]{-1});
        assertEquals("Necesitas aceptar los permisos si deseas utilizar la app.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        idle(2000);
        assertTrue(a.isFinishing());
    }

    // Without the install permission the full-screen dialog's button opens the system's screen.
    @Test
    public void unknownSources() throws Exception {
        MainActivity a = StartApp.launch();
        // With package installs not allowed, the local button shows dialog2 instead of the file
        // chooser.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        a.localButton.performClick();
        assertTrue(a.dialog2.isShowing());
        a.dialog2.findViewById(R.id.btn_dialog).performClick();
        Intent settings = started();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:com.valsarex.managerapk", settings.getDataString());
        assertFalse(a.dialog2.isShowing());
    }

    // With the old installer installed its notice uninstalls it; its folder is emptied and removed.
    @Test
    public void obsoleteInstaller() throws Exception {
        MainActivity a = StartApp.launch();
        // The old installer's package is registered with an ApplicationInfo, and a nested folder
        // holding a file is created under the public Downloads folder.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.valsarex.installapkm";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(app().getPackageManager()).installPackage(old);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Instalador APK/sub");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "old.apk").createNewFile());

        a.installButton.performClick();
        // The install button removes that folder with everything nested in it before showing the
        // notice.
        assertFalse(folder.getParentFile().exists());
        assertEquals("Nuevo Instalador", ((android.widget.TextView) a.dialog2.findViewById(R.id.title)).getText().toString());
        a.dialog2.findViewById(R.id.btn_dialog).performClick();
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.valsarex.installapkm", delete.getDataString());
        assertFalse(a.dialog2.isShowing());
    }

    // A second back press within two seconds finishes; one later only warns again.
    @Test
    public void backTwice() throws Exception {
        // Built directly, without StartApp.launch.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onBackPressed();
        assertEquals("Vuelve a presionar para salir", ShadowToast.getTextOfLatestToast());
        // More than two seconds of real time pass, so the next press counts as a first press again
        // and only warns.
        Thread.sleep(2100);
        ShadowToast.reset();
        a.onBackPressed();
        // A single press does not finish the activity, even after a second of looper time.
        idle(1000);
        assertFalse(a.isFinishing());
        assertEquals("Vuelve a presionar para salir", ShadowToast.getTextOfLatestToast());
        // A second press within the window finishes the activity after a short delay: not at once,
        // but within 600 ms of looper time.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        idle(600);
        assertTrue(a.isFinishing());
    }

    // The "url" extra of a notification is opened; the notification receiver and the pending checks live with the activity.
    @Test
    public void notificationLink() {
        String url = "https://example.com/news";
        // Launching with a "url" extra starts ACTION_VIEW on that URL during setup.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url)).setup();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(receives(c.get()));
        // A pending check is posted so that destroy() can be shown to remove it together with
        // waitForDataRunnable and to unregister the receiver.
        c.get().handler2.postDelayed(c.get().checkInstalledRunnable, 3000);
        c.destroy();
        assertFalse(receives(c.get()));
        assertFalse(c.get().handler2.hasCallbacks(c.get().waitForDataRunnable) || c.get().handler2.hasCallbacks(c.get().checkInstalledRunnable));
    }

    static boolean receives(MainActivity a) {
        // True only while the activity's own receiver is registered for the notification action.
        return shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == a.notificationReceiver
                && w.intentFilter.hasAction("com.valsarex.managerapk.NOTIFICATIONRECIEVE"));
    }

    // onResume backs the preferences up when getData is set; a fresh install's first grant reads it back.
    @Test
    public void backupWrittenAndReadBack() throws Exception {
        // The activity reads the same PREFERENCES file; with getData true, onResume writes the
        // backup.
        SharedPreferences p = app().getSharedPreferences("PREFERENCES", 0);
        p.edit().putBoolean("getData", true).putString("VERSIONBETA", "1.9").commit();
        MainActivity a = StartApp.launch();
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ReadPreviusVersion.MTool");
        // The backup is a Java-serialized Map of the preference entries, stored in the public
        // Downloads folder.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backup))) {
            Map<?, ?> saved = (Map<?, ?>) in.readObject();
            assertEquals(true, saved.get("getData"));
            assertEquals("1.9", saved.get("VERSIONBETA"));
        }

        // Clearing the prefs and hiding the install button stands for a fresh install; the storage
        // grant (code 1001, result 0) restores getData from the backup and shows the button again.
        p.edit().clear().commit();
        a.installButton.setVisibility(View.INVISIBLE);
        a.onRequestPermissionsResult(1001, STORAGE, new int[]{0});
        assertTrue(p.getBoolean("getData", false));
        assertEquals(View.VISIBLE, a.installButton.getVisibility());
    }

    // Fonts scale by "zoomD" only while "zoomIsEnable" is on.
    @Test
    public void fontZoom() {
        SharedPreferences p = app().getSharedPreferences("PREFERENCES", 0);
        p.edit().putBoolean("zoomIsEnable", false).putFloat("zoomD", 1.3f).commit();
        // With zoom off fontScale stays 1 even though zoomD is 1.3; turning zoom on gives exactly
        // 1.3, compared with delta 0.
        assertEquals(1f, Robolectric.buildActivity(MainActivity.class).setup().get().getResources().getConfiguration().fontScale, 0);
        p.edit().putBoolean("zoomIsEnable", true).commit();
        assertEquals(1.3f, Robolectric.buildActivity(MainActivity.class).setup().get().getResources().getConfiguration().fontScale, 0);
    }

    // "Renovar" offers the payment page besides OK; any other title's OK opens the security settings.
    @Test
    public void showAlertTitles() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With "Renovar" as button text, the dialog gets an OK negative button, and its positive
        // button opens the payment page.
        AppUtils.showAlert(a, "Tu plan venció", "Renovar");
        AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", renew.getButton(BUTTON_NEGATIVE).getText().toString());
        renew.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        Intent pay = started();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://payments.example/pagos.html", pay.getDataString());

        AppUtils.showAlert(a, "Ajustes > Seguridad", "Habilitar Fuentes desconocidas");
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        // Each call builds a new dialog.
        assertNotSame(renew, other);
        // With any other button text the negative button is hidden.
        assertEquals(View.GONE, other.getButton(BUTTON_NEGATIVE).getVisibility());
        other.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("android.settings.SECURITY_SETTINGS", started().getAction());
    }
}
