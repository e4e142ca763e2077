/*
 * First-stage callback of getUpcomingEpisodesAsync. It carries the window, Realm, filter, sort
 * order and final callback, and when ActiveShowsQueryTask delivers the active shows, it hands an
 * UpcomingEpisodesTask for them to ThreadUtils.runOnMainThread.
 */
package com.dordabex.seriesmate;

import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

class UpcomingShowsCallback implements DatabaseManager.ResultsCallback {
    final DatabaseManager outer;
    /**
     * toDays comes before fromDays here, and getUpcomingEpisodesAsync passes them in that order.
     */
    final int toDays;
    final int fromDays;
    final Realm realm;
    final ShowPreferences filter;
    final Sort sortOrder;
    final DatabaseManager.ResultsCallback callback;

    UpcomingShowsCallback(DatabaseManager outer, int toDays, int fromDays, Realm realm, ShowPreferences filter, Sort sortOrder, DatabaseManager.ResultsCallback callback) {
        this.outer = outer;
        this.toDays = toDays;
        this.fromDays = fromDays;
        this.realm = realm;
        this.filter = filter;
        this.sortOrder = sortOrder;
        this.callback = callback;
    }

    @Override
    public void onResults(RealmResults results) {
        ThreadUtils.runOnMainThread(new UpcomingEpisodesTask(this, results));
    }
}
