// Stand-in for Realm's io.realm.RealmList (the Realm database cannot run on a desktop JVM).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A plain list of model objects; Gson fills it through the no-arg constructor.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
