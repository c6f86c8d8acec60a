/*
 * Click handler for the open button of AppInstalledDialog. It starts the prepared launch intent;
 * if no activity can handle it, it reports the problem through a MessageDialog. The installed
 * dialog is dismissed in either case.
 */
package app.download.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valsarex.managerapk.R;

public final class LaunchAppListener implements DialogInterface.OnClickListener {
	public final AppInstalledDialog fragment;
	public final Intent intent;

	public LaunchAppListener(AppInstalledDialog fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("AppInstalledDialog", "Unable to launch activity", e);
			String title = fragment.getString(R.string.error);
			String msg = fragment.getString(R.string.installer_unable_to_launch_app);
			MessageDialog messageDialog = new MessageDialog();
			Bundle args = new Bundle();
			args.putCharSequence("title", title);
			args.putCharSequence("message", msg);
			messageDialog.setArguments(args);
			// Shown on the parent manager because this fragment is dismissed right after. The null
			// tag means MessageDialog skips its result callback.
			messageDialog.show(fragment.getParentFragmentManager(), null);
		}

		fragment.dismiss();
	}
}
