/*
 * Robolectric tests cover how a local APK reaches the installer: the file chooser opened by the
 * local button, the reuse or new download of the app's downloaded APK, and ApkResolveTask, which
 * reads APK metadata. Installs complete asynchronously, so success is measured by the number of
 * PackageInstaller sessions, polled with StartApp.runUntil. resolve() calls doInBackground
 * directly on the test thread, so its results come back without the task runner or the main
 * looper.
 */
package com.valsarex.managerapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.core.main.resolver.parse.source.FileType;
import app.core.main.resolver.parse.source.SourceResult;
import app.ui.FileChooser;
import app.ui.TaskRunnable;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalApkTest {
    @BeforeClass
    public static void serve() throws Exception {
        StartApp.serve();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartApp.stop();
    }

    /**
     * Counts sessions created so far; each install attempt adds one.
     */
    static int sessions(MainActivity a) {
        return a.getPackageManager().getPackageInstaller().getAllSessions().size();
    }

    static List<String> names(FileChooser chooser) {
        return chooser.entries.stream().map(File::getName).collect(Collectors.toList());
    }

    /**
     * Runs only the resolver's background step on the calling thread and returns its result.
     */
    static MainActivity.ResolveResult resolve(MainActivity a, File... files) {
        MainActivity.ApkResolveTask task = a.new ApkResolveTask(new MainActivity.ResolveInput(Arrays.asList(files), null));
        return task.doInBackground(task.argument);
    }

    // The local button lists "..", directories, then .apk files by name; a picked .apk reaches the installer.
    @Test
    public void apkPickedInChooserIsInstalled() throws Exception {
        MainActivity a = StartApp.launch();
        // The tool folder gets directories A and b, two empty APKs Z.apk and m.apk, a .txt file
        // the chooser must hide, and a real APK pick.apk inside b.
        File tool = new File(a.toolFolder), dir = new File(tool, "b");
        assertTrue(dir.mkdirs() && new File(tool, "A").mkdir());
        new File(tool, "Z.apk").createNewFile();
        new File(tool, "m.apk").createNewFile();
        new File(tool, "note.txt").createNewFile();
        StandInServer.writeApk(new File(dir, "pick.apk"), "2.0");

        a.urlLocal(a.localButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        FileChooser chooser = (FileChooser) list.getOnItemClickListener();
        // Entries are ordered case-insensitively, "A" before "b" and "m.apk" before "Z.apk", and
        // note.txt is left out.
        assertEquals(Arrays.asList("..", "A", "b", "m.apk", "Z.apk"), names(chooser));
        // Position 2 is directory b, whose listing is ".." and pick.apk; position 0 then returns
        // to the tool folder.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("..", "pick.apk"), names(chooser));
        list.performItemClick(null, 0, 0);
        assertEquals(tool, chooser.currentDir);
        // Back in the tool folder, b is entered again and pick.apk at position 1 is chosen, which
        // closes the dialog.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);

        assertFalse(dialog.isShowing());
        // The install runs asynchronously, so the test waits for the first session; apkUri then
        // ends with the picked file's name.
        StartApp.runUntil(() -> sessions(a) == 1);
        assertEquals("pick.apk", App.getInstance().apkUri.getLastPathSegment());
    }

    // An APK already downloaded at the pref's version is installed as is; another version or a broken file is downloaded again.
    @Test
    public void downloadedApkIsReusedOnlyAtSameVersion() throws Exception {
        MainActivity a = StartApp.launch();
        // The APK sits in the tool folder under the name the download uses, and lastModified 1000
        // marks it as untouched, since a new download rewrites the file and changes that time.
        File apk = new File(a.toolFolder, "MoviePlus.armeabi-v7a.apk");
        apk.getParentFile().mkdirs();
        StandInServer.writeApk(apk, "2.0").setLastModified(1000);
        // The pref states that version 2.0 was downloaded.
        a.prefs.putString("apkVersionDownloaded", "2.0");
        // Three rounds: the file at 2.0 is reused, the file at 1.0 is downloaded again, and the
        // file overwritten with non-APK bytes is downloaded again.
        String[] versions = {"2.0", "1.0", null};
        for (int i = 0; i < versions.length; i++) {
            if (versions[i] == null) Files.write(apk.toPath(), "broken".getBytes());
            else if (i > 0) StandInServer.writeApk(apk, versions[i]).setLastModified(1000);
            // The install button, then the first item of the list it shows, starts the
            // download-or-reuse path.
            a.apkMVP(a.installButton);
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            // n copies i because the lambda needs an effectively final value; each round adds one
            // session.
            int n = i + 1;
            StartApp.runUntil(() -> sessions(a) == n);
            // Only round 0 keeps the original file; in later rounds the server's 2.0 APK replaces
            // it, and the pref stays 2.0 throughout.
            assertEquals(i == 0, apk.lastModified() == 1000);
            assertEquals("2.0", a.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
            assertEquals("2.0", a.prefs.sharedPreferences.getString("apkVersionDownloaded", null));
        }
    }

    // The resolver: meta of a good APK, other extensions, unreadable APKs, several results, errors.
    @Test
    public void resolverRules() throws Exception {
        MainActivity a = StartApp.launch();
        // good is a valid APK at version 2.0, txt has an extension the resolver does not handle,
        // and bad has the .apk extension but holds no APK.
        File good = StandInServer.writeApk(new File(a.getCacheDir(), "good.apk"), "2.0");
        File txt = new File(a.getCacheDir(), "x.txt"), bad = new File(a.getCacheDir(), "bad.apk");
        Files.write(txt.toPath(), "x".getBytes());
        Files.write(bad.toPath(), "x".getBytes());

        MainActivity.ResolveResult r = resolve(a, good);
        SourceResult ok = r.results.get(0);
        assertTrue(ok.success);
        assertEquals("Managed App", ok.group.meta.label);
        assertEquals(Long.valueOf(20), ok.group.meta.versionCode);
        // requiredPackages collects the package names of the successful results.
        assertEquals(Collections.singleton("com.dvex.movp"), r.requiredPackages);

        r = resolve(a, txt);
        SourceResult unknown = r.results.get(0);
        assertEquals(FileType.UNKNOWN, unknown.type);
        assertFalse(unknown.success);
        // An unknown extension is a non-critical error, and its message names the extension.
        assertTrue(unknown.error.nonCritical);
        assertEquals(a.getString(R.string.installerx_default_mess_resolver_error_unknown_extension, "txt"), unknown.error.message);
        // With no successful result, requiredPackages stays null rather than empty.
        assertNull(r.requiredPackages);

        SourceResult broken = resolve(a, bad).results.get(0);
        assertEquals(FileType.APK_FILES, broken.type);
        // A broken .apk is still typed APK_FILES but fails with a critical error.
        assertFalse(broken.success || broken.error.nonCritical);

        // Run through TaskRunnable with an empty input list, the task resets pendingResults to
        // null once the main looper has run its delivery.
        a.pendingResults = new ArrayList<>();
        new TaskRunnable(a.new ApkResolveTask(new MainActivity.ResolveInput(new ArrayList<>(), null))).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.pendingResults);

        // The activity is set up as if reusing an existing file in the tool folder; after the run,
        // both results are kept in pendingResults, usingExistingFile is reset, the file exists
        // under apkFileName, and one session starts even though the txt result failed.
        a.apkFileName = "MoviePlus.all.apk";
        a.downloadFolder = a.toolFolder;
        a.apkUrl = a.app.allApkUrl;
        a.usingExistingFile = true;
        new TaskRunnable(a.new ApkResolveTask(new MainActivity.ResolveInput(Arrays.asList(txt, good), null))).run();
        StartApp.runUntil(() -> sessions(a) == 1);
        assertEquals(2, a.pendingResults.size());
        assertFalse(a.usingExistingFile);
        assertTrue(new File(a.toolFolder, "MoviePlus.all.apk").exists());
    }
}
