/*
 * Dialog that shows an install result. newInstance puts title, message, details and the
 * show-details flag into the arguments Bundle, onCreate reads them back into fields, and
 * onCreateDialog builds an AlertDialog from those fields.
 */
package app.download.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valsarex.managerapk.R;

public class InstallerFragment extends DialogFragment {
	public CharSequence title, message, details;
	public boolean showDetails;

	public static InstallerFragment newInstance(CharSequence title, CharSequence message, CharSequence details, boolean showDetails) {
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putCharSequence("message", message);
		args.putCharSequence("details", details);
		args.putBoolean("show_details", showDetails);

		InstallerFragment fragment = new InstallerFragment();
		// The values live in the arguments, not only in fields, so they survive the system
		// recreating the fragment.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments, every field stays null or false, so the dialog shows neither title
		// nor message.
		if (args == null) return;
		title = args.getCharSequence("title");
		message = args.getCharSequence("message");
		details = args.getCharSequence("details");
		showDetails = args.getBoolean("show_details");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
		b.setTitle(title);
		// Opened again through RetryListener, the dialog shows the details in place of the message
		b.setMessage(showDetails ? details : message);
		// A null listener still closes the dialog when OK is pressed.
		b.setPositiveButton(R.string.ok, null);

		// The copy and show-details buttons appear only when there are details; once showDetails
		// is set, only copy remains.
		if (!TextUtils.isEmpty(details)) {
			b.setNegativeButton(R.string.installer_copy_details, new CopyErrorListener(this));
			if (!showDetails)
				b.setNeutralButton(R.string.installer_show_details, new RetryListener(this));
		}

		return b.create();
	}
}
