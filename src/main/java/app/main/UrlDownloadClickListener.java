/*
 * Dialog button handler that checks a typed download URL and then starts the download.
 */
package app.main;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.valsarex.managerapk.MainActivity;

import org.apache.commons.io.FilenameUtils;

public final class UrlDownloadClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText urlField;

    public UrlDownloadClickListener(MainActivity activity, EditText urlField) {
        this.activity = activity;
        this.urlField = urlField;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Input of three characters or fewer is rejected before any other check.
        if (urlField.getText().length() <= 3) {
            Toast.makeText(activity, "Error!, formato no valido!", Toast.LENGTH_LONG).show();
            return;
        }
        // Only requires "apk" somewhere in the text, in any letter case; it need not be at the
        // end.
        if (!urlField.getText().toString().toLowerCase().contains("apk")) {
            Toast.makeText(activity, "Error!, URL no valido, el link debe terminar con .APK", Toast.LENGTH_LONG).show();
            return;
        }
        // Locks are taken only after both checks pass.
        activity.acquireLocks();
        // The file name is then trimmed, and each run of spaces becomes a single space. A URL
        // ending in /dir/my  app.apk gives "my app.apk".
        String url = urlField.getText().toString();
        // file name: everything after the last path separator
        activity.downloadApk(url.substring(FilenameUtils.indexOfLastSeparator(url) + 1).trim().replaceAll(" +", " "), activity.toolFolder, urlField.getText().toString());
    }
}
