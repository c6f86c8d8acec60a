package app.core.main.resolver.meta;

import app.apkinfo.ApkInfo;

import java.util.Collection;

/**
 * The resolved APKs, one entry a package; meta is the base APK's.
 */
public class SplitGroup {
    public final ApkInfo meta;
    /**
     * Entries are in the order in which each package's first Uri came.
     */
    public final Collection<SplitEntry> entries;

    public SplitGroup(ApkInfo meta, Collection<SplitEntry> entries) {
        this.meta = meta;
        this.entries = entries;
    }
}
