/*
 * Realm transaction that HistorySyncCallback runs once Trakt accepts a history change. It writes
 * the watched state, taken from the callback's sync type, onto the show or onto each listed item,
 * reading everything through the callback it was given.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import io.realm.Realm;

import java.util.Iterator;

import org.joda.time.DateTime;

class HistoryRealmTransaction implements Realm.Transaction {
    final HistorySyncCallback outer;

    HistoryRealmTransaction(HistorySyncCallback outer) {
        this.outer = outer;
    }

    @Override
    public void execute(Realm realm) {
        // An empty list means the whole show was synced
        if(this.outer.list.isEmpty()) {
            this.outer.show.setInWatchedlist(this.outer.type == TraktApi.SyncType.ADD);
        } else {
            Iterator iterator = this.outer.list.iterator();

            while(iterator.hasNext()) {
                TraktItem item = (TraktItem)iterator.next();
                item.setInWatchedlist(this.outer.type == TraktApi.SyncType.ADD);
                // The item is stamped with the current time on both ADD and REMOVE, each with its
                // own DateTime.
                item.setLastWatchedAt(new DateTime());
            }
        }

    }
}
