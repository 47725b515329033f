// Stand-in for Realm's io.realm.RealmObjectSchema (the Realm database cannot run on a desktop JVM).
package io.realm;

public abstract class RealmObjectSchema {

    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType);

    public abstract RealmObjectSchema transform(Function function);

    public abstract RealmObjectSchema renameField(String currentFieldName, String newFieldName);

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
