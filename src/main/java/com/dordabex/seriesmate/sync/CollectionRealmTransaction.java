/*
 * Realm transaction that CollectionSyncCallback runs after Trakt accepts a collection change. It
 * reads the callback's list, show and sync type and writes the collected state onto the local
 * objects, changing the show itself when the list is empty.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import io.realm.Realm;

import java.util.Iterator;

import org.joda.time.DateTime;

class CollectionRealmTransaction implements Realm.Transaction {
    final CollectionSyncCallback outer;

    CollectionRealmTransaction(CollectionSyncCallback outer) {
        this.outer = outer;
    }

    @Override
    public void execute(Realm realm) {
        // An empty list means the whole show was synced
        if(this.outer.list.isEmpty()) {
            // ADD sets the show as collected and REMOVE clears it.
            this.outer.show.setInCollection(this.outer.type == TraktApi.SyncType.ADD);
        } else {
            Iterator iterator = this.outer.list.iterator();

            while(iterator.hasNext()) {
                TraktItem item = (TraktItem)iterator.next();
                item.setInCollection(this.outer.type == TraktApi.SyncType.ADD);
                // Each item gets its own current timestamp. This happens on REMOVE as well, so the
                // collected time is overwritten even when the item leaves the collection.
                item.setCollectedAt(new DateTime());
            }
        }

    }
}
