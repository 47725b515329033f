// Stand-in for Realm's io.realm.DynamicRealm (the Realm database cannot run on a desktop JVM).
package io.realm;

/**
 * The store as a migration sees it. The in-memory store never holds data of an older schema
 * version, so no migration is ever handed one.
 */
public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
