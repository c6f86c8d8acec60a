package app.ui;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {

	public FileNameComparator(FileChooser fileChooser) {
	}

	@Override
	public int compare(final File file1, final File file2) {
		// Compares names after lowercasing in the default locale.
		return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
	}
}
