package app.selection;

import java.util.HashSet;

/**
 * A (fairly most common) specialization of {@link KeySelection.KeyStore} that is
 * internally based on a {@code HashSet}.
 *
 * @param <Key> the type of the unique keys of items being selected.
 */
public class KeySet<Key> implements KeySelection.KeyStore<Key> {
    /**
     * Exposed directly; callers add and clear keys here, then notify the listeners themselves.
     */
    public final HashSet<Key> keys = new HashSet<>();
}
