/*
 * Dialog button listener that cancels the dialog. The chooser passed to the constructor is not
 * stored.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
	
	public CancelClickListener(final FileChooser chooser) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
	
}
