/*
 * Asynchronous Realm transaction that stores a collection Progress and copies its numbers onto the
 * matching Show. The progress is inserted or updated first, so it is kept even when no Show has an
 * id equal to the record name. Otherwise the percentage collected is set, along with a
 * collected-at value taken from the progress's last-watched date and the remaining count.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.entities.Show;

import io.realm.Realm;
import io.realm.RealmQuery;

class CollectedShowStatsUpdater implements Realm.Transaction {

    final CollectedProgressSaveTransaction saveTransaction;

    CollectedShowStatsUpdater(CollectedProgressSaveTransaction transaction) {
        this.saveTransaction = transaction;
    }

    @Override
    public void execute(Realm r) {
        r.copyToRealmOrUpdate(saveTransaction.progress);
        RealmQuery<Show> query = r.where(Show.class);
        query.equalTo("id", saveTransaction.progressCallback.record.name);
        Show show = query.findFirst();
        if (show != null) {
            // completed / aired * 100, so 3 of 4 gives 75.0. With 0 aired the percentage is 0.
            show.setPercentageCollected(saveTransaction.progress.getAired() == 0 ? 0
                    : saveTransaction.progress.getCompleted() / (double)
                    saveTransaction.progress.getAired() * 100);
            show.setCollectedAt(saveTransaction.progress.getLastWatchedAt());
            // Remaining is aired minus completed, so 4 aired and 3 completed leave 1.
            show.setRemainingCollected(
                    saveTransaction.progress.getAired() - saveTransaction.progress.getCompleted());
        }
    }
}
