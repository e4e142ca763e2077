// Stand-in for Realm Java (io.realm.internal.RealmObjectProxy). The in-memory store keeps the
// model instances themselves, so no object is ever such a proxy; the models only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
