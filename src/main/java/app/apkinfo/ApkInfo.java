package app.apkinfo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

/**
 * An object for storing the APK information parsed from JSON.
 */
public class ApkInfo {
    /**
     * The Android package name.
     */
    @SerializedName("package")
    public String packageName;

    /**
     * The Android version code.
     */
    @SerializedName("version_code")
    public Long versionCode;

    /**
     * The Android version name.
     */
    @SerializedName("version_name")
    public String versionName;

    /**
     * The Android application label or name.
     */
    @SerializedName("label")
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
        return new Gson().fromJson(new String(jsonBytes, StandardCharsets.UTF_8), ApkInfo.class);
    }
}
