// Stand-in for Realm's io.realm.Sort (the Realm database cannot run on a desktop JVM).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
