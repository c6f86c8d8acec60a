/*
 * Handles a click on the dialog the activity keeps in dialog2: it closes that dialog and, only
 * when the named old package is present, asks the system to remove it through an ACTION_DELETE
 * intent.
 */
package app.core.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valsarex.managerapk.MainActivity;

public final class OldInstallerClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OldInstallerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the check, so the dialog closes even when the package is absent.
        activity.dialog2.dismiss();

        // Uninstalls the obsolete installer that showObsoleteInstallerDialog names.
        if (activity.isPackageInstalled("com.valsarex.installapkm")) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE picks the app to remove from a package: Uri carrying its name.
            intent.setData(Uri.parse("package:com.valsarex.installapkm"));
            activity.startActivity(intent);
        }
    }
}
