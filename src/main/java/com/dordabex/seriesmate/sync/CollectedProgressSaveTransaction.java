/*
 * Realm transaction that CollectedProgressCallback runs for a fetched collection Progress. It keys
 * the unmanaged progress by the show's record name and the COLLECTED kind, updates its dates, and
 * then only queues an asynchronous transaction. CollectedShowStatsUpdater stores the progress and
 * the show's figures, and CollectedProgressSuccessCallback runs after that commit. A failure is
 * only logged, so it does not mark the sync INCOMPLETE.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.seriesmate.utils.Logger;

import io.realm.Realm;

class CollectedProgressSaveTransaction implements Realm.Transaction {

    final CollectedProgressCallback progressCallback;
    final Progress progress;

    CollectedProgressSaveTransaction(CollectedProgressCallback callback, Progress data) {
        this.progressCallback = callback;
        this.progress = data;
    }

    @Override
    public void execute(Realm r) {
        progress.setPrimaryKey(progressCallback.record.name,
                Values.PROGRESS.COLLECTED);
        progress.updateDates();
        r.executeTransactionAsync(
                new CollectedShowStatsUpdater(this),
                new CollectedProgressSuccessCallback(this),
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Logger.e(TraktUpdaterManager.class
                                .getSimpleName(), "error copying progress to DB");
                    }
                }
        );
    }
}
