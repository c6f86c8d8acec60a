/*
 * Retry button handler that replaces the InstallerFragment with a fresh instance carrying the same
 * title, message and details plus a true flag, shown under the same tag, then dismisses the old
 * one.
 */
package app.download.dialog;

import android.content.DialogInterface;

public final class RetryListener implements DialogInterface.OnClickListener {
	public final InstallerFragment fragment;

	public RetryListener(InstallerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		InstallerFragment.newInstance(fragment.title, fragment.message, fragment.details, true)
			.show(fragment.getParentFragmentManager(), fragment.getTag());
		fragment.dismiss();
	}
}
