/*
 * Button handler that closes dialog2 and then starts the architecture-specific install again
 * through MainActivity.installForArchitecture.
 */
package app.main;

import android.view.View;

import com.valsarex.managerapk.MainActivity;

public final class DismissAndRetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissAndRetryClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        activity.dialog2.dismiss();
        activity.installForArchitecture();
    }
}
