/*
 * Receives a file chosen in FileChooser and logs its base name, the chooser's file name and the
 * full path. It then passes the path string to MainActivity.openApk to open it.
 */
package app.main;

import android.util.Log;

import com.valsarex.managerapk.MainActivity;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import app.ui.FileChooser.FileListener;

public final class ApkFileSelectedListener implements FileListener {
    public final MainActivity activity;

    public ApkFileSelectedListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onFileSelected(String fileName, File pathFile) {
        StringBuilder builder = new StringBuilder().append("Filename: ");
        String path = String.valueOf(pathFile);
        String baseName = null;
        // Keeps everything after the last '/' or '\' separator. With no separator,
        // indexOfLastSeparator gives -1, so the whole path is kept.
        String name = path.substring(FilenameUtils.indexOfLastSeparator(path) + 1);
        if (name != null) {
            // strip the extension, unless the last dot belongs to a directory part
            int lastIndexOf = name.lastIndexOf('.');
            if (FilenameUtils.indexOfLastSeparator(name) > lastIndexOf) {
                lastIndexOf = -1;
            }
            // Example: in "app.v2.apk" the last dot is at index 6, which gives "app.v2". A name
            // without a dot is kept whole.
            baseName = lastIndexOf == -1 ? name : name.substring(0, lastIndexOf);
        }
        Log.i(BaseActivity.TAG, builder.append(baseName).toString());
        Log.i(BaseActivity.TAG, "Path: " + fileName);
        Log.i(BaseActivity.TAG, "pathFile: " + pathFile);
        activity.openApk(String.valueOf(pathFile));
    }
}
