package e.f.a.a.a.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the file chooser library's list adapter (no registry serves it): one row of
 * {@code rowLayout}, a TextView, per entry, showing the file's name ("..", the parent, is a File of
 * that name).
 */
public class a extends ArrayAdapter<File> {
    public a(Context context, List<File> entries, int rowLayout, String unused) {
        super(context, rowLayout, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
