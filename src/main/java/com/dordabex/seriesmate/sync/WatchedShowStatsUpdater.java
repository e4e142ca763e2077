/*
 * Asynchronous Realm transaction that stores a watched Progress and copies its numbers onto the
 * matching Show. The progress is inserted or updated first, so it is kept even when no Show has an
 * id equal to the record name. Otherwise the aired count, percentage watched, last-watched date
 * and remaining count are set on the Show.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.entities.Show;

import io.realm.Realm;
import io.realm.RealmQuery;

class WatchedShowStatsUpdater implements Realm.Transaction {

    final WatchedProgressSaveTransaction saveTransaction;

    WatchedShowStatsUpdater(WatchedProgressSaveTransaction transaction) {
        this.saveTransaction = transaction;
    }

    @Override
    public void execute(Realm r) {
        r.copyToRealmOrUpdate(saveTransaction.progress);
        RealmQuery<Show> query = r.where(Show.class);
        query.equalTo("id", saveTransaction.progressCallback.record.name);
        Show show = query.findFirst();
        if (show != null) {
            show.setAiredEpisodes(saveTransaction.progress.getAired());
            // completed / aired * 100, so 6 of 8 gives 75.0. With 0 aired the percentage
            // is 0.
            show.setPercentageWatched(saveTransaction.progress.getAired() == 0 ? 0d
                    : saveTransaction.progress.getCompleted() / (double)
                    saveTransaction.progress.getAired() * 100);
            show.setLastWatchedAt(saveTransaction.progress.getLastWatchedAt());
            // Remaining is aired minus completed, so 8 aired and 6 completed leave 2.
            show.setRemainingWatched(saveTransaction.progress.getAired() -
                    saveTransaction.progress.getCompleted());
        }
    }
}
