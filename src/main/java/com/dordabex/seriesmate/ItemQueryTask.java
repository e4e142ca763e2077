/*
 * Runs a list query for one kind of item (show, season or episode) flagged by a data source,
 * narrowed by applyRestrictions and sorted by the given field, on the task's Realm. Async results
 * that are already loaded go straight to the callback. Otherwise a listener registration for that
 * kind and a delayed load check are handed to ThreadUtils, and the listener delivers the results
 * on the next change, then removes itself.
 */
package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

class ItemQueryTask implements Runnable {
    final DatabaseManager outer;
    final Values.DATASOURCE datasource;
    final Values.ITEM item;
    final Realm realm;
    final ShowPreferences filter;
    final String sortField;
    final Sort sortOrder;
    final DatabaseManager.ResultsCallback callback;

    ItemQueryTask(DatabaseManager outer, Values.DATASOURCE datasource, Values.ITEM item, Realm realm, ShowPreferences filter, String sortField, Sort sortOrder, DatabaseManager.ResultsCallback callback) {
        this.outer = outer;
        this.datasource = datasource;
        this.item = item;
        this.realm = realm;
        this.filter = filter;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The same flag field that getItemsWithFlag uses, shared by all three branches.
        final String flag = outer.getFlagField(datasource);
        switch (item) {
            case SHOW:
                RealmQuery<Show> showQuery = realm.where(Show.class);
                // Show lists also drop shows hidden from that list: isHidden for the watched list
                // and isHiddenCollected for the collection. Other sources have no hidden filter.
                if (datasource == Values.DATASOURCE.WATCHEDLIST) {
                    showQuery.equalTo("isHidden", false);
                } else if (datasource == Values.DATASOURCE.COLLECTION) {
                    showQuery.equalTo("isHiddenCollected", false);
                }
                showQuery.equalTo(flag, true);
                outer.applyRestrictions(showQuery, filter);
                // The sort field must exist on Show, because Realm rejects an unknown field name.
                final RealmResults<Show> shows = showQuery.findAllSortedAsync(sortField, sortOrder);
                // The change listener is only registered for results still pending, so loaded
                // results are delivered here.
                if (shows.isLoaded()) {
                    callback.onResults(shows);
                } else {
                    // The registration attaches a ShowsChangeListener. The delayed task, 150 ms
                    // later, forces a query that is still pending to load.
                    ThreadUtils.runOnMainThread(new ShowsListenerRegistration(this, shows));
                    // After 150 ms, results that are still not loaded are passed to load().
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!shows.isLoaded()) {
                                shows.load();
                            }
                        }
                    }, 150);
                }
                break;
            // Seasons and episodes follow the same pattern, without hidden filters.
            case SEASON:
                RealmQuery<Season> seasonQuery = realm.where(Season.class);
                seasonQuery.equalTo(flag, true);
                outer.applyRestrictions(seasonQuery, filter);
                final RealmResults<Season> seasons = seasonQuery.findAllSortedAsync(sortField, sortOrder);
                if (seasons.isLoaded()) {
                    callback.onResults(seasons);
                } else {
                    ThreadUtils.runOnMainThread(new SeasonsListenerRegistration(this, seasons));
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!seasons.isLoaded()) {
                                seasons.load();
                            }
                        }
                    }, 150);
                }
                break;
            case EPISODE:
                RealmQuery<Episode> episodeQuery = realm.where(Episode.class);
                episodeQuery.equalTo(flag, true);
                outer.applyRestrictions(episodeQuery, filter);
                final RealmResults<Episode> episodes = episodeQuery.findAllSortedAsync(sortField, sortOrder);
                if (episodes.isLoaded()) {
                    callback.onResults(episodes);
                } else {
                    ThreadUtils.runOnMainThread(new EpisodesListenerRegistration(this, episodes));
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!episodes.isLoaded()) {
                                episodes.load();
                            }
                        }
                    }, 150);
                }
                break;
            // Any other item type delivers null to the callback.
            default:
                if (callback != null) {
                    callback.onResults(null);
                }
                break;
        }
    }
}
