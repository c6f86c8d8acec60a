/*
 * Holds a static closeQuietly for ApkSource values; ListApkSource.close calls it.
 */
package app.main;

public final class Closeables {
    public static void closeQuietly(ApkSource closeable) {
    }
}
