package app.download.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valsarex.managerapk.R;

import d.m.b.o;

public final class LaunchAppListener implements DialogInterface.OnClickListener {
	public final AppInstalledDialog fragment;
	public final Intent intent;

	public LaunchAppListener(AppInstalledDialog fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppInstalledDialog fragment = this.fragment;
		Intent intent = this.intent;

		try {
			o host = fragment.s_2;
			if (host == null) {
				throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
			}
			host.k(fragment, intent, -1, null);
		} catch (ActivityNotFoundException e) {
			Log.w("AppInstalledDialog", "Unable to launch activity", e);
			String title = fragment.w(R.string.error);
			String msg = fragment.w(R.string.installer_unable_to_launch_app);
			MessageDialog messageDialog = new MessageDialog();
			Bundle args = new Bundle();
			args.putCharSequence("title", title);
			args.putCharSequence("message", msg);
			messageDialog.j0(args);
			messageDialog.r0(fragment.p(), null);
		}

		fragment.o0(false, false);
	}
}
