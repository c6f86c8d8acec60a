/*
 * Marker type for a source of APKs. Extending AutoCloseable lets implementations be used in
 * try-with-resources.
 */
package app.main;

public interface ApkSource extends AutoCloseable {
}
