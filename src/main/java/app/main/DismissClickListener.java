package app.main;

import android.content.DialogInterface;

import com.valsarex.managerapk.MainActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int noValue = MainActivity.NO_VALUE;
        dialogInterface.dismiss();
    }
}
