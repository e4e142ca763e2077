// Stand-in for Realm Java (io.realm.RealmMigration). An in-memory store starts empty at the
// configured schema version, so no migration is ever run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
