/*
 * Handles the install-type choice by comparing the chosen entry's text with activity.installTypes.
 * The first type starts the architecture-specific install. The second acquires locks and downloads
 * the APK at app.allApkUrl into toolFolder under a fixed file name. Both paths close the dialog.
 */
package app.main;

import android.content.DialogInterface;

import com.valsarex.managerapk.MainActivity;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ChoiceClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (activity.installTypes[i].equals(activity.installTypes[0])) activity.installForArchitecture();
        if (activity.installTypes[i].equals(activity.installTypes[1])) {
            activity.acquireLocks();
            activity.downloadApk("MoviePlus.all.apk", activity.toolFolder, activity.app.allApkUrl);
        }
        dialogInterface.dismiss();
    }
}
