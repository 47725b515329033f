// Stand-in for Realm's io.realm.Realm (the Realm database cannot run on a desktop JVM): an in-memory store.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A handle on the in-memory store. The stored objects live for the life of the app process and
 * every instance sees the same data.
 */
public class Realm {
    private static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    /** Called once when the app process starts; the process starts with an empty store. */
    public static void init(Context context) {
        store.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** The stored data outlives each instance, so closing frees nothing. */
    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        // Realm rolls the writes back if the block throws; here they stay.
        transaction.execute(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(stored(clazz));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        // Stores the object itself with no duplicate-key check; Realm returns a managed copy.
        stored(object.getClass()).add(object);
        return object;
    }

    /** Stores the object, replacing the stored one of its class with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        List<Object> objects = stored(object.getClass());
        Object value = valueOf(key, object);
        objects.removeIf(other -> Objects.equals(valueOf(key, other), value));
        objects.add(object);
        return object;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    static boolean remove(Object object) {
        return stored(object.getClass()).remove(object);
    }

    private static List<Object> stored(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
