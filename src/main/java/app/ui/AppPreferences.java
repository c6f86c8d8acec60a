/*
 * Opens the app's private preferences file named after the package plus "_preferences", and keeps
 * the most recently created instance in a static field.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public final SharedPreferences prefs;
    public static AppPreferences instance;
    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Set the static instance reference
        instance = this;
    }
}
