/*
 * Drives a file-browsing dialog. refresh lists currentDir into entries (a ".." row, then
 * directories, then files) and installs a new DirAdapter on listView. onItemClick uses those same
 * entries to climb to the parent, enter a directory or report a chosen file to selectionListener
 * and dismiss the dialog. context and currentDir must be set before refresh, and dialog before a
 * file is picked. dirsOnly decides whether tapping a file selects it or only refreshes the list.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsez.android.lib.filechooser.tool.DirAdapter;
import com.valsarex.managerapk.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileChooser implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	public AlertDialog dialog;

	public static final FileFilter DIRECTORY_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	public static final FileFilter VISIBLE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return !file.isHidden();
		}
	};
	/**
	 * Passed to listFiles. A null filter accepts every entry, and names starting with a dot are
	 * skipped later either way.
	 */
	public FileFilter fileFilter;
	public boolean dirsOnly;
	public File currentDir;
	/**
	 * Index i of this list matches row i of the adapter, which is how onItemClick maps a tapped
	 * position back to a file.
	 */
	public final ArrayList<File> entries = new ArrayList<File>();
	public DirectoryCallback directoryCallback;
	public DialogInterface.OnClickListener cancelListener;

	public FileChooser() {
	}

	public FileListener selectionListener = null;
	public DirectoryChangeListener directoryChangeListener;
	
	public Context context;
	
	public int messageRes = R.string.choose_file;
	public int titleRes = R.string.title_choose;
	public int buttonRes = R.string.dialog_cancel;

    public int rowLayout = -1;
	public ListView listView;

	public int iconRes = -1;
	public int layoutRes = -1;

	public int mode = -1;
	public int flags = -1;
	
	/**
	 * Rebuilds entries from scratch on every call. For a folder holding "b.apk", directory "c" and
	 * directory "A", the order is "..", "A", "c", "b.apk": directories first, then files, each
	 * sorted by lowercased name. At the filesystem root no ".." row is added. If listFiles returns
	 * null, only ".." remains.
	 */
	public DirAdapter refresh() {
		entries.clear();
		
		final File[] files = currentDir.listFiles(fileFilter);

		if (currentDir.getParent() != null)
			entries.add(new File(".."));

		if (files != null) {
			final List<File> dirs = new LinkedList<File>();
			for (final File file : files) {
				if (file.isDirectory() && !file.getName().startsWith(".")) {
					dirs.add(file);
				}
			}
			Collections.sort(dirs, new FileNameComparator(this));
			
			entries.addAll(dirs);

			final List<File> filesOnly = new LinkedList<File>();
			for (final File file : files) {
				if (!file.isDirectory() && !file.getName().startsWith(".")) {
					filesOnly.add(file);
				}
			}

			Collections.sort(filesOnly, new FileNameComparator(this));
			entries.addAll(filesOnly);
		}
		
		// A rowLayout of -1 selects the default row layout.
		final DirAdapter ad = new DirAdapter(
				context,
				entries,
				rowLayout == -1 ? R.layout.li_row_textview : rowLayout,
				null);

		if (listView != null) {
			listView.setAdapter(ad);
		}
		
		return ad;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int which, final long id) {
		// Positions outside entries are ignored, so a stale tap after a refresh cannot index past
		// the list.
		if (which < 0 || which >= entries.size())
			return;
		
		File file = entries.get(which);
		
		// The ".." row is a plain File named "..", matched by its name; the real parent is taken
		// from currentDir.
		if (file.getName().equals("..")) {
			file = currentDir.getParentFile();
			if (directoryCallback == null)
			{
				directoryCallback = NO_OP_DIRECTORY_CALLBACK;
			}
			
			// only a readable parent directory can be entered
			if (file != null && file.canRead())
			{
				currentDir = file;
			}
		} else if (file.isDirectory()) {
			if (directoryChangeListener == null)
			{
				directoryChangeListener = NO_OP_DIRECTORY_CHANGE_LISTENER;
			}
			currentDir = file;
		} else {
			// In directories-only mode a file tap just refreshes.
			if (!dirsOnly && selectionListener != null) {
				// A picked file dismisses the dialog and returns without refreshing. In
				// directories-only mode, or with no listener, execution falls through and the list
				// is only refreshed.
				selectionListener.onFileSelected(file.getAbsolutePath(), file);
				dialog.dismiss();
				return;
			}
		}
		refresh();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

	}

	public static interface FileListener {
		void onFileSelected(String path, File file);
	}

	/**
	 * Empty default implementations, filled in when no callback or listener has been set.
	 */
	public static final DirectoryCallback NO_OP_DIRECTORY_CALLBACK = new DirectoryCallback() {
	};
	
	public static interface DirectoryCallback {
	}
	
	public static final DirectoryChangeListener NO_OP_DIRECTORY_CHANGE_LISTENER = new DirectoryChangeListener() {
	};
	public static interface DirectoryChangeListener {
	}
}
