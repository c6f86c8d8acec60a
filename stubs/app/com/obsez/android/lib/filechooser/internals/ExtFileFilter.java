package com.obsez.android.lib.filechooser.internals;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the filter of the file chooser library com.obsez.android.lib.filechooser (no registry
 * serves it): lets directories through, and files whose extension is one of the given ones, ignoring
 * case.
 */
public class ExtFileFilter implements FileFilter {
    public final boolean dirsOnly;
    public final boolean showHidden;
    public final String[] extensions;

    public ExtFileFilter(boolean dirsOnly, boolean showHidden, String[] extensions) {
        this.dirsOnly = dirsOnly;
        this.showHidden = showHidden;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (!showHidden && file.isHidden()) return false;
        if (file.isDirectory()) return true;
        if (dirsOnly) return false;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot == -1) return false;
        for (String allowed : extensions) {
            if (allowed.equalsIgnoreCase(name.substring(dot + 1))) return true;
        }
        return false;
    }
}
