package com.valsarex.managerapk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The start (README): under Robolectric, the stand-in server serves a release (version 2.0, beta
 * 2.1), the user's grants are given (storage, installs from this source), MainActivity is launched
 * through App, the main looper runs until the version data arrived, and what the screen shows is
 * printed. Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Set by serve(). StartTest moves version.json within this folder.
     */
    public static File folder;
    public static StandInServer server;

    /** The base URL of the settings' version check (res/values/strings.xml, check_main). */
    public static String baseUrl() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher check = Pattern.compile("name=\"check_main\"[^>]*>(https://[^/]+/)").matcher(strings);
        if (!check.find()) throw new IllegalStateException("no check_main setting");
        return check.group(1);
    }

    @BeforeClass
    public static void serve() throws Exception {
        folder = Files.createTempDirectory("stand-in").toFile();
        // The release is written before the server starts, so the first request already finds it.
        StandInServer.writeRelease(folder, baseUrl(), "2.0", "2.1");
        // The server listens on check_main's own port, so the app's URLs reach it without change.
        server = new StandInServer(folder, java.net.URI.create(baseUrl()).getPort());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        print(launch());
    }

    /** Grants what a user grants, launches MainActivity and runs until the version data arrived. */
    public static MainActivity launch() throws Exception {
        // Robolectric gives each test its own external storage, FileProvider keeps the first one's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached through reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, the public folders (Downloads) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        App app = (App) RuntimeEnvironment.getApplication();
        // The grants are given ahead of time, so no runtime permission request stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed. The data can arrive while the loading dialog is still shown.
        runUntil(() -> app.dataReady && !activity.dialog.isShowing());
        return activity;
    }

    /** Runs the main looper, its clock advancing, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        // The limit is wall-clock time, 60 s, not looper time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling advances the paused main looper's clock by 100 ms, so delayed posts run. The
            // sleep lets the network threads make progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of leaving the loop.
                throw new AssertionError(e);
            }
        }
    }

    /** Prints the texts of the visible views, of each dialog shown and of the latest toast. */
    public static void print(MainActivity activity) {
        System.out.println("== screen");
        printTexts(activity.getWindow().getDecorView());
        // The shown dialogs include dismissed ones, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast\n" + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void printTexts(View view) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) return;
        // Empty TextViews print nothing, and buttons are printed in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().trim();
            System.out.println(view instanceof Button ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
