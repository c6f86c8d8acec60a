/*
 * Kinds of input a SourceResult can describe: APK files, or unknown.
 */
package app.core.main.resolver.parse.source;

public enum FileType {
    APK_FILES,
    UNKNOWN
}
