// Stand-in for Realm's io.realm.DynamicRealmObject (the Realm database cannot run on a desktop JVM).
package io.realm;

public abstract class DynamicRealmObject {
    public abstract void setString(String fieldName, String value);
}
