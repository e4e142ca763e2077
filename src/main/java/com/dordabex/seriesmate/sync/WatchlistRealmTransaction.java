/*
 * Realm transaction that WatchlistSyncCallback runs after Trakt accepts a watchlist change. It
 * sets the watchlist flag from the sync type on the show or on each listed item. It then saves the
 * objects through DatabaseManager.updateItems under the watchlist data source with an item type.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;

import io.realm.Realm;

import java.util.Iterator;

class WatchlistRealmTransaction implements Realm.Transaction {
    final WatchlistSyncCallback outer;

    WatchlistRealmTransaction(WatchlistSyncCallback outer) {
        this.outer = outer;
    }

    @Override
    public void execute(Realm realm) {
        // An empty list means the whole show was synced
        if(this.outer.list.isEmpty()) {
            this.outer.show.setInWatchlist(this.outer.type == TraktApi.SyncType.ADD);
            // As in the rating transaction, the show is appended to the shared list, so
            // updateItems has an item to store and the snackbar sees the show itself.
            this.outer.list.add(this.outer.show);
            DatabaseManager.getInstance().updateItems(realm, false, this.outer.list, Values.DATASOURCE.WATCHLIST, Values.ITEM.SHOW);
        } else {
            Iterator iterator = this.outer.list.iterator();

            while(iterator.hasNext()) {
                TraktItem item = (TraktItem)iterator.next();
                item.setInWatchlist(this.outer.type == TraktApi.SyncType.ADD);
            }
            // Only the first element decides the type: a list starting with a Season is saved as
            // seasons, and anything else as episodes.
            Values.ITEM itemType = this.outer.list.get(0) instanceof Season ? Values.ITEM.SEASON : Values.ITEM.EPISODE;
            DatabaseManager.getInstance().updateItems(realm, false, this.outer.list, Values.DATASOURCE.WATCHLIST, itemType);
        }

    }
}
