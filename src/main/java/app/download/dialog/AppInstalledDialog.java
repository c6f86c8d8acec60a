package app.download.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertController;

import com.valsarex.managerapk.R;

import d.b.c.i;
import d.m.b.c_2;

public class AppInstalledDialog extends c_2 {
	public String packageName;

	@Override
	public void H(Bundle savedInstanceState) {
		super.H(savedInstanceState);

		Bundle args = f;
		if (args == null) return;
		packageName = args.getString("package", "");
	}

	@Override
	public Dialog p0(Bundle savedInstanceState) {
		PackageManager pm;
		String label = null;
		Intent intent = null;
		try {
			pm = i().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			label = pm.getApplicationLabel(info).toString();
			intent = pm.getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			Log.w("SAI", e);
		}

		i.a b = new i.a(i(), R.style.PlayerD);
		// Title, message and OK button are written straight into the builder's params
		AlertController.b params = b.a;
		params.d = params.a.getText(R.string.app_name);
		params.f = label == null
			? w(R.string.installer_app_installed)
			: String.format(w(R.string.installer_app_installed_full), label);
		params.i = params.a.getText(R.string.ok);
		params.j = null;

		if (intent != null)
			b.b(R.string.installer_open, new LaunchAppListener(this, intent));

		return b.a();
	}
}
