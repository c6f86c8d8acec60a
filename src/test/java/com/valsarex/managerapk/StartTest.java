/*
 * Robolectric tests check the start screen and some small helpers. Before the class runs,
 * version.json is moved from the served folder into a base subfolder, so the version check must
 * move past the URLs that fail until it reaches the one that answers. The tests cover the install
 * button label against the installed version, which check URL is kept and the versions read
 * through it, and the rules of ApkInfo.parse, AppUtils.decryptUrl, FileUtil and
 * FileNameComparator.
 */
package com.valsarex.managerapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.apkinfo.ApkInfo;
import app.ui.AppUtils;
import app.ui.FileNameComparator;
import app.ui.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void serve() throws Exception {
        StartApp.serve();
        // Only the last of the check URLs answers.
        File base = new File(StartApp.folder, "base");
        base.mkdirs();
        // renameTo returns false if the file is missing or already moved, and the assert then
        // stops the class setup.
        assertTrue(new File(StartApp.folder, "version.json").renameTo(new File(base, "version.json")));
    }

    @AfterClass
    public static void stop() throws Exception {
        StartApp.stop();
    }

    @Test
    public void startShowsInstallButtonLabelledFromInstalledVersion() throws Exception {
        MainActivity activity = StartApp.launch();
        assertFalse(activity.dialog.isShowing());
        assertEquals(View.VISIBLE, activity.installButton.getVisibility());
        assertEquals(View.VISIBLE, activity.betaButton.getVisibility());
        // Nothing is installed yet, so the button shows the install label.
        assertEquals("INSTALAR MOVIE! PLUS", activity.installButton.getText().toString().trim());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dvex.movp";
        installed.versionName = "1.0";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // showInstallButton rereads the installed version: 1.0, below the target 2.0, gives the
        // update label; 2.0 gives the open label.
        activity.showInstallButton();
        assertEquals("ACTUALIZAR MOVIE! PLUS", activity.installButton.getText().toString().trim());
        installed.versionName = "2.0";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.showInstallButton();
        assertEquals("ABRIR MOVIE! PLUS", activity.installButton.getText().toString().trim());
    }

    @Test
    public void versionCheckMovesOnToTheNextUrlsWhenOneFails() throws Exception {
        StartApp.launch();
        App app = App.getInstance();
        // checkMain ends equal to checkMainBase, the URL that still finds version.json; the target
        // 2.0 and beta 2.1 are read through it.
        assertEquals(app.checkMainBase, app.checkMain);
        assertEquals("2.0", app.getTargetVersion());
        assertEquals("2.1", app.preferences.sharedPreferences.getString("VERSIONBETA", ""));
        assertTrue(app.allApkUrl.endsWith("/all.apk"));
    }

    @Test
    public void helpersRules() {
        ApkInfo info = ApkInfo.parse("{\"package\":\"a.b\",\"version_code\":7,\"label\":\"Señal\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("a.b", info.packageName);
        assertEquals(Long.valueOf(7), info.versionCode);
        assertEquals("Señal", info.label);
        // A JSON without version_name leaves versionName null.
        assertNull(info.versionName);
        assertThrows(NullPointerException.class, () -> ApkInfo.parse(null));

        // Strings that are not encrypted come back unchanged, and null stays null.
        assertEquals("https://localhost/v.json", AppUtils.decryptUrl("https://localhost/v.json"));
        assertEquals("not-encrypted", AppUtils.decryptUrl("not-encrypted"));
        assertNull(AppUtils.decryptUrl(null));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0 B", FileUtil.formatSize(context, 0));
        // 1536 / 1024 gives 1.5 KB, while 1L << 50 is printed as plain bytes without scaling.
        assertEquals("1.5 KB", FileUtil.formatSize(context, 1536));
        assertEquals((1L << 50) + " B", FileUtil.formatSize(context, 1L << 50));
        assertEquals("0FA3", FileUtil.toHex(new byte[]{0x0F, (byte) 0xA3}));
        // The extension is the text after the last dot, empty for a trailing dot, and null when
        // there is no dot.
        assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
        assertEquals("", FileUtil.getExtension("a."));
        assertNull(FileUtil.getExtension("apk"));
        // createCacheFile only names a file under cacheDir/apks with the given extension; the file
        // is not created.
        File cache = FileUtil.createCacheFile(context, "apks", "apk");
        assertEquals(new File(context.getCacheDir(), "apks"), cache.getParentFile());
        assertTrue(cache.getName().endsWith(".apk"));
        assertFalse(cache.exists());

        FileNameComparator names = new FileNameComparator(null);
        // Only the file name is compared, ignoring parent folders and case: apple sorts before
        // Banana although /x sorts after /a.
        assertTrue(names.compare(new File("/x/apple.apk"), new File("/a/Banana.apk")) < 0);
        assertEquals(0, names.compare(new File("ABC"), new File("abc")));
    }
}
