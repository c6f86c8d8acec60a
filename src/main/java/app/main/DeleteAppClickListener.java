/*
 * Button handler that closes dialog2. When a fixed target package is installed, it also opens the
 * system uninstall screen for that package, unless option equals STATUS_FAILURE_ABORTED.
 */
package app.main;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.view.View;

import com.valsarex.managerapk.MainActivity;

public final class DeleteAppClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int option;

    public DeleteAppClickListener(MainActivity activity, int option) {
        this.activity = activity;
        this.option = option;
    }
    @Override
    public final void onClick(View view) {
        activity.dialog2.dismiss();

        if(activity.isPackageInstalled("com.dvex.movp")){

            switch (option){

                // option is compared with PackageInstaller status codes; the aborted status leaves
                // the package in place.
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                    // nothing to do
                    break;

                default:
                    // Set before the uninstall screen opens, so the flag is already true when this
                    // activity resumes afterwards.
                    activity.skipNextResume = true;

                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:com.dvex.movp"));
                    activity.startActivity(intent);
                    break;

            }

        }
    }
}
