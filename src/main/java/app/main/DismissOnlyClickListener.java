/*
 * View click handler that only dismisses the activity's dialog2 and leaves all other state
 * unchanged.
 */
package app.main;

import android.view.View;

import com.valsarex.managerapk.MainActivity;

public final class DismissOnlyClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissOnlyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.dialog2.dismiss();
    }
}
