package com.obsez.android.lib.filechooser.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the list adapter of the file chooser library com.obsez.android.lib.filechooser (no
 * registry serves it): one row of {@code rowLayout}, a TextView, per entry, showing the file's name
 * ("..", the parent, is a File of that name); dateFormat is unused, as no date is shown.
 */
public class DirAdapter extends ArrayAdapter<File> {
    public DirAdapter(Context context, List<File> entries, int rowLayout, String dateFormat) {
        super(context, rowLayout, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
