package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class Preferences {
    public final SharedPreferences prefs;

    public Preferences(final Context context) {
        prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        new e.e.b.i();
    }


    public void putBoolean2(final String key, final boolean value) {
        // apply() writes to disk asynchronously; the new value is visible in memory at once.
        prefs.edit().putBoolean(key, value).apply();
    }


    public void putString2(final String key, final String value) {
        // Rejects a null value before anything is written.
        Objects.requireNonNull(value);
        prefs.edit().putString(key, value).apply();
    }

}
