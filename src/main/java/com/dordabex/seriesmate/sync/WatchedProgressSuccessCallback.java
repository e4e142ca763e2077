/*
 * Success handler of the asynchronous watched progress write: after WatchedShowStatsUpdater
 * commits, it asks DatabaseManager to update WATCHED progress for the originating callback's
 * record.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.DatabaseManager;

import io.realm.Realm;

class WatchedProgressSuccessCallback implements Realm.Transaction.OnSuccess {

    final WatchedProgressSaveTransaction saveTransaction;

    WatchedProgressSuccessCallback(WatchedProgressSaveTransaction transaction) {
        this.saveTransaction = transaction;
    }

    @Override
    public void onSuccess() {
        DatabaseManager.getInstance().updateProgress(Values.PROGRESS.WATCHED,
                saveTransaction.progressCallback.record);
    }
}
