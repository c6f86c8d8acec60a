package app.main;

import android.content.DialogInterface;

import com.valsarex.managerapk.MainActivity;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int noValue = MainActivity.NO_VALUE;
        dialogInterface.dismiss();
    }
}
