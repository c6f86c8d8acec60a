package app.selection;

import androidx.lifecycle.MutableLiveData;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Allows to manage selection of distinct items by storing their unique
 * {@code keys} (identifiers) and notifying listeners.
 *
 * @param <Key> the type of the unique keys of items being selected.
 * @see KeySet
 */
public class KeySelection<Key> {
    public final KeyStore<Key> store;
    /**
     * Listeners are kept in a HashSet: adding the same listener twice registers it once, and the
     * notification order is unspecified.
     */
    public final Set<SelectionListener<Key>> listeners = new HashSet<>();
    public final MutableLiveData<KeySelection<Key>> changeNotifier = new MutableLiveData<>(this);

    /**
     * Creates a new {@link KeySelection} with the given {@code store}.
     *
     * @param store the store to hold selection.
     */
    public KeySelection(KeyStore<Key> store) {
        this.store = store;
    }


    /**
     * An abstract key store to store the selection.
     *
     * @param <Key> the type of the unique keys of items being selected.
     */
    public interface KeyStore<Key> {
    }



    /**
     * WorkDoneRunnable calls these after it changes the store, passing true as value for keys it
     * has just added.
     */
    public interface SelectionListener<Key> {
        void onSelectionChanged(KeySelection<Key> selection, Collection<Key> keys,
            boolean value);
        void onSelectionCleared(KeySelection<Key> selection);
    }

}
