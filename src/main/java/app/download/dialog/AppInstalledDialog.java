/*
 * Shows a post-install alert for the package named in the fragment arguments. It looks up the
 * app's label and launch intent through PackageManager, and falls back to a generic message when
 * the lookup fails. An open button wired to LaunchAppListener is added only when a launch intent
 * was found. onCreate must run before onCreateDialog so that packageName is set.
 */
package app.download.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valsarex.managerapk.R;

public class AppInstalledDialog extends DialogFragment {
	public String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args == null) return;
		// A missing "package" key yields an empty string rather than null.
		packageName = args.getString("package", "");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PackageManager pm;
		String label = null;
		Intent intent = null;
		// For an uninstalled package getApplicationInfo throws NameNotFoundException, so label and
		// intent both stay null: the generic message is shown and there is no open button.
		try {
			pm = requireContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			label = pm.getApplicationLabel(info).toString();
			intent = pm.getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			Log.w("SAI", e);
		}

		AlertDialog.Builder b = new AlertDialog.Builder(requireContext(), R.style.PlayerD);
		b.setTitle(R.string.app_name);
		b.setMessage(label == null
			? getString(R.string.installer_app_installed)
			: String.format(getString(R.string.installer_app_installed_full), label));
		b.setPositiveButton(R.string.ok, null);

		if (intent != null)
			b.setNegativeButton(R.string.installer_open, new LaunchAppListener(this, intent));

		return b.create();
	}
}
