// Stand-in for Realm's io.realm.RealmResults (the Realm database cannot run on a desktop JVM).
package io.realm;

import java.util.ArrayList;

/**
 * The answer of a query: the stored objects themselves, in query order.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }

    /** @throws IndexOutOfBoundsException when there are no results, as Realm does. */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /** Removes these objects from the store. */
    public boolean deleteAllFromRealm() {
        // Realm demands a write transaction here; this does not.
        boolean deleted = false;
        for (E object : this) {
            deleted |= Realm.remove(object);
        }
        clear();
        return deleted;
    }
}
