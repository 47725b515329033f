// Stand-in for Realm's io.realm.RealmObject (the Realm database cannot run on a desktop JVM).
package io.realm;

/**
 * Base class of the stored model classes. It holds no instance fields, so Gson writes only the
 * model's own fields.
 */
public abstract class RealmObject {
}
