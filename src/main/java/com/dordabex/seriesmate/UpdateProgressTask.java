/*
 * Background runnable started by DatabaseManager.updateProgress. It lowers its thread priority,
 * opens a default Realm on that thread, schedules an UpdateProgressTransaction for the record and
 * progress kind, then closes the instance.
 */
package com.dordabex.seriesmate;

import android.os.Process;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.utils.Logger;

import io.realm.Realm;

class UpdateProgressTask implements Runnable {
    final SeasonRecord record;
    final Values.PROGRESS progress;

    UpdateProgressTask(DatabaseManager databaseManager, SeasonRecord record, Values.PROGRESS progress) {
        this.record = record;
        this.progress = progress;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Realm transaction = Realm.getDefaultInstance();
        try {
            transaction.executeTransactionAsync(new UpdateProgressTransaction(this));
            // Closed right after scheduling; the finally block closes it only when an exception
            // skipped this line.
            transaction.close();
        } catch (Exception e) {
            Logger.error("DatabaseManager", "updateSeasonsAndEpisodesProgress from Progress failed: " + e.getMessage());
        } finally {
            if (transaction != null && !transaction.isClosed()) {
                transaction.close();
            }
        }
    }
}
