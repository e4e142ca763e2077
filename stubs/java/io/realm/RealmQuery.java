// Stand-in for Realm Java (io.realm.RealmQuery). Conditions read the model fields by reflection;
// a field name may be a dotted path through links ("ids.trakt") and lists (any element matches).
// Conditions are ANDed; or() starts another alternative of the current group.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    /** The open groups, outermost first; each is a list of alternatives, each a list of conditions. */
    private final List<List<List<Predicate<Object>>>> groups = new ArrayList<>();
    private final List<Comparator<Object>> orders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        beginGroup();
    }

    // ---- conditions -----------------------------------------------------------------------

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return where(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return where(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return where(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return whereNumber(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return whereNumber(fieldName, v -> v != null && compare(v, value) < 0);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, long from, long to) {
        return whereNumber(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return where(fieldName, v -> v instanceof String && value != null
                && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.add(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Unbalanced endGroup(): there is no open group.");
        }
        Predicate<Object> group = toPredicate(groups.remove(groups.size() - 1));
        return add(group);
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> group = groups.get(groups.size() - 1);
        group.add(new ArrayList<>());
        return this;
    }

    // ---- sorting --------------------------------------------------------------------------

    /** Sorts on this field after any earlier sort fields. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Path path = new Path(clazz, fieldName);
        Comparator<Object> order = (a, b) -> compareForSort(path.first(a), path.first(b));
        orders.add(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return this;
    }

    // ---- finding --------------------------------------------------------------------------

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.store, snapshot(), false);
    }

    /** Loads on a later turn of this thread's looper (at once on a thread without one). */
    public RealmResults<E> findAllAsync() {
        // A real Realm throws IllegalStateException for an async query on a thread without a
        // looper, rather than loading at once.
        return new RealmResults<>(realm.store, snapshot(), true);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAllAsync();
    }

    /** The first match (in sort order, if sorted), or null. */
    public E findFirst() {
        List<E> found = snapshot().run();
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- evaluation -----------------------------------------------------------------------

    /** A fixed copy of this query, so later conditions leave earlier results alone. */
    private Snapshot<E> snapshot() {
        // Groups left open are closed here.
        Predicate<Object> filter = null;
        for (int i = groups.size() - 1; i >= 0; i--) {
            List<List<Predicate<Object>>> group = new ArrayList<>();
            for (List<Predicate<Object>> alternative : groups.get(i)) {
                group.add(new ArrayList<>(alternative));
            }
            if (filter != null) {
                group.get(group.size() - 1).add(filter);
            }
            filter = toPredicate(group);
        }
        return new Snapshot<>(realm.store, clazz, filter, new ArrayList<>(orders));
    }

    static final class Snapshot<E> {
        private final RealmStore store;
        private final Class<E> clazz;
        private final Predicate<Object> filter;
        private final List<Comparator<Object>> orders;

        Snapshot(RealmStore store, Class<E> clazz, Predicate<Object> filter, List<Comparator<Object>> orders) {
            this.store = store;
            this.clazz = clazz;
            this.filter = filter;
            this.orders = orders;
        }

        List<E> run() {
            List<E> found = new ArrayList<>();
            for (RealmObject row : store.rows(clazz)) {
                if (filter.test(row)) {
                    found.add(clazz.cast(row));
                }
            }
            if (!orders.isEmpty()) {
                found.sort((a, b) -> {
                    for (Comparator<Object> order : orders) {
                        int c = order.compare(a, b);
                        if (c != 0) {
                            return c;
                        }
                    }
                    return 0;
                });
            }
            return found;
        }
    }

    /**
     * Unlike whereNumber, the field's type is not checked here, so a value of the wrong type (a
     * String compared with an int field) simply never matches; a real Realm throws
     * IllegalArgumentException for such a mismatch.
     */
    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Path path = new Path(clazz, fieldName);
        return add(row -> path.any(row, 0, test));
    }

    private RealmQuery<E> whereNumber(String fieldName, Predicate<Object> test) {
        Class<?> type = new Path(clazz, fieldName).leafType();
        if (type.isPrimitive() ? type == boolean.class || type == char.class : !Number.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was "
                    + type.getSimpleName() + ", expected a number.");
        }
        return where(fieldName, test);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.get(groups.size() - 1);
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /** Any alternative whose conditions all hold; empty alternatives are skipped. */
    private static Predicate<Object> toPredicate(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        for (List<Predicate<Object>> alternative : group) {
            if (!alternative.isEmpty()) {
                alternatives.add(alternative);
            }
        }
        if (alternatives.isEmpty()) {
            return row -> true;
        }
        return row -> {
            for (List<Predicate<Object>> alternative : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : alternative) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    /** A field path, checked against the model classes when the condition is made. */
    private static final class Path {
        private final Field[] steps;

        Path(Class<?> type, String fieldName) {
            String[] names = fieldName.split("\\.");
            steps = new Field[names.length];
            for (int i = 0; i < names.length; i++) {
                steps[i] = RealmStore.field(type, names[i]);
                if (i < names.length - 1) {
                    type = RealmStore.target(steps[i]);
                }
            }
        }

        /** Whether any value at the end of the path passes; a missing link gives null. */
        boolean any(Object object, int step, Predicate<Object> test) {
            Object value = RealmStore.get(steps[step], object);
            if (step == steps.length - 1) {
                return test.test(value);
            }
            if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    if (element != null && any(element, step + 1, test)) {
                        return true;
                    }
                }
                return false;
            }
            return value == null ? test.test(null) : any(value, step + 1, test);
        }

        Class<?> leafType() {
            return steps[steps.length - 1].getType();
        }

        Object first(Object object) {
            Object[] found = new Object[1];
            any(object, 0, v -> {
                found[0] = v;
                return true;
            });
            return found[0];
        }
    }

    private static boolean same(Object value, Object expected, Case casing) {
        if (value == null || expected == null) {
            return value == expected;
        }
        if (value instanceof Number && expected instanceof Number) {
            return compare(value, expected) == 0;
        }
        if (value instanceof String && expected instanceof String) {
            return fold((String) value, casing).equals(fold((String) expected, casing));
        }
        return value.equals(expected);
    }

    /**
     * Folds every Unicode letter with the root locale; a real Realm's case-insensitive matching
     * covers only Latin-1 characters, so other letters still compare case-sensitively there.
     */
    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static int compare(Object a, Object b) {
        if (integral(a) && integral(b)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }

    /** Nulls first; strings ignoring case first; numbers, booleans and dates by value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareForSort(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b);
        }
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }
}
