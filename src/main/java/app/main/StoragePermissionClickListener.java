package app.main;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valsarex.managerapk.MainActivity;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final MainActivity activity = this.activity;
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int ignored = d.h.b.b.b;
        if (Build.VERSION.SDK_INT >= 23) {
            activity.r(1001);
            activity.requestPermissions(permissions, 1001);
        } else {
            new Handler(Looper.getMainLooper()).post(new d.h.b.a(permissions, activity, 1001));
        }
    }
}
