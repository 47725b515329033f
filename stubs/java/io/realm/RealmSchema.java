// Stand-in for Realm's io.realm.RealmSchema (the Realm database cannot run on a desktop JVM).
package io.realm;

public abstract class RealmSchema {
    /** @return the schema of the named class, or null when the store has no such class. */
    public abstract RealmObjectSchema get(String className);
}
