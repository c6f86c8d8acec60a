/*
 * Confirms a chooser dialog. In directories-only mode it reports the chooser's current directory
 * to its selection listener, then it dismisses the dialog whichever branch ran.
 */
package app.ui;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final FileChooser chooser;

	public ConfirmClickListener(final FileChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (chooser.selectionListener != null && chooser.dirsOnly) {
			chooser.selectionListener.onFileSelected(chooser.currentDir.getAbsolutePath(),chooser.currentDir);
		}
		dialog.dismiss();
	}

}
