// Stand-in for Realm's io.realm.RealmMigration (the Realm database cannot run on a desktop JVM).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
