/*
 * Runs a single-screen installer for one target app. The user picks a source: a build for the
 * device's architecture, a beta build, a typed URL or a local APK file. Downloads go to a folder
 * under public Downloads through Downloader, with five attempts in all, while a wake lock and a
 * Wi-Fi lock are held. A cached file is reused when the stored downloaded version matches. From
 * Lollipop on, the session-based InstallManager installs the file and reports back through
 * onInstallerStateChanged; otherwise the system install intent is used and confirmed by polling
 * the package manager. Work that needs a visible screen waits on app.resumed and app.pendingOpen
 * until onResume.
 */
package com.valsarex.managerapk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.navigation.NavigationView;
import com.obsez.android.lib.filechooser.internals.ExtFileFilter;
import com.obsez.android.lib.filechooser.tool.DirAdapter;

import app.main.BaseActivity;
import app.main.ActivityFinisher;
import app.main.PackageLauncher;
import app.main.StoragePermissionClickListener;
import app.main.UnknownSourcesClickListener;
import app.main.DismissAndRetryClickListener;
import app.core.main.OldInstallerClickListener;
import app.main.UrlDownloadClickListener;
import app.main.DismissClickListener;
import app.main.ChoiceClickListener;
import app.main.CancelClickListener;
import app.main.DeleteAppClickListener;
import app.main.ApkFileSelectedListener;
import app.main.ListApkSource;
import app.main.Downloader;
import app.download.dialog.InstallerFragment;
import app.download.dialog.AppInstalledDialog;
import app.main.ApkSource;
import app.main.model.AppInfo;
import app.core.main.installer.base.InstallerListener;
import app.core.main.installer.base.Installer;
import app.core.main.installer.base.model.InstallRequest;
import app.core.main.installer.base.model.InstallEvent;
import app.core.main.installer.manager.InstallManager;
import app.core.main.resolver.parse.source.SourceResult;
import app.core.main.resolver.parse.source.SourceResolver;
import app.core.main.resolver.parse.source.FileType;
import app.core.main.resolver.parse.source.ResolveFailure;
import app.core.main.resolver.parse.source.android.AndroidSourceResolver;
import app.core.main.resolver.parse.source.android.ResolveRequest;
import app.core.main.resolver.parse.outcome.parser.SplitMetaParser;
import app.core.main.resolver.parse.reader.PackageInfoReader;
import app.core.main.resolver.handlers.ApkMetaHandler;
import app.core.main.resolver.handlers.SplitMetaHandler;
import app.core.main.resolver.handlers.ManifestHandler;
import app.core.main.resolver.parse.outcome.ResolveOutcome;
import app.core.main.resolver.parse.outcome.ResolveError;
import app.core.main.resolver.meta.SplitGroup;
import app.core.main.resolver.meta.SplitEntry;
import app.core.main.resolver.meta.SplitItem;
import app.selection.KeySelection;
import app.selection.KeySet;
import app.ui.AppUtils;
import app.ui.FileChooser;
import app.ui.ConfirmClickListener;
import app.ui.TaskRunnable;
import app.ui.BackgroundTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, InstallerListener {
    /**
     * Both locks are created in onCreate but only acquired by acquireLocks before a download. They
     * are released on download success, when retries run out, and in onDestroy.
     */
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    /**
     * Main-thread handler for the polling and retry runnables; onDestroy removes exactly these
     * four runnables from it.
     */
    public Handler handler2;
    public SpinKitView progressSpinner;
    public TextView infoText;
    /**
     * installedVersion holds "0" when the target package is missing or unreadable. apkFileName,
     * downloadFolder and apkUrl remember the last download so retries and deleteAndRedownloadApk
     * can repeat it. errorMessage keeps the last Downloader failure text.
     */
    public String toolFolder, downloadFolder, downloadedFilePath, apkFileName, apkUrl, installedVersion = "0", errorMessage;
    public Button installButton, betaButton, urlButton, localButton;
    /**
     * betaMode switches URLs and version checks to the beta build and the "VERSIONBETA"
     * preference. installButtonShown lets showButtons restore the install button only after
     * showInstallButton first made it visible.
     */
    public boolean betaMode, usingExistingFile, installButtonShown;
    /**
     * permissionDialogShown keeps checkStoragePermission from stacking explanation dialogs, and
     * the button handlers clear it so a later tap can show it again. pendingPermissionAction makes
     * onRequestPermissionsResult reopen the install flow once storage access is granted.
     */
    public boolean permissionDialogShown = false, pendingPermissionAction = false;
    public Dialog dialog2;
    public String logTag = "ApkInstaller";
    public final KeySelection<String> selection = new KeySelection<>(new KeySet<>());
    /**
     * Time of the previous back press, compared against a two-second window in onBackPressed.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Log.i("BaseActivity", "MainActivity onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Registering as a listener routes installer session events to
            // onInstallerStateChanged; onDestroy removes it again so events stop reaching a
            // destroyed activity. Below Lollipop, installManager and sourceResolver stay null.
            installManager = InstallManager.getInstance(MainActivity.this);
            installManager.listeners.add(MainActivity.this);
            sourceResolver = new AndroidSourceResolver(this);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Download target for the architecture builds and starting directory of the local file
        // chooser; downloadApk looks for cached files under the same path.
        toolFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/M Plus Tool/";

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        handler2 = new Handler();
        progressSpinner = findViewById(R.id.spin_kit);

        installButton = findViewById(R.id.installAPKCustom);
        infoText = findViewById(R.id.info);

        betaButton = findViewById(R.id.apkBETA);
        localButton = findViewById(R.id.apkLocal);
        urlButton = findViewById(R.id.apkUrl);


        // Reuses BaseActivity's loading dialog if it exists, otherwise builds one by hand: a
        // spinner plus a bold loading label in a non-cancelable dialog. It stays up until
        // waitForDataRunnable sees app.dataReady and calls dismissDialog.
        if (!isDestroyed() && !isFinishing()) {
            Log.i("BaseActivity", "showProgressDialog");
            if (dialog != null) {
                if (dialog.isShowing()) {
                    Log.i("BaseActivity", "YA ESTA MOSTRADO");
                } else {
                    // The dialog exists but is hidden, so its label is reset to loading before it
                    // is shown again.
                    titleView.setText(R.string.loading);
                    dialog.show();
                }
            } else {
                Log.i("BaseActivity", "showProgressDialog NULL");

                LinearLayout l1 = new LinearLayout(MainActivity.this);
                l1.setOrientation(LinearLayout.HORIZONTAL);
                l1.setPadding(1, 1, 1, 1);
                l1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                l1.setLayoutParams(params);

                ProgressBar progressBar = new ProgressBar(MainActivity.this);

                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(MainActivity.this, android.R.color.holo_red_dark), PorterDuff.Mode.MULTIPLY);

                progressBar.setIndeterminateDrawable(new e.d.a.a.a.e.o());
                progressBar.setIndeterminate(true);
                progressBar.setPadding(0, 20, 20, 20);
                progressBar.setLayoutParams(params);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.topMargin = 16;

                titleView = new TextView(MainActivity.this);
                titleView.setText(R.string.loading);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    titleView.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.white));
                }
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextSize(18);
                titleView.setPadding(0, 0, 20, 30);
                titleView.setLayoutParams(params2);

                l1.addView(progressBar);
                l1.addView(titleView);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.PlayerD);
                builder.setCancelable(false);
                builder.setView(l1);

                // Window attributes can only be read once the dialog is shown, and they are
                // changed afterwards so the window shrinks to its content. Both steps are wrapped
                // so a failure to show or resize does not abort onCreate.
                try {
                    dialog = builder.create();
                    dialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Starts polling for app.dataReady one second after creation; the runnable re-posts itself
        // every 500 ms until the data arrives.
        handler2.postDelayed(waitForDataRunnable, 1000);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Locks are only created here, not acquired; both use the same tag string.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "App:DownloadServiceWifiLock");
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "App:DownloadServiceWifiLock");
        }

        // Only a launch intent's extras act: the first "url" key is opened by handleBundleExtras,
        // while the action is just logged.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                Log.i("BaseActivity", "onCreate intent.getAction()!=null: " + action);
            }
            if (intent.getExtras() != null) {
                Log.i("BaseActivity", "onCreate intent.getExtras()");
                handleBundleExtras(MainActivity.this, intent.getExtras());
            } else {
                Log.i("BaseActivity", "onCreate intent.getExtras() == null");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener de instalaciones apk.
        InstallManager mgr = installManager;
        if (mgr != null) {
            mgr.listeners.remove(this);
        }

        // Each of these runnables re-posts itself or was posted with a delay. Removing them keeps
        // polling, retries and install checks from running against a destroyed activity.
        if (handler2 != null) {
            handler2.removeCallbacks(waitForDataRunnable);
            handler2.removeCallbacks(retryRunnable);
            handler2.removeCallbacks(installRunnable);
            handler2.removeCallbacks(checkInstalledRunnable);
        }

        // Each release is guarded by isHeld and wrapped in try, so destroying the activity does
        // not throw when a lock was already released.
        if (wifiLock != null)
            if (wifiLock.isHeld()) {
                try {
                    wifiLock.release();
                } catch (Exception e) {
                }
            }
        if (wakeLock != null)
            if (wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                }
            }
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms exit. A press at t=0 shows the hint and stores 0; a press at
        // t=1500 passes 0+2000 > 1500 and finishes the activity through ActivityFinisher after 500
        // ms. The time is stored on every press, so a slow press starts a new window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            new Handler().postDelayed(new ActivityFinisher(MainActivity.this), 500);
        } else {
            Toast.makeText(this, "Vuelve a presionar para salir", Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    public void apkMVP(View view) {
        // retryInstall is re-armed on every button tap so onInstallerStateChanged may fall back to
        // the system installer once per attempt.
        retryInstall = true;
        betaMode = false;

        if (checkStoragePermission()) {
            checkSameVersion();
            Log.i("BaseActivity", "Version String App Install: " + installedVersion);
            Log.i("BaseActivity", "Version String App Updated: " + app.getTargetVersion());

            // The condition reduces to "not installed, or installed at a version other than the
            // target". With installedVersion "0", or "1.2" against a target of "1.3", the
            // install-type dialog opens; an exact match launches the installed app through
            // PackageLauncher after one second.
            if (!installedVersion.equals("0") && !installedVersion.equals(app.getTargetVersion()) || installedVersion.equals("0")) {
                showInstallTypeDialog();
            } else {
                new Handler().postDelayed(new PackageLauncher(MainActivity.this), 1000);
            }
        } else {
            // Without storage permission the explanation dialog has been shown. The flag lets
            // onRequestPermissionsResult continue this action after a grant, and clearing
            // permissionDialogShown lets a later tap show the explanation again.
            pendingPermissionAction = true;
            permissionDialogShown = false;
        }
    }

    public void apkBETA(View view) {
        retryInstall = true;
        // Same flow as apkMVP but with betaMode set, so the beta notice dialog comes first and the
        // later download and version checks use the beta build.
        betaMode = true;

        if (checkStoragePermission()) {
            showBetaDialog();
        } else {
            pendingPermissionAction = true;
            permissionDialogShown = false;
        }
    }

    public void urlLocal(View view) {
        betaMode = false;
        retryInstall = true;
        if (checkStoragePermission()) {

            // Installing from this app must also be allowed before the chooser opens;
            // checkInstallPermission shows its own prompt when it returns false.
            if (!checkInstallPermission()) {
                return;
            }

            FileChooser filePicker = new FileChooser();
            filePicker.context = this;
            String[] extensions = new String[]{"apk"};
            filePicker.dirsOnly = false;
            filePicker.fileFilter = new ExtFileFilter(
                    false,
                    false,
                    extensions);

            // The starting directory falls back step by step: toolFolder, then its parent if it is
            // not an existing directory (for example before any download created it), then the
            // external storage root.
            if (toolFolder != null) {
                filePicker.currentDir = new File(toolFolder);
            } else {
                filePicker.currentDir = Environment.getExternalStorageDirectory();
            }
            if (!filePicker.currentDir.isDirectory())
                filePicker.currentDir = filePicker.currentDir.getParentFile();

            if (filePicker.currentDir == null)
                filePicker.currentDir = Environment.getExternalStorageDirectory();

            filePicker.selectionListener = new ApkFileSelectedListener(this);

            if (filePicker.titleRes == 0 || filePicker.messageRes == 0 || filePicker.buttonRes == 0) {
                throw new RuntimeException("withResources() should be called at first.");
            }
            DirAdapter adapter = filePicker.refresh();
            AlertDialog.Builder builder = new AlertDialog.Builder(filePicker.context);
            builder.setTitle("Selecciona el Archivo APK");
            builder.setAdapter(adapter, filePicker);
            if (filePicker.iconRes != -1) {
                builder.setIcon(filePicker.iconRes);
            }
            if (-1 != filePicker.layoutRes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setView(filePicker.layoutRes);
            }
            // dirsOnly is false here, so no confirm button is added; a tap on a list entry is
            // handled by filePicker, which is set as the list's item click listener below.
            if (filePicker.dirsOnly) {
                builder.setPositiveButton("Seleccionar", new ConfirmClickListener(filePicker));
            }
            if (filePicker.cancelListener == null) {
                filePicker.cancelListener = new app.ui.CancelClickListener(filePicker);
            }
            builder.setNegativeButton("Cancelar", filePicker.cancelListener);
            filePicker.dialog = builder.create();
            filePicker.listView = filePicker.dialog.getListView();
            filePicker.listView.setOnItemClickListener(filePicker);

            if (filePicker.dialog == null || filePicker.listView == null) {
                throw new RuntimeException("call build() before show().");
            }
            filePicker.dialog.show();
        } else {
            permissionDialogShown = false;
        }
    }

    /**
     * Logs every extra and opens the value of the first "url" key with AppUtils.openUrl, stopping
     * the loop there; a null bundle is only logged. String.valueOf turns a non-string value into
     * its text form.
     */
    public static void handleBundleExtras(Context context, Bundle b) {
        if (b != null) {
            for (String key : b.keySet()) {
                Object value = b.get(key);
                Log.d("NotificationMain", "Notification Recibida Intro " + "Key: " + key + " Value: " + value);
                if (key.equals("url")) {
                    AppUtils.openUrl(context, String.valueOf(value));
                    break;
                }
            }
        } else
            Log.d("NotificationMain", "Notification Recibida NULL");
    }

    /**
     * Callback given to Downloader: onSuccess receives the written file path, whose ".tmp" suffix
     * downloadApk strips, and onFailure receives an error text.
     */
    public interface ActivityCallback extends Downloader.DownloadCallback {
        void onSuccess(String downloadedFilePath);

        void onFailure(String errorMessage);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // No menu item carries an action; any selection just closes the drawer.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Keeps the CPU and Wi-Fi awake during a download. The isHeld checks stop a second acquire,
     * which these reference-counted locks would otherwise need a matching second release for.
     */
    public void acquireLocks() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Counterpart of acquireLocks, called on download success and by retryRunnable when it gives
     * up.
     */
    public void releaseLocks() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void hideButtons() {
        Log.i("BaseActivity", "hideButtons");
        // Swaps the action buttons for the progress spinner while a resolve or install runs.
        // showInstallButton checks the spinner's visibility so it does not reshow the install
        // button mid-install.
        infoText.setVisibility(View.INVISIBLE);

        installButton.setVisibility(View.INVISIBLE);
        betaButton.setVisibility(View.GONE);
        urlButton.setVisibility(View.INVISIBLE);
        localButton.setVisibility(View.INVISIBLE);
        progressSpinner.setVisibility(View.VISIBLE);
    }

    public void showButtons() {
        Log.i("BaseActivity", "visibleButtons");
        // Restores the idle screen and also leaves beta mode, so the next action uses the regular
        // build unless apkBETA is tapped again.
        betaMode = false;
        infoText.setVisibility(View.VISIBLE);
        if (prefs.sharedPreferences.getBoolean("APKBETA", false)) {
            betaButton.setVisibility(View.VISIBLE);
        }
        if (installButtonShown) {
            installButton.setVisibility(View.VISIBLE);
        }
        urlButton.setVisibility(View.VISIBLE);
        localButton.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Posted by the downloader's onFailure one second after each failure. Failures 1 to 4 leave
     * retryCount at 1 to 4, below maxRetries, so the same file, folder and URL are downloaded
     * again. The fifth failure makes it 5, so the buttons return, the count resets and the locks
     * are released: five attempts in all.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            int maxRetries = 5;
            if (retryCount < maxRetries) {
                downloadApk(apkFileName, downloadFolder, apkUrl);
                Toast.makeText(MainActivity.this, "¡Reintentando!..." + retryCount, Toast.LENGTH_SHORT).show();
            } else {
                showButtons();
                retryCount = 0;
                releaseLocks();
                Toast.makeText(MainActivity.this, "¡Error al descargar el APK!", Toast.LENGTH_SHORT).show();
                try {
                    File f = new File(errorMessage);
                    FileUtils.forceDelete(f);
                    Log.i("BaseActivity", "Eliminando archivo: " + errorMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Failed attempts of the current download; reset on success and when retryRunnable gives up.
     */
    public int retryCount = 0;

    public void downloadApk(String apkFileName, String downloadFolder, String apkUrl) {

        // Name and folder are stored first so retryRunnable and deleteAndRedownloadApk can repeat
        // this call with the same arguments.
        this.apkFileName = apkFileName;
        this.downloadFolder = downloadFolder;

        // Below Lollipop, URLs containing "movie" point to a separate legacy build:
        // "files/movie.apk" becomes "files/movie.android.4x.apk". String.replace changes every
        // ".apk" in the URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (apkUrl.toLowerCase().contains("movie")) {
                apkUrl = apkUrl.replace(".apk", ".android.4x.apk");
            }
        }

        this.apkUrl = apkUrl;
        // A cached file is reused only when the stored "apkVersionDownloaded" matches the version
        // this mode needs: the target version normally, "VERSIONBETA" in beta mode. A match with
        // the file missing falls through to a fresh download, while a mismatch first deletes any
        // stale file.
        if (!betaMode && prefs.sharedPreferences.getString("apkVersionDownloaded", "null").equals(app.getTargetVersion())
                || betaMode && prefs.sharedPreferences.getString("apkVersionDownloaded", "null").equals(prefs.sharedPreferences.getString("VERSIONBETA", ""))) {

            // The cache check uses the fixed tool folder under Downloads, not downloadFolder; the
            // two coincide when installForArchitecture passes toolFolder.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/M Plus Tool/" + apkFileName);
            if (f.exists()) {
                app.apkUri = Uri.parse(f.getPath());
                downloadedFilePath = f.getPath();
                usingExistingFile = true;

                Log.i("BaseActivity", "Check Open exist Apk!");
                // The cached file is the only input; no content URIs are passed.
                List<File> files = Collections.singletonList(f);
                List<Uri> uris = null;

                hideButtons();

                // The previous resolve task is flagged as cancelled and its pending results
                // dropped before a new one starts, so currentTask tracks a single resolve.
                if (currentTask != null) {
                    currentTask.cancelled.set(true);
                }

                pendingResults = null;

                ApkResolveTask task = new ApkResolveTask(new ResolveInput(files, uris));

                // The running flag is set before the task goes to BackgroundTask's executor, so a
                // task object is not submitted twice.
                if (task.running.get()) {
                    throw new IllegalStateException("Unable to execute a task that is already ongoing");
                }
                task.running.set(true);
                BackgroundTask.executor.submit(new TaskRunnable(task));

                currentTask = task;
                return;
            }

        } else {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/M Plus Tool/" + apkFileName);
            if (f.exists()) {
                if (f.delete()) {
                    Log.i("BaseActivity", "delete exist Apk! != version");
                }
            }
        }

        // The Downloader writes to apkFileName plus ".tmp"; the callbacks below carry the chain on
        // to installation or to a retry.
        Downloader downloader = new Downloader();
        ActivityCallback downloaderCallback = new ActivityCallback() {

            @Override
            public void onSuccess(String downloadedFilePath) {

                retryCount = 0;
                releaseLocks();

                // The stored path drops the temporary suffix, e.g. "dir/a.apk.tmp" becomes
                // "dir/a.apk", which is the name the cache check in downloadApk looks for.
                MainActivity.this.downloadedFilePath = downloadedFilePath.replace(".apk.tmp", ".apk");

                Log.i("BaseActivity", "downloader onSuccess: " + downloadedFilePath.replace(".apk.tmp", ".apk"));
                // Recording the downloaded version lets the next downloadApk call reuse this file
                // instead of downloading again.
                if (!betaMode) {
                    prefs.putString("apkVersionDownloaded", app.getTargetVersion());
                } else {
                    prefs.putString("apkVersionDownloaded", prefs.sharedPreferences.getString("VERSIONBETA", ""));
                }
                // installRunnable opens downloadedFilePath 100 ms later on handler2.
                handler2.postDelayed(installRunnable, 100);
            }

            @Override
            public void onFailure(String errrorMess) {

                Log.i("BaseActivity", "downloader onFailure: " + errrorMess);
                errorMessage = errrorMess;
                // Each failure bumps retryCount and, while it is below 6, schedules retryRunnable
                // one second later; retryRunnable itself stops once the count reaches 5.
                retryCount++;
                if (retryCount < 6) {
                    Log.i("BaseActivity", "Reintentando...: " + retryCount);
                    handler2.postDelayed(retryRunnable, 1000);
                } else {
                    Toast.makeText(MainActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Fields are set directly before starting. DownloadTask is an inner class, so it is
        // created through this downloader instance.
        downloader.context = MainActivity.this;

        downloader.fileName = apkFileName + ".tmp";

        downloader.downloadDir = downloadFolder;
        downloader.url = this.apkUrl;
        downloader.callback = downloaderCallback;

        downloader.new DownloadTask().execute(new String[0]);
    }

    /**
     * Returns whether write access to external storage is granted. When granted it also runs
     * startup housekeeping; when not, it shows an explanation dialog whose OK button goes to
     * StoragePermissionClickListener.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The marker file is looked for only once, guarded by "readFileVersionPrevius", which
            // defaults to true. onResume writes that file as a serialized copy of the PREFERENCES
            // map, so finding it sets getData and shows the install button right away.
            if (prefs.sharedPreferences.getBoolean("readFileVersionPrevius", true)) {
                prefs.putBoolean("readFileVersionPrevius", false);

                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ReadPreviusVersion.MTool");

                if (f.exists()) {
                    Log.i("BaseActivity", "f.exists()");
                    app.setGetData(true);
                    showInstallButton();
                }
            }

            deleteOldInstallerFolder();

            showObsoleteInstallerDialog();

            return true;
        } else {
            // permissionDialogShown stops repeated calls, such as one from onResume and one from a
            // button, from stacking dialogs. The dialog is only shown while the activity is alive.
            if (!permissionDialogShown) {
                permissionDialogShown = true;
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.PlayerD));
                } else {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme));
                }
                builder.setTitle("Permiso");
                builder.setMessage("Necesitamos permisos para Almacenamiento/Escritura debido a que se tienen que cargar y escribir datos para instalacion de APKS.\n\n" +
                        "Solo accedemos y/o modifica archivos de la misma, por consiguiente no obtenemos/leemos ninguna información de aplicaciones terceras instaladas NI MUCHO MENOS accedemos a información personal.\n");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new StoragePermissionClickListener(MainActivity.this));
                if (!isDestroyed() && !isFinishing()) {
                    builder.show();
                }
            }
            return false;
        }
    }

    /**
     * Reports whether this app may install packages. From API 26 it asks the package manager and,
     * when not allowed, opens a full-screen prompt handled by UnknownSourcesClickListener. While
     * any dialog held in dialog2 is showing, it returns true without a new prompt; dialog2 is
     * shared with the error, beta and obsolete-installer dialogs.
     */
    public boolean checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26
            if (!getPackageManager().canRequestPackageInstalls()) {
                if (dialog2 != null && dialog2.isShowing()) {
                    return true;
                }
                dialog2 = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setCancelable(false);
                dialog2.setContentView(R.layout.alertdialog);
                Button dialogButton = dialog2.findViewById(R.id.btn_dialog);
                dialogButton.setOnClickListener(new UnknownSourcesClickListener(MainActivity.this));
                if (!isDestroyed() && !isFinishing()) {
                    try {
                        dialog2.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        // Below API 26 the global unknown-sources setting decides, with 1 meaning allowed. If the
        // setting cannot be read, the exception is printed and the method returns true.
        try {
            final boolean canInstallUnknown = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;

            if (!canInstallUnknown) {
                Log.i("BaseActivity", "permiso deshabilitado!");
                AppUtils.showAlert(MainActivity.this, "Por mucho que Google se empeñe en recomendar no instalar aplicaciones desde fuentes externas a Google Play, en ocasiones es básicamente imposible no recurrir a tiendas alternativas a Play Store para descargar aplicaciones que no están disponibles en nuestro país, o para disfrutar de las novedades de esa actualización que, después de mucho tiempo, sigue sin estar disponible a través de la tienda oficial.\n\n" +
                        "Entonces para estos casos recurrimos a activar la instalacion de apps fuera de una tienda oficial. Para ello vamos a:\n\n" +
                        "Ajustes > Seguridad > Orígenes desconocidos", "Habilitar Fuentes desconocidas");
                return false;
            } else {
                Log.i("BaseActivity", "Permiso ok!");
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void apkURL(View view) {
        betaMode = false;
        retryInstall = true;
        if (checkStoragePermission()) {
            // UrlDownloadClickListener receives the EditText itself, so whatever was typed is
            // available when OK is pressed.
            EditText et = new EditText(this);
            et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PlayerD));
            } else {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            }

            builder.setTitle("¿Url?");

            builder.setIcon(R.mipmap.ic_launcher_foreground);
            builder.setView(et)
                    .setPositiveButton("OK", new UrlDownloadClickListener(MainActivity.this, et))
                    .setNegativeButton("Cancelar", CancelClickListener.INSTANCE);
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            permissionDialogShown = false;
        }
    }

    /**
     * Labels for the install-type dialog; the tapped index goes to ChoiceClickListener.
     */
    public String[] installTypes = {"Automático (Recomendado)", "Todas las Arquitecturas"};

    /**
     * Single-choice dialog with nothing preselected (index -1), so a choice is made only by a tap,
     * and its only button dismisses. The device ABI is shown in a toast alongside, and nothing
     * appears once the activity is finishing.
     */
    public final void showInstallTypeDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PlayerD));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        }

        builder.setTitle("Tipo de Instalación");

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);

        builder.setPositiveButton("Cancel", DismissClickListener.INSTANCE);

        builder.setSingleChoiceItems(installTypes, -1, new ChoiceClickListener(MainActivity.this));

        if (!isFinishing() && !isDestroyed()) {
            Toast.makeText(MainActivity.this, "Tu arquitectura es: " + Build.CPU_ABI, Toast.LENGTH_LONG).show();
            builder.create().show();
        }
    }

    /**
     * Allows one fallback to the system installer per attempt; the button handlers set it and
     * onInstallerStateChanged clears it when it falls back.
     */
    public boolean retryInstall = true;

    /**
     * Picks the build matching Build.CPU_ABI and downloads it into toolFolder, defaulting to the
     * all-architecture URL and file name when no known ABI matches. The locks are taken before
     * anything else.
     */
    public void installForArchitecture() {
        acquireLocks();

        String fileName;
        String url = app.allApkUrl;
        fileName = "MoviePlus.all.apk";

        String cpuABI;
        cpuABI = Build.CPU_ABI;
        if (cpuABI.toLowerCase().contains("arm64-v8a")) {
            url = app.arm64ApkUrl;
            fileName = "MoviePlus.arm64-v8a.apk";
        } else if (cpuABI.toLowerCase().contains("armeabi-v7a")) {
            url = app.armeabiApkUrl;
            fileName = "MoviePlus.armeabi-v7a.apk";
        } else if (cpuABI.toLowerCase().contains("x86_64")) {
            url = app.x86_64ApkUrl;
            fileName = "MoviePlus.x86_64.apk";
        } else if (cpuABI.toLowerCase().contains("x86")) {
            url = app.x86ApkUrl;
            fileName = "MoviePlus.x86.apk";
        }

        // Beta builds sit next to the regular ones: "dir/a.arm64.apk" becomes
        // "dir/a.arm64.BETA.apk". Below Lollipop the beta request is dropped and betaMode cleared
        // instead.
        if (betaMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                betaMode = false;
                Toast.makeText(this, "No hay versiones BETA para Android inferior a 5.0", Toast.LENGTH_LONG).show();
                return;
            }
            url = url.replace(".apk", ".BETA.apk");
        }

        downloadApk(fileName, toolFolder, url);
    }

    /**
     * Bridges the download callback to openApk; posted after a successful download and removed in
     * onDestroy.
     */
    public final Runnable installRunnable = new Runnable() {
        @Override
        public void run() {
            openApk(downloadedFilePath);
        }
    };

    /**
     * Forces a fresh download of the last file. Removing "apkVersionDownloaded" makes
     * downloadApk's cache check fail, and the file itself is deleted.
     */
    public void deleteAndRedownloadApk() {
        prefs.sharedPreferences.edit().remove("apkVersionDownloaded").apply();

        Log.i("BaseActivity", "openApkExist apk! no same version!!");
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/M Plus Tool/" + apkFileName);
        if (f.exists()) {
            if (f.delete()) {
                Log.i("BaseActivity", "delete exist Apk! != version");
            }
        }
        downloadApk(apkFileName, downloadFolder, apkUrl);
    }

    /**
     * Removes the folder used by the older installer. cleanDirectory empties it first because
     * File.delete fails on a non-empty directory; errors are only printed.
     */
    public void deleteOldInstallerFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Instalador APK/");
        if (dir.exists()) {
            try {
                FileUtils.cleanDirectory(dir);
                if (dir.delete()) {
                    Log.i("BaseActivity", "Folder Instalador APK delete!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback through the system package installer, used below Lollipop and after a retryable
     * session failure. It is launched with startActivity, so no result comes back here;
     * checkInstalledRunnable polls from three seconds later to confirm the install.
     */
    public void openInstallerAPK(Uri uri) {
        Log.i("BaseActivity", "openInstallerAPK_VIEW");
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();

        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open a FileProvider content URI, and
        // EXTRA_INSTALLER_PACKAGE_NAME names this app as the installer.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(android.content.Intent.EXTRA_NOT_UNKNOWN_SOURCE, false);
        intent.putExtra(android.content.Intent.EXTRA_RETURN_RESULT, true);
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, appInfo.packageName);

        startActivity(intent);
        handler2.postDelayed(checkInstalledRunnable, 3000);

    }

    /**
     * sourceResolver feeds ApkResolveTask and installManager runs session installs; both are set
     * only on Lollipop and later.
     */
    public SourceResolver sourceResolver;
    public InstallManager installManager;

    /**
     * Output of ApkResolveTask: the per-source results, plus the package names of required split
     * items when exactly one source resolved successfully; otherwise requiredPackages is null.
     */
    public static class ResolveResult {
        public Set<String> requiredPackages;
        public List<SourceResult> results;

        public ResolveResult(SplitGroup group, Set<String> requiredPackages, List<SourceResult> results) {
            this.requiredPackages = requiredPackages;
            this.results = results;
        }
    }

    public static class ResolveInput {
        public List<File> files;
        public List<Uri> uris;

        public ResolveInput(List<File> files, List<Uri> uris) {
            this.files = files;
            this.uris = null;
        }
    }


    /**
     * Cleared by downloadApk whenever a new resolve task replaces currentTask.
     */
    public List<SourceResult> pendingResults;

    /**
     * The resolve task started most recently; downloadApk flags it cancelled before starting
     * another.
     */
    public ApkResolveTask currentTask;

    /**
     * Turns a path into a URI and installs it, or leaves app.pendingOpen set so onResume starts
     * the installation when the activity returns. A null path yields a null URI with a toast, and
     * nothing else happens.
     */
    public void openApk(String filename) {

        if (getFileUri(filename) == null) {
            return;
        }
        app.apkUri = getFileUri(filename);
        if (app.resumed) {
            Log.i("BaseActivity", "OpenAPK");
            app.pendingOpen = false;
            startInstallation();
        } else {
            Log.i("BaseActivity", "NO OpenAPK");
            app.pendingOpen = true;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    public boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        PackageManager pm = App.getInstance().getPackageManager();
        try {
            pm.getPackageInfo(packageName
                    , 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public final Uri getFileUri(String filename) {
        Uri uri = null;
        if (filename != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.valsarex.managerapk.provider", new File(filename));
            } else {
                uri = Uri.fromFile(new File(filename));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Archivo no encontrado.", Toast.LENGTH_SHORT).show();
        }
        return uri;
    }

    /**
     * Hides the buttons and installs app.apkUri. Below Lollipop it opens the system installer.
     * Otherwise the single URI becomes a one-item ListApkSource, and a session is created on the
     * manager's first installer, recorded in sessionInstallers under its id and started; progress
     * returns through onInstallerStateChanged.
     */
    public void startInstallation() {
        hideButtons();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            openInstallerAPK(app.apkUri);
        } else {
            Context context = getApplicationContext();
            List<Uri> uris = Collections.singletonList(app.apkUri);
            Log.d(logTag, "enqueueInstallation: install(apkSourceBuilder.build())");
            if (uris == null) {
                Log.d("ApkSourceBuilder", "No source set");
                throw new IllegalStateException("No source set");
            }
            Log.d("ApkSourceBuilder", "mApkUris != null");
            ArrayList<AppInfo> sources = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                sources.add(new AppInfo(context, uri));
            }
            ListApkSource apkSource = new ListApkSource(sources);
            try {
                Log.d(logTag, "install: ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            InstallManager manager = installManager;
            InstallRequest request = new InstallRequest(apkSource);
            Installer installer = manager.installers.get(0);
            String sessionId = installer.createSession(request);
            manager.sessionInstallers.put(sessionId, installer);
            manager.install(sessionId);
        }

    }

    /**
     * Reads the target package's versionName into installedVersion and labels the install button:
     * open when it equals the target version, open-beta when it equals "VERSIONBETA" (which also
     * marks the beta button), update otherwise. Labels change only once app.dataReady is set.
     */
    public void checkSameVersion() {
        try {
            String versionName = installedVersion = getPackageManager().getPackageInfo("com.dvex.movp", 0).versionName;
            if (app.dataReady) {
                if (!versionName.equals("0")) {
                    if (installedVersion.equals(app.getTargetVersion())) {
                        if (installButton == null) {
                            return;
                        }
                        installButton.setText("  ABRIR MOVIE! PLUS  ");
                    } else if (installedVersion.equals(prefs.sharedPreferences.getString("VERSIONBETA", ""))) {
                        installButton.setText("  ABRIR MOVIE! PLUS BETA ");
                        betaButton.setText("  VERSIÓN BETA INSTALADA ");
                    } else {
                        installButton.setText("  ACTUALIZAR MOVIE! PLUS  ");
                    }
                } else {
                    installButton.setText("  INSTALAR MOVIE! PLUS  ");
                }
            }
        } catch (Throwable e) {
            // A missing package throws NameNotFoundException and lands here, so installedVersion
            // returns to "0" and the button offers a fresh install.
            installedVersion = "0";
            installButton.setText("  INSTALAR MOVIE! PLUS  ");
            Log.i("BaseActivity", "Error checksameversion: " + e.toString());
        }
    }

    /**
     * Shown once a failed install cannot be retried again, and only while the activity is resumed.
     * If the target app is still installed and the status is not STATUS_ABORTED, the text adds
     * that the app will be uninstalled to finish the update. DeleteAppClickListener receives the
     * status code for the OK tap.
     */
    public final void showMsgError(int statusCode, String errorMess) {
        if (!app.resumed) {
            Log.i("BaseActivity", "showMsgError vista false!");
            return;
        }
        Log.i("BaseActivity", "showMsgError");

        dialog2 = new Dialog(this);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.alertdialog);

        TextView title = dialog2.findViewById(R.id.title);
        TextView text = dialog2.findViewById(R.id.text_dialog);
        TextView text0 = dialog2.findViewById(R.id.text0);

        text0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_font));
        text0.setTypeface(Typeface.DEFAULT_BOLD);
        text.setVisibility(View.GONE);


        title.setText("App No Instalada");
        if (isPackageInstalled("com.dvex.movp") && statusCode != STATUS_ABORTED) {
            text0.setText("Error: " + statusCode + "\n" +
                    "Mensaje de Error:\n\n" +
                    errorMess +
                    "\n\n" +
                    ("Como no ha sido posible su actualización, vamos a proseguir desinstalando la app, para así completar la actualización.\n" +
                            "NOTA: NO PERDERÁS NINGUNA CONFIGURACIÓN, FAVORITOS Y DEMÁS."
                    )
            );
        } else {
            text0.setText("Error: " + statusCode + "\n" + "Mensaje de Error:\n\n" + errorMess);
        }

        Button dialogButton = dialog2.findViewById(R.id.btn_dialog);
        dialogButton.setText("OK");
        dialogButton.setOnClickListener(new DeleteAppClickListener(MainActivity.this, statusCode));
        if (!isDestroyed() && !isFinishing()) {
            try {
                dialog2.show();
            } catch (Throwable e) {
                Log.i("BaseActivity", "Error: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    public final void showInstallationError(final String installerMessage, final String installerDetail) {
        // While paused, the call re-posts itself every 1.5 s until the activity is resumed, so the
        // failure dialog waits rather than being lost.
        if (app.resumed) {
            showButtons();
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                InstallerFragment dialog = InstallerFragment.newInstance(
                        getString(R.string.installer_installation_failed), installerMessage,
                        installerDetail, false);

                dialog.show(fragmentManager, "installation_error_dialog");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Handler().postDelayed(() -> showInstallationError(installerMessage, installerDetail), 1500);
        }
    }

    public final void showAppInstalled(String packageName) {
        // Same deferral as showInstallationError; the dialog fragment gets the package name under
        // the "package" argument key.
        if (app.resumed) {
            showButtons();
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                AppInstalledDialog dialog = new AppInstalledDialog();
                Bundle args = new Bundle();
                args.putString("package", packageName);
                dialog.setArguments(args);

                dialog.show(fragmentManager, "dialog_app_installed");


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Handler().postDelayed(() -> showAppInstalled(packageName), 1500);
        }
    }

    /**
     * Limits the obsolete-installer notice to once per activity instance, since
     * checkStoragePermission and onRequestPermissionsResult can both reach it.
     */
    public boolean obsoleteNoticeShown = false;

    /**
     * Only while resumed, and only when the older installer package is present, shows a notice
     * whose OK button goes to OldInstallerClickListener.
     */
    public final void showObsoleteInstallerDialog() {
        if (!app.resumed) return;
        String packageName = "com.valsarex.installapkm";
        if (isPackageInstalled(packageName) && !obsoleteNoticeShown) {
            obsoleteNoticeShown = true;
            dialog2 = new Dialog(this);
            dialog2.setCancelable(false);
            dialog2.setContentView(R.layout.alertdialog);

            TextView title = dialog2.findViewById(R.id.title);
            TextView text = dialog2.findViewById(R.id.text_dialog);
            TextView text0 = dialog2.findViewById(R.id.text0);

            text0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_font));
            text0.setTypeface(Typeface.DEFAULT_BOLD);
            text.setVisibility(View.GONE);

            text0.setText("Anteriormente ya teniamos otro instalador, pero ese ya no se usará más.\n\n" +
                    "Ahora solo debes de quedarte con este instalador actual, al presionar el botón \"OK\" te dará la opción para desinstalar la app obsoleta (es seguro).");
            title.setText("Nuevo Instalador");
            Button dialogButton = dialog2.findViewById(R.id.btn_dialog);
            dialogButton.setText("OK");
            dialogButton.setOnClickListener(new OldInstallerClickListener(MainActivity.this));
            if (!isDestroyed() && !isFinishing()) {
                try {
                    dialog2.show();
                } catch (Throwable e) {
                    Log.i("BaseActivity", "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls that found the package missing or at another version while resumed; reset once the
     * cancelled-install error is shown.
     */
    public int failedCheckCount = 0;

    /**
     * Polls every three seconds after the system installer was launched. An install counts only
     * once the expected version is seen on three polls, so nine seconds after launch at the
     * earliest. Each failed poll while resumed adds to failedCheckCount, and the eighth ends the
     * loop with a cancelled-install error; while paused, polling continues without counting.
     */
    public final Runnable checkInstalledRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("BaseActivity", "isCHECKAPKINSTALLED");
            boolean installed = false;
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo("com.dvex.movp", 0);
                installedVersion = pInfo.versionName;
                // Until app.dataReady is set, a poll counts nothing either way and simply
                // re-posts.
                if (app.dataReady && !installedVersion.equals("0")) {

                    if (betaMode) {

                        // The && short-circuits, so versionCheckCount grows only on polls where
                        // the version matches and stays 0 until a match has been seen, which the
                        // check below relies on.
                        installed = (installedVersion.equals(prefs.sharedPreferences.getString("VERSIONBETA", ""))
                                && ++versionCheckCount >= 3);
                    } else {

                        installed = (installedVersion.equals(app.getTargetVersion())
                                && ++versionCheckCount >= 3);
                    }
                    // Another version still installed (the update was cancelled) fails the check as a missing package does.
                    if (versionCheckCount == 0 && app.resumed) {
                        Log.i("BaseActivity", "checkAPKInstalledFalse++: " + (++failedCheckCount));
                    }
                }
            } catch (Throwable e) {
                installedVersion = "0";
                Log.i("BaseActivity", "isCHECKAPKINSTALLED FALSE: " + e.toString());
                if (app.resumed) {
                    Log.i("BaseActivity", "checkAPKInstalledFalse++: " + (++failedCheckCount));
                }
            }
            if (installed) {
                // versionCheckCount resets so a later install counts from zero; checkSameVersion
                // refreshes the button label before the success dialog.
                versionCheckCount = 0;
                Toast.makeText(MainActivity.this, "Movie! Plus Instalado!", Toast.LENGTH_SHORT).show();

                checkSameVersion();

                showAppInstalled("com.dvex.movp");


            } else if (failedCheckCount < 8) {
                handler2.postDelayed(this, 3000);
            } else {
                failedCheckCount = 0;

                showInstallationError("La Instalación fue cancelada.", "");
            }
        }
    };
    public int versionCheckCount = 0;

    public final Runnable waitForDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Once app.dataReady is set, closes the loading dialog and shows the install button if
            // either the "forzarAPKCustom" preference or the app's "getData" flag is set;
            // otherwise it checks again in 500 ms.
            if (app.dataReady) {
                Log.i("BaseActivity", "Get data version ok!");
                dismissDialog();
                if (prefs.sharedPreferences.getBoolean("forzarAPKCustom", false)) {
                    showInstallButton();
                } else if (app.preferences.sharedPreferences.getBoolean("getData", false)) {
                    showInstallButton();
                }
            } else {
                handler2.postDelayed(this, 500);
            }
        }
    };

    public void showInstallButton() {
        // The beta button depends only on the "APKBETA" preference. The install button appears
        // only while the spinner is hidden, and installButtonShown records that for showButtons;
        // its label comes from checkSameVersion when the target package is present.
        if (prefs != null && prefs.sharedPreferences.getBoolean("APKBETA", false)) {
            if (betaButton != null) {
                betaButton.setVisibility(View.VISIBLE);
            }
        }
        if (progressSpinner.getVisibility() != View.VISIBLE && installButton != null) {
            installButtonShown = true;
            installButton.setVisibility(View.VISIBLE);
            if (isPackageInstalled("com.dvex.movp")) {
                checkSameVersion();
            } else {
                installButton.setText("  INSTALAR MOVIE! PLUS  ");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("BaseActivity", "onPause");
        // Clearing app.resumed makes openApk defer and the dialog methods hold back until
        // onResume.
        app.resumed = false;
    }

    /**
     * Non-cancelable warning shown before a beta download, so the OK button handled by
     * DismissAndRetryClickListener is the only way out.
     */
    public final void showBetaDialog() {
        dialog2 = new Dialog(this);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.alertdialog);

        TextView title = dialog2.findViewById(R.id.title);
        TextView text = dialog2.findViewById(R.id.text_dialog);
        TextView text0 = dialog2.findViewById(R.id.text0);
        text0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_font));
        text0.setTypeface(Typeface.DEFAULT_BOLD);
        text.setVisibility(View.GONE);

        title.setText("APK BETA");
        text0.setText("Estas a punto de instalar una versión BETA de Movie! Plus.\n\n" +
                "Las versiones BETA, son versiones de PRUEBA que incluyen correcciones de la misma y así ser probadas antes de su lanzamiento oficial. Con esto ayudamos rapidamente a probar una nueva version de la App y posteriormente informar de sus errores/fallos/correcciones/mejoras/implementaciones lo antes posible.");

        Button dialogButton = dialog2.findViewById(R.id.btn_dialog);
        dialogButton.setText("OK");
        dialogButton.setOnClickListener(new DismissAndRetryClickListener(MainActivity.this));
        if (!isDestroyed() && !isFinishing()) {
            try {
                dialog2.show();
            } catch (Throwable e) {
                Log.i("BaseActivity", "Error: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("BaseActivity", "OnResume");
        app.resumed = true;
        app.refresh();
        // Storage is checked only once installing from this app is allowed, so at most one of the
        // two permission prompts appears at a time.
        if (checkInstallPermission()) {
            checkStoragePermission();
        }

        if (isPackageInstalled("com.dvex.movp")) {
            checkSameVersion();
        } else {
            installButton.setText("  INSTALAR MOVIE! PLUS  ");
        }

        // While getData is set and the backup file does not yet exist, every entry of the
        // PREFERENCES shared preferences is serialized with ObjectOutputStream into that file
        // under Downloads. checkStoragePermission later treats its presence as a reason to set
        // getData. Write errors are printed, and an opened stream is flushed and closed in
        // finally.
        if (app.preferences.sharedPreferences.getBoolean("getData", false)) {
            showInstallButton();
            File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/ReadPreviusVersion.MTool");
            if (!backup.exists()) {
                Log.i("BaseActivity", "!backup.exists()");
                if (backup.exists()) {
                    if (backup.delete()) {
                        Log.d("Util-App", "Delete backup exist!");
                    }
                } else {
                    Log.d("Util-App", "Backup no exist: " + backup.getAbsolutePath());
                }
                ObjectOutputStream output = null;
                try {
                    output = new ObjectOutputStream(new FileOutputStream(backup));
                    SharedPreferences pref = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
                    output.writeObject(pref.getAll());
                    Log.d("Util-App", "backup sucefull!");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } else {
            Log.i("BaseActivity", "app.isGetData() OK!");
        }

        // skipNextResume forces one installation start on this resume regardless of pendingOpen.
        // Otherwise an install starts only when openApk deferred one and a URI is known, and
        // pendingOpen is cleared first so it runs once.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            if (!app.pendingOpen || app.apkUri == null) return;

            app.pendingOpen = false;
        }

        startInstallation();
    }

    public boolean skipNextResume = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Request code 1001 with exactly one granted result repeats checkStoragePermission's
        // housekeeping and resumes a waiting button action. Any other result shows a toast and
        // exits the app after 1.8 s.
        if(requestCode==1001&&(grantResults.length==1&&grantResults[0] == PackageManager.PERMISSION_GRANTED)){

            if (prefs.sharedPreferences.getBoolean("readFileVersionPrevius", true)) {
                prefs.putBoolean("readFileVersionPrevius", false);

                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ReadPreviusVersion.MTool");

                if (f.exists()) {
                    Log.i("BaseActivity", "f.exists()");
                    app.setGetData(true);
                    showInstallButton();
                }
            }
            // pendingPermissionAction was set by apkMVP or apkBETA, and betaMode, set by the same
            // handlers, picks which dialog to reopen.
            if (pendingPermissionAction) {
                pendingPermissionAction = false;
                if (betaMode) {
                    showBetaDialog();
                } else {
                    showInstallTypeDialog();
                }
            }
            deleteOldInstallerFolder();
            showObsoleteInstallerDialog();
        } else {
            Toast.makeText(this,"Necesitas aceptar los permisos si deseas utilizar la app.",Toast.LENGTH_LONG).show();
            new Handler().postDelayed(()->AppUtils.exitApp(this),1800);
        }
    }

    /**
     * Reads the manifest and split metadata of the chosen APKs off the main thread through
     * BackgroundTask's executor. As an inner class it reaches sourceResolver and the application
     * context of the activity.
     */
    public class ApkResolveTask extends BackgroundTask<ResolveInput, ResolveResult> {
        public final MainActivity activity = MainActivity.this;

        public ApkResolveTask(ResolveInput input) {
            super(input);
        }

        @Override
        public ResolveResult doInBackground(ResolveInput input) {
            List<Uri> uris = new ArrayList<>();
            if (input.uris != null) {
                uris.addAll(input.uris);
            }
            if (input.files != null) {
                for (File file : input.files) {
                    uris.add(Uri.fromFile(file));
                }
            }

            if (uris.size() == 0)
                throw new IllegalArgumentException("Expected at least 1 file in input");

            // The parser's handlers are added in order: APK metadata, split metadata, then the
            // manifest.
            SplitMetaParser parser = new SplitMetaParser(getApplicationContext(), new PackageInfoReader(getApplicationContext()));
            parser.handlers.add(new ApkMetaHandler(getApplicationContext()));
            parser.handlers.add(new SplitMetaHandler(getApplicationContext()));
            parser.handlers.add(new ManifestHandler());

            Context context = getApplicationContext();
            SourceResolver resolver = sourceResolver;
            FileType type = FileType.APK_FILES;

            // Group uris by type
            List<SourceResult> results = new ArrayList<>();

            List<Uri> apkUris = new ArrayList<>();

            // Sorts inputs by the extension after the last dot of the display name. "file" URIs
            // are named from the file system, others through the resolver's context. "App.APK"
            // counts as an APK because the comparison is lower-cased; a name without a dot is only
            // logged and adds no result; any other extension becomes an UNKNOWN failure result.
            for (Uri uri : uris) {
                Context resolverContext = ((AndroidSourceResolver) resolver).context;
                DocumentFile documentFile = "file".equals(uri.getScheme()) ? DocumentFile.fromFile(new File(uri.getPath())) : DocumentFile.fromSingleUri(resolverContext, uri);
                String name = documentFile == null ? null : documentFile.getName();
                String extension = null;
                int lastDot = name.lastIndexOf('.');
                if (lastDot != -1) {
                    extension = name.substring(lastDot + 1);
                }
                if (extension == null) {
                    Log.w("DefaultMessResolver", "Unable to get extension for uri " + uri);

                } else if ("apk".equals(extension.toLowerCase())) {
                    apkUris.add(uri);
                } else {
                    results.add(SourceResult.create(FileType.UNKNOWN, Collections.singletonList(uri),
                            new ResolveFailure(context.getString(R.string.installerx_default_mess_resolver_error_unknown_extension, extension), false)));
                }
            }

            // All APK URIs are resolved together in one request, giving one result for the group.
            // An exception becomes a fatal failure result, so the caller still gets an entry.
            if (apkUris.size() > 0) {
                try {
                    ResolveOutcome outcome = parser.resolve(new ResolveRequest(apkUris, resolver, null));
                    SourceResult result;
                    if (outcome.success) {
                        SplitGroup group = outcome.group;
                        result = new SourceResult(true, type, apkUris, group, null);
                    } else {
                        ResolveError error = outcome.error;
                        result = SourceResult.create(type, apkUris, new ResolveFailure(error.message, error.fatal));
                    }
                    results.add(result);
                } catch (Exception e) {
                    Log.w("DefaultMessResolver", "Exception while resolving split meta", e);
                    results.add(SourceResult.create(type, apkUris, new ResolveFailure(e.getMessage(), true)));

                }
            }

            // Anything other than exactly one result returns without required packages: for
            // example, one .apk plus one .zip gives two results, and no input with a name gives
            // none.
            if (results.size() != 1) {
                // No source or failure
                return new ResolveResult(null, null, results);
            }

            // Single source, single split or single apk
            SourceResult result = results.get(0);
            if (!result.success) {
                // Resolving failed
                return new ResolveResult(null, null, results);
            }

            // Collects the package names of every item marked required across all entries; the set
            // drops duplicates.
            SplitGroup group = result.group;
            Set<String> requiredPackages = new HashSet<>();

            List<SplitItem> items = new ArrayList<>();
            for (SplitEntry entry : group.entries) {
                items.addAll(entry.items());
            }
            for (SplitItem item : items) {
                if (item.required()) {
                    requiredPackages.add(item.packageName());
                }
            }
            return new ResolveResult(group, requiredPackages, results);
        }

    }

    /**
     * Local status codes derived from the installer's message text, with 0 meaning no match; they
     * reach showMsgError and DeleteAppClickListener.
     */
    private static final int STATUS_FAILURE = 1;
    private static final int STATUS_ABORTED = 3;
    private static final int STATUS_BAD_APK = 4;
    private static final int STATUS_STORAGE = 6;
    private static final int STATUS_CONFLICT = 5;
    private static final int STATUS_BLOCKED = 2;
    private static final int STATUS_INCOMPATIBLE = 7;

    /**
     * Maps the event message to a status by comparing it with the installer's localized error
     * strings, then reacts to the two final states and ignores the rest. For example, a message
     * equal to installer_error_conflict yields STATUS_CONFLICT.
     */
    @Override
    public void onInstallerStateChanged(InstallEvent event) {

        int status = 0;

        if (getString(R.string.installer_error).equals(event.message)) {
            status = STATUS_FAILURE;
        } else if (getString(R.string.installer_error_aborted).equals(event.message)) {
            status = STATUS_ABORTED;
        } else if (getString(R.string.installer_error_blocked_device).equals(event.message)) {
            status = STATUS_BLOCKED;
        } else if (getString(R.string.installer_error_conflict).equals(event.message)) {
            status = STATUS_CONFLICT;
        } else if (getString(R.string.installer_error_incompatible).equals(event.message)) {
            status = STATUS_INCOMPATIBLE;
        } else if (getString(R.string.installer_error_bad_apks).equals(event.message)) {
            status = STATUS_BAD_APK;
        } else if (getString(R.string.installer_error_storage).equals(event.message)) {
            status = STATUS_STORAGE;
        }

        Log.i("BaseActivity", "OnSessiopmStateChanged, status: " + status + " " + event.state);

        switch (event.state) {
            case INSTALLATION_FAILED:
                Log.i("BaseActivity", "INSTALLATION_FAILED: " + event.message + " " + event.detail);
                // A generic failure, an IOException in the detail or the internal-error message
                // each allow one fallback through the system installer while retryInstall is set.
                // The next such failure restores the buttons and shows showMsgError.
                if (status == STATUS_FAILURE) {
                    Log.i("BaseActivity", "STATUS_FAILURE");

                    if (retryInstall) {
                        retryInstall = false;
                        Toast.makeText(this, "Reintentando...", Toast.LENGTH_SHORT).show();
                        openInstallerAPK(app.apkUri);
                    } else {
                        showButtons();
                        showMsgError(status, event.detail);
                    }
                } else if (event.message == null) {
                    showInstallationError(event.message, event.detail);
                } else if (event.detail.contains("java.io.IOException")) {
                    if (retryInstall) {
                        retryInstall = false;
                        openInstallerAPK(app.apkUri);
                    } else {
                        showButtons();
                        showMsgError(status, event.detail);
                    }
                } else if (event.message.equals(getString(R.string.installer_rootless_error2_install_failed_internal_error))) {
                    if (retryInstall) {
                        retryInstall = false;
                        openInstallerAPK(app.apkUri);
                    } else {
                        showButtons();
                        showMsgError(status, event.detail);
                    }
                } else {
                    showInstallationError(event.message, event.detail);
                }
                break;
            case INSTALLATION_SUCCEED:
                // Success shows the installed-app dialog for the reported package, deferred until
                // the activity is resumed.
                Log.i("BaseActivity", "INSTALLATION_SUCCEED: " + event.packageName);
                showAppInstalled(event.packageName);
                break;
            default:
                break;
        }
    }
}
