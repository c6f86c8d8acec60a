/*
 * Dialog button handler that copies the owning InstallerFragment's details text to the system
 * clipboard as plain text, confirms with a short toast, then dismisses the fragment.
 */
package app.download.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valsarex.managerapk.R;

public final class CopyErrorListener implements DialogInterface.OnClickListener {
	public final InstallerFragment fragment;

	public CopyErrorListener(InstallerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context context = fragment.requireContext();
		CharSequence msg = fragment.details;
		ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(ClipData.newPlainText("text", msg));

		// The context is used before dismiss, because requireContext throws once the fragment is
		// detached.
		Toast.makeText(fragment.requireContext(), R.string.copied, Toast.LENGTH_SHORT).show();
		fragment.dismiss();
	}
}
