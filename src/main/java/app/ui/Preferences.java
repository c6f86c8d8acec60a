/*
 * Wraps the private shared-preferences file named "PREFERENCES". Each write is committed with
 * apply, which returns at once and saves to disk asynchronously.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class Preferences {
    public final SharedPreferences sharedPreferences;

    public Preferences(final Context context) {
        sharedPreferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }


    public void putBoolean(final String key, final boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }


    public void putString(final String key, final String value) {
        // A null value throws NullPointerException here, before any edit is made.
        Objects.requireNonNull(value);
        sharedPreferences.edit().putString(key, value).apply();
    }

}
