/*
 * Dialog button handler that asks the user for write access to external storage.
 */
package app.main;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.valsarex.managerapk.MainActivity;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 1001 is the request code MainActivity receives back together with the permission result.
        ActivityCompat.requestPermissions(activity, permissions, 1001);
    }
}
