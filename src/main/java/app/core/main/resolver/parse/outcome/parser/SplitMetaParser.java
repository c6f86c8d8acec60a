package app.core.main.resolver.parse.outcome.parser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.apkinfo.ApkInfo;
import app.core.main.resolver.handlers.MetaHandler;
import app.core.main.resolver.meta.SplitEntry;
import app.core.main.resolver.meta.SplitGroup;
import app.core.main.resolver.meta.SplitItem;
import app.core.main.resolver.parse.outcome.ResolveError;
import app.core.main.resolver.parse.outcome.ResolveOutcome;
import app.core.main.resolver.parse.reader.PackageInfoReader;
import app.core.main.resolver.parse.source.android.ResolveRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each APK of a request, lets the handlers fill its meta and groups the items by package.
 */
public class SplitMetaParser {
    public final Context context;
    public final PackageInfoReader reader;
    /**
     * Handlers run in list order for each APK. With none, no item is required, so resolve fails
     * with "No base APK".
     */
    public final List<MetaHandler> handlers = new ArrayList<>();

    public SplitMetaParser(Context context, PackageInfoReader reader) {
        this.context = context;
        this.reader = reader;
    }

    /**
     * Fails when an APK cannot be parsed or no base APK is among them; throws when one cannot be
     * read.
     */
    public ResolveOutcome resolve(ResolveRequest request) throws IOException {
        // one entry a package, in the order of the uris
        final Map<String, SplitEntry> entries = new LinkedHashMap<>();
        ApkInfo meta = null;
        // For example, uris [config.apk, base.apk, other.apk] of packages p, p, q give entries p
        // [config, base] then q [other], and meta is base's.
        for (Uri uri : request.uris) {
            // A failed copy throws before the try, and copyToCache deletes its own partial file.
            final File apk = reader.copyToCache(uri, request.resolver);
            final SplitItem item = new SplitItem();
            try {
                final PackageInfo info = reader.read(apk);
                if (info == null) {
                    // Returning here still deletes the copy in finally. The items read so far are
                    // dropped.
                    return new ResolveOutcome(false, null,
                            new ResolveError("Unable to parse the APK " + uri, true));
                }
                for (MetaHandler handler : handlers) {
                    handler.handle(apk, info, item);
                }
            } finally {
                apk.delete();
            }
            // APKs with the same package name share one entry. A null name is a key too.
            SplitEntry entry = entries.get(item.packageName());
            if (entry == null) {
                entry = new SplitEntry();
                entries.put(item.packageName(), entry);
            }
            entry.add(item);
            // the group's meta is the first base APK's
            if (meta == null && item.required()) {
                meta = item.meta;
            }
        }
        // A request with no Uris also ends here.
        if (meta == null) {
            return new ResolveOutcome(false, null, new ResolveError("No base APK", true));
        }
        return new ResolveOutcome(true, new SplitGroup(meta, entries.values()), null);
    }
}
