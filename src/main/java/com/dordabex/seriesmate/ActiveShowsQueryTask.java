/*
 * Builds a Realm query for shows in the watched list, the collection or the watchlist, narrows it
 * with DatabaseManager.applyRestrictions and runs it asynchronously on the task's Realm. Results
 * that are already loaded go straight to the callback. Otherwise a listener registration and a
 * delayed load check are both handed to ThreadUtils, and the next change notification delivers the
 * results.
 */
package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

class ActiveShowsQueryTask implements Runnable {
    final DatabaseManager outer;
    final Realm realm;
    final ShowPreferences filter;
    final DatabaseManager.ResultsCallback callback;

    ActiveShowsQueryTask(DatabaseManager outer, Realm realm, ShowPreferences filter, DatabaseManager.ResultsCallback callback) {
        this.outer = outer;
        this.realm = realm;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public void run() {
        RealmQuery<Show> activeQuery = realm.where(Show.class);
        // The group keeps the three OR'd flags apart from the AND conditions that
        // applyRestrictions appends after it.
        activeQuery.beginGroup();
        activeQuery.equalTo("isInWatchedlist", true);
        activeQuery.or();
        activeQuery.equalTo("isInCollection", true);
        activeQuery.or();
        activeQuery.equalTo("isInWatchlist", true);
        activeQuery.endGroup();
        outer.applyRestrictions(activeQuery, filter);
        final RealmResults<Show> results = activeQuery.findAllAsync();
        // The change listener is only registered for results still pending, so loaded results must
        // be delivered here.
        if(results.isLoaded()) {
            callback.onResults(results);
        } else {
            ThreadUtils.runOnMainThread(new ActiveShowsListenerRegistration(this, results));
            // After 150 ms, results that are still not loaded are passed to load().
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!results.isLoaded()) {
                        results.load();
                    }
                }
            }, 150);
        }
    }
}
