/*
 * Source of APKs backed by a list of AppInfo that is consumed from front to back.
 */
package app.main;

import android.util.Log;

import java.util.List;

import app.main.model.AppInfo;

/**
 * Wrapper for list of apk
 */
public class ListApkSource implements ApkSource {
    /**
     * Stored as given, so next removes entries from the caller's own list.
     */
    public final List<AppInfo> apps;
    public AppInfo current;

    public ListApkSource(List<AppInfo> apps) {
        this.apps = apps;
    }

    public String getAppName() {
        try {
            // Only a single-app list has a name; an empty or multi-app list gives null. Any
            // exception is logged and also yields null.
            return apps.size() == 1 ? apps.get(0).getAppName() : null;
        } catch (Exception e) {
            Log.w("DefaultApkSource", "Unable to get app name", e);
            return null;
        }
    }

    /**
     * Moves the head of the list into current. On an empty list it returns false and leaves
     * current unchanged.
     */
    public boolean next() {
        if (apps.size() == 0) return false;
        current = apps.remove(0);
        return true;
    }

    @Override
    public void close() {
        Closeables.closeQuietly(this);
    }
}
