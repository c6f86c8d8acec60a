package app.download.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import com.valsarex.managerapk.R;

import d.b.c.i;
import d.m.b.c_2;

public class MessageDialog extends c_2 {

	public interface ResultCallback {
		void onResult(String key);
	}

	public CharSequence title, message;

	@Override
	public void H(Bundle savedInstanceState) {
		super.H(savedInstanceState);

		Bundle args = f;
		if (args == null) return;
		title = args.getCharSequence("title", "title");
		message = args.getCharSequence("message", "message");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!e0) o0(true, true);

		Object target = u;
		if (target == null) target = d0();
		if (target instanceof ResultCallback) {
			String key = x;
			if (key != null) ((ResultCallback) target).onResult(key);
		}
	}

	@Override
	public Dialog p0(Bundle savedInstanceState) {
		i.a b = new i.a(i());
		AlertController.b params = b.a;
		params.d = title;
		params.f = message;
		b.b(R.string.ok, null);

		return b.a();
	}
}
