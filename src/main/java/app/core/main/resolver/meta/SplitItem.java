package app.core.main.resolver.meta;

import app.apkinfo.ApkInfo;

/**
 * One APK of a group, with the meta the handlers fill in.
 */
public class SplitItem {
    public final ApkInfo meta = new ApkInfo();
    // null for the base APK
    public String splitName;
    /**
     * Set by SplitMetaHandler: true only for the base APK.
     */
    public boolean required;

    public boolean required() {
        return required;
    }

    public String packageName() {
        return meta.packageName;
    }
}
