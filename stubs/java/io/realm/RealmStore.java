// Stand-in for Realm Java: the in-memory store behind one RealmConfiguration (not a Realm class).
// It keeps the managed model instances per class, copies object graphs in by @PrimaryKey, reads
// the models' fields by reflection, serialises writes with one lock and tells the live results
// of each commit.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped on every change, so results know when to evaluate again. */
    volatile long version;
    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final Set<RealmResults<?>> watched = Collections.newSetFromMap(new IdentityHashMap<>());

    private static final class Table {
        final List<RealmObject> rows = new ArrayList<>();
        final Map<Object, RealmObject> byKey = new HashMap<>();
    }

    static synchronized RealmStore of(RealmConfiguration configuration) {
        // Stores live only in this process's memory and are found by the configuration's name, so
        // two configurations with one name share a store, and every store is gone once cleared;
        // Realm itself keeps each store in a file on disk that outlives the process.
        return STORES.computeIfAbsent(configuration.name, name -> new RealmStore());
    }

    /** A new application process starts with empty in-memory stores. */
    static synchronized void clearAll() {
        STORES.clear();
    }

    // ---- model metadata -------------------------------------------------------------------

    /** The stored fields of a model class, found by reflection. */
    static final class Model {
        final Map<String, Field> fields = new LinkedHashMap<>();
        final List<Field> links = new ArrayList<>();
        Field primaryKey;
    }

    /**
     * Stored fields are the non-static, non-transient, non-final fields without @Ignore, up to
     * RealmObject. A model that carries realmGet$ accessors stores just the fields they name.
     */
    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, c -> {
            Set<String> accessors = new HashSet<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (m.getName().startsWith("realmGet$")) {
                        accessors.add(m.getName().substring("realmGet$".length()));
                    }
                }
            }
            Model model = new Model();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)
                            || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)
                            || (!accessors.isEmpty() && !accessors.contains(f.getName()))
                            || model.fields.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    model.fields.put(f.getName(), f);
                    if (RealmObject.class.isAssignableFrom(f.getType()) || RealmList.class.isAssignableFrom(f.getType())) {
                        model.links.add(f);
                    }
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        model.primaryKey = f;
                    }
                }
            }
            return model;
        });
    }

    /** The field behind one step of a query path; throws like Realm for an unknown name. */
    static Field field(Class<?> type, String name) {
        Field f = model(type).fields.get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + type.getSimpleName() + "'.");
        }
        return f;
    }

    /** The model class a link field leads to: its type, or a RealmList's element type. */
    static Class<?> target(Field f) {
        if (RealmObject.class.isAssignableFrom(f.getType())) {
            return f.getType();
        }
        Type t = f.getGenericType();
        if (RealmList.class.isAssignableFrom(f.getType()) && t instanceof ParameterizedType) {
            Type element = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return (Class<?>) element;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + f.getName() + "' does not link to a Realm class.");
    }

    static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reading --------------------------------------------------------------------------

    /** A snapshot of the stored objects of one class, in insertion order. */
    synchronized List<RealmObject> rows(Class<?> type) {
        Table table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table.rows);
    }

    private synchronized RealmObject findByKey(Class<?> type, Field key, Object value) {
        Table table = tables.get(type);
        if (table == null) {
            return null;
        }
        RealmObject found = table.byKey.get(value);
        // Realm refuses to change the primary key of a managed object, but nothing here stops the
        // key field of a stored object from changing; such a change is only noticed at this point,
        // when the indexed object no longer holds the key it was filed under, and then the key
        // index is rebuilt from every row.
        if (found != null && !Objects.equals(get(key, found), value)) {
            // A key was changed on a stored object: index the keys again.
            table.byKey.clear();
            for (RealmObject row : table.rows) {
                table.byKey.put(get(key, row), row);
            }
            found = table.byKey.get(value);
        }
        return found;
    }

    // ---- writing --------------------------------------------------------------------------

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Copies an object graph in and returns the managed copy. Objects with a @PrimaryKey that is
     * already stored update the stored object when update is set, and are refused otherwise.
     */
    RealmObject copy(RealmObject source, boolean update, Map<Object, RealmObject> done) {
        if (source == null || source.realm$store == this) {
            return source;
        }
        RealmObject copy = done.get(source);
        if (copy != null) {
            return copy;
        }
        Class<?> type = source.getClass();
        Model model = model(type);
        Object key = model.primaryKey == null ? null : get(model.primaryKey, source);
        copy = model.primaryKey == null ? null : findByKey(type, model.primaryKey, key);
        if (copy != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key
                    + " ('" + type.getSimpleName() + "')");
        }
        boolean created = copy == null;
        if (created) {
            copy = newInstance(type);
        }
        done.put(source, copy);
        for (Field f : model.fields.values()) {
            set(f, copy, copyValue(get(f, source), update, done));
        }
        if (created) {
            add(copy, model, key);
        }
        return copy;
    }

    private Object copyValue(Object value, boolean update, Map<Object, RealmObject> done) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element, update, done));
            }
            return list;
        }
        return value;
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create a " + type.getName() + ": it needs a no-argument constructor", e);
        }
    }

    private synchronized void add(RealmObject object, Model model, Object key) {
        Table table = tables.computeIfAbsent(object.getClass(), c -> new Table());
        table.rows.add(object);
        if (model.primaryKey != null) {
            table.byKey.put(key, object);
        }
        object.realm$store = this;
        version++;
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        Table table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.rows.size(); i++) {
                if (table.rows.get(i) == object) {
                    table.rows.remove(i);
                    break;
                }
            }
            table.byKey.values().removeIf(row -> row == object);
        }
        object.realm$deleted = true;
        version++;
    }

    synchronized void deleteAll(Class<?> type) {
        checkInTransaction();
        Table table = tables.remove(type);
        if (table != null) {
            for (RealmObject row : table.rows) {
                row.realm$deleted = true;
            }
        }
        version++;
    }

    // ---- transactions ---------------------------------------------------------------------

    /**
     * Ends the write transaction of the current thread. On commit, links to deleted objects are
     * cleared (and removed from lists), unmanaged objects that setters linked in are copied in,
     * and the results with listeners are told.
     */
    void endTransaction(boolean commit) {
        List<RealmResults<?>> toNotify;
        try {
            if (commit) {
                // Realm clears links to a deleted object and drops it from lists as soon as it is
                // deleted, and copies an unmanaged object in as soon as it is set on a managed
                // link; this stub does both only here, at commit, so inside the transaction
                // managed objects can still point at deleted or unmanaged ones.
                settleLinks();
            }
            // On cancel (commit false) nothing written during the transaction is undone, only the
            // version moves on and no listener is told; Realm's cancelTransaction instead throws
            // away every change of the transaction.
            synchronized (this) {
                version++;
                toNotify = commit ? new ArrayList<>(watched) : Collections.emptyList();
            }
        } finally {
            writeLock.unlock();
        }
        for (RealmResults<?> results : toNotify) {
            results.onCommit();
        }
    }

    private void settleLinks() {
        List<Class<?>> types;
        synchronized (this) {
            types = new ArrayList<>(tables.keySet());
        }
        Map<Object, RealmObject> done = new IdentityHashMap<>();
        for (Class<?> type : types) {
            List<Field> links = model(type).links;
            if (links.isEmpty()) {
                continue;
            }
            for (RealmObject row : rows(type)) {
                for (Field f : links) {
                    Object value = get(f, row);
                    if (value instanceof RealmObject) {
                        RealmObject linked = (RealmObject) value;
                        if (linked.realm$deleted) {
                            set(f, row, null);
                        } else if (linked.realm$store == null) {
                            set(f, row, copy(linked, true, done));
                        }
                    } else if (value instanceof RealmList) {
                        @SuppressWarnings("unchecked")
                        RealmList<Object> list = (RealmList<Object>) value;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Object element = list.get(i);
                            if (!(element instanceof RealmObject)) {
                                continue;
                            }
                            if (((RealmObject) element).realm$deleted) {
                                list.remove(i);
                            } else if (((RealmObject) element).realm$store == null) {
                                list.set(i, copy((RealmObject) element, true, done));
                            }
                        }
                    }
                }
            }
        }
    }

    synchronized void watch(RealmResults<?> results) {
        watched.add(results);
    }

    synchronized void unwatch(RealmResults<?> results) {
        watched.remove(results);
    }
}
