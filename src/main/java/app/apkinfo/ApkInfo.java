package app.apkinfo;

import e.e.b.i;

import java.nio.charset.StandardCharsets;

/**
 * An object for storing the APK information parsed from JSON.
 */
public class ApkInfo {
    /**
     * The Android package name.
     */
    @e.e.b.z.b("package")
    public String packageName;

    /**
     * The Android version code.
     */
    @e.e.b.z.b("version_code")
    public Long versionCode;

    /**
     * The Android version name.
     */
    @e.e.b.z.b("version_name")
    public String versionName;

    /**
     * The Android application label or name.
     */
    @e.e.b.z.b("label")
    public String label;

    /**
     * Parses and returns the instance of {@link ApkInfo} from JSON representation
     * in the form of a byte array.
     *
     * @param jsonBytes UTF-8 encoded JSON bytes with the ApkInfo string.
     * @return the parsed {@link ApkInfo}; values missing from the JSON are null.
     */
    public static ApkInfo parse(final byte[] jsonBytes) {
        // UTF-8 is given explicitly instead of the platform default charset, so non-ASCII labels
        // and names decode the same on every device. A null array throws.
        return new i().b(new String(jsonBytes, StandardCharsets.UTF_8), ApkInfo.class);
    }
}
