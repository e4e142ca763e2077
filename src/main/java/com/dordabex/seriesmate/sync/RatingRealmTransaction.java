/*
 * Realm transaction that RatingSyncCallback runs after Trakt accepts a rating change. It sets the
 * favorite flag from the user rating already stored on each object (any rating above zero counts
 * as a favorite). It then saves the objects through DatabaseManager.updateItems under the rated
 * data source. For an episode it may also start a history export that marks a newly rated,
 * unwatched episode as watched.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

import java.util.Iterator;

class RatingRealmTransaction implements Realm.Transaction {
    final RatingSyncCallback outer;

    RatingRealmTransaction(RatingSyncCallback outer) {
        this.outer = outer;
    }

    @Override
    public void execute(Realm realm) {
        // An empty list means the whole show was rated
        if(this.outer.list.isEmpty()) {
            this.outer.show.setInFavorites(this.outer.show.getUserRating() > 0);
            // Adding the show changes the list shared with the callback, so the later snackbar
            // sees a single item that is the show.
            this.outer.list.add(this.outer.show);
            DatabaseManager.getInstance().updateItems(realm, false, this.outer.list, Values.DATASOURCE.RATED, Values.ITEM.SHOW);
        } else {
            Iterator iterator = this.outer.list.iterator();

            while(iterator.hasNext()) {
                TraktItem item = (TraktItem)iterator.next();
                item.setInFavorites(item.getUserRating() > 0);
            }
            // Only the first element decides the item type: a list starting with a Season is saved
            // as seasons, and anything else as episodes.
            TraktItem firstItem = (TraktItem)this.outer.list.get(0);

            Values.ITEM itemType;
            if(firstItem instanceof Season) {
                itemType = Values.ITEM.SEASON;
            } else {
                itemType = Values.ITEM.EPISODE;
                // A rated episode that is not yet watched may also be marked as watched
                if(firstItem instanceof Episode && firstItem.getUserRating() > 0 && !firstItem.isInWatchedlist() && PreferenceUtils.isTraktMarkAsSeen(this.outer.activity)) {
                    // Only the first item is checked, but the whole list is exported. The null
                    // listener and showResult false keep this second sync silent.
                    TraktSync.exportHistory(this.outer.activity, this.outer.realm, this.outer.show, this.outer.list, TraktApi.SyncType.ADD, null, false);
                }
            }
            DatabaseManager.getInstance().updateItems(realm, false, this.outer.list, Values.DATASOURCE.RATED, itemType);
        }

    }
}
