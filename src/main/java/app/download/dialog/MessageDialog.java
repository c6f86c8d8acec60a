/*
 * Simple message alert built from the "title" and "message" arguments, with a single OK button. On
 * dismissal it passes its fragment tag to the parent fragment or host activity if that implements
 * ResultCallback, so a caller can tell which message was closed.
 */
package app.download.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valsarex.managerapk.R;

public class MessageDialog extends DialogFragment {

	public interface ResultCallback {
		void onResult(String key);
	}

	public CharSequence title, message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args == null) return;
		// The literal words title and message are used when a key is missing; with no arguments at
		// all, both fields stay null.
		title = args.getCharSequence("title", "title");
		message = args.getCharSequence("message", "message");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		Object target = getParentFragment();
		// A parent fragment takes precedence; the activity is consulted only for dialogs that have
		// no parent fragment.
		if (target == null) target = requireActivity();
		if (target instanceof ResultCallback) {
			String key = getTag();
			if (key != null) ((ResultCallback) target).onResult(key);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
		b.setTitle(title);
		b.setMessage(message);
		b.setNegativeButton(R.string.ok, null);

		return b.create();
	}
}
