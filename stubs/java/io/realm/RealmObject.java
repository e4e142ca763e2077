// Stand-in for Realm Java (io.realm.RealmObject). A managed object is the very instance the
// in-memory store keeps, so its setters change the stored data.
package io.realm;

public abstract class RealmObject {
    /** The store holding this instance; null while unmanaged. */
    transient RealmStore realm$store;
    /** Set once the instance has been deleted from its store. */
    transient boolean realm$deleted;

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public final boolean isValid() {
        return !realm$deleted;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object is no longer managed by Realm. Has it been deleted?");
        }
        realm$store.delete(this);
    }
}
