/*
 * Declares an empty public class with no fields or methods.
 */
package app.apkinfo;

public class ApkPlaceholder {
}
