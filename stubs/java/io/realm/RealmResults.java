// Stand-in for Realm Java (io.realm.RealmResults): a live, read-only list of query matches. On
// the thread that made it, it evaluates its query again whenever the store has changed; after a
// commit its change listeners run on that thread's looper. Iterators work on a snapshot, so
// deleting or committing while iterating is safe.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final RealmQuery.Snapshot<E> query;
    private final Thread owner = Thread.currentThread();
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> items = Collections.emptyList();
    private long evaluatedAt = -1;
    private volatile boolean loaded;

    RealmResults(RealmStore store, RealmQuery.Snapshot<E> query, boolean async) {
        this.store = store;
        this.query = query;
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        if (async && handler != null) {
            // The query is handed on one turn and its result arrives on the next, so listeners
            // registered in between hear of the load.
            handler.post(() -> handler.post(this::deliverLoad));
        } else {
            load();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads an async result at once; true when the result is loaded. */
    public boolean load() {
        if (!loaded) {
            evaluate();
            loaded = true;
        }
        return true;
    }

    public E first() {
        sync();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    /** Deletes every object in the results from the store; must run in a write transaction. */
    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        sync();
        for (E item : items) {
            if (((RealmObject) item).isValid()) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        boolean any = !items.isEmpty();
        evaluate();
        return any;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
        store.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            store.unwatch(this);
        }
    }

    // ---- the list -------------------------------------------------------------------------

    @Override
    public E get(int location) {
        sync();
        return items.get(location);
    }

    @Override
    public int size() {
        sync();
        return items.size();
    }

    @Override
    public Iterator<E> iterator() {
        sync();
        return Collections.unmodifiableList(new ArrayList<>(items)).iterator();
    }

    // ---- keeping up with the store --------------------------------------------------------

    /** Evaluates again on the owning thread when the store has changed since the last time. */
    private void sync() {
        if (loaded && Thread.currentThread() == owner && evaluatedAt != store.version) {
            evaluate();
        }
    }

    private void evaluate() {
        long version = store.version;
        items = query.run();
        evaluatedAt = version;
    }

    private void deliverLoad() {
        load();
        notifyListeners();
    }

    /** Called by the store after each commit while listeners are registered. */
    void onCommit() {
        if (handler != null) {
            handler.post(this::deliverChange);
        } else if (Thread.currentThread() == owner) {
            deliverChange();
        }
    }

    private void deliverChange() {
        if (loaded) {
            sync();
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
