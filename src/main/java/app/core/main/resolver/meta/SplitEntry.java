package app.core.main.resolver.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * The APKs of one package: its base and its splits.
 */
public class SplitEntry {
    private final List<SplitItem> items = new ArrayList<>();

    public void add(SplitItem item) {
        items.add(item);
    }

    /**
     * Returns the list itself, not a copy, so callers can change it.
     */
    public List<SplitItem> items() {
        return items;
    }
}
