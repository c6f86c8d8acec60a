/*
 * Static UI helpers: unique cache file paths, decoding an encoded URL, a themed alert whose button
 * opens a payment page or the security settings, quitting the app, reading an installed app's
 * label and opening a link. Most report failure by returning null, logging or showing a toast
 * instead of throwing.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valsarex.managerapk.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Returns a path named by a random UUID plus the extension, so "apk" gives "<uuid>.apk",
     * inside the cache subfolder. The file itself is not created. Returns null if the subfolder is
     * missing and a single mkdir cannot make it, or if it is not writable.
     */
    public static File createCacheFile(final Context context, final String subfolder,
                                       final String extension) {
        final File dir = new File(context.getCacheDir(), subfolder);
        if (!dir.exists() && !dir.mkdir()) {
            return null;
        }
        if (dir.exists() || dir.mkdirs() || dir.exists()) {
            if (dir.canWrite()) {
                File file = null;
                // New random names are drawn until one does not exist yet, so an existing file is
                // never returned.
                while (file == null || file.exists()) {
                    file = new File(dir, UUID.randomUUID() + "." + extension);
                }
                return file;
            }
        }
        return null;
    }

    /**
     * Input containing "http" comes back unchanged. Otherwise four rounds of Base64 decoding and
     * then AES decryption are chained, each on the previous output. If any round throws, the
     * original input is returned, not a partly decoded one.
     */
    public static String decryptUrl(String url) {
        if (url == null) return null;
        // it is likely not encoded
        if (url.contains("http")) return url;
        String decrypted = url;
        for (int i = 0; i < 4; i += 1) {
            if (decrypted == null) break;
            try {
                byte[] base64Data = android.util.Base64.decode(decrypted, 0);
                byte[] keyBytes = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes();
                // 256 >> 3 = 32, so the first 32 key bytes form a 256-bit AES key.
                SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(keyBytes, 0, (256 >> 3)), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] decryptedBytes = cipher.doFinal(base64Data);
                decrypted = new String(decryptedBytes);
            } catch (Exception error) {
                decrypted = null;
            }
        }
        if (decrypted == null) return url;
        else return decrypted;
    }

    /**
     * The context must be an Activity or the cast throws, and the title must be non-null. A title
     * of exactly "Renovar" gives a payment button plus a plain OK. Any other title gives one OK
     * button that opens the security settings.
     */
    public static void showAlert(final Context context,
                                 final String message,
                                 final String title) {

        Log.d("Util-App", "showAlert");
        final Activity activity = (Activity) context;
        if (activity != null) {
            Log.d("Util-App", "No NULL");
            final AlertDialog.Builder alertBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.PlayerD));
            else
                alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setIcon(R.mipmap.ic_launcher);
            alertBuilder.setTitle(title);
            if (title.equals("Renovar")) {
                alertBuilder.setPositiveButton("Renovar", new PaymentClickListener(context));
                alertBuilder.setNegativeButton("OK", null);

            } else {
                alertBuilder.setPositiveButton("OK", new SecuritySettingsClickListener(context));
            }
            alertBuilder.setMessage(message);
            // The dialog is shown only while the Activity is alive. Any failure during show is
            // caught and printed.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                try {
                    Log.d("Util-App", "Try Alet Show");
                    alertBuilder.create().show();
                } catch (Throwable error) {

                    error.printStackTrace();
                }
            }
        }
        else Log.d("Util-App", "activity == null");
    }

    /**
     * The activity's task is finished first so it leaves the recent-apps list, then the process
     * exits with status 0.
     */
    public static void exitApp(final Activity activity) {
        // first try to finish and remove tasks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finishAffinity();
        }
        // then terminate the process
        try {
            System.exit(0);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns null if the package is not installed or the lookup throws for any other reason.
     */
    public static String getAppLabel(
            final Context context,
            final String packageName) {
        final String appName;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            final CharSequence label = packageManager.getApplicationLabel(packageInfo);
            appName = label.toString();
        } catch (final Exception error) {

            return null;
        }
        return appName;
    }

    public static void openUrl(
            final Context context,
            final String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag lets a non-Activity context start the viewer. Any failure, such as
            // no app to handle the URI, is printed and shown as a short toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable error) {
            error.printStackTrace();
            Toast toast =
                    Toast.makeText(context, "\u00a1Error! no puedes abrir este enlace", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
