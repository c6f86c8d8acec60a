package app.ui;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<Object> {

	public FileNameComparator(FileChooser fileChooser) {
	}

	@Override
	public int compare(final Object object1, final Object object2) {
		final File file1 = (File) object1;
		final File file2 = (File) object2;
		// Compares names after lowercasing in the default locale. Arguments that are not File
		// objects throw ClassCastException.
		return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
	}
}
