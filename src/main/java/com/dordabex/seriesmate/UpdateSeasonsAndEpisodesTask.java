/*
 * Background runnable started by onItemsSaved for season and episode writes. It lowers the thread
 * priority, opens a default Realm, schedules an UpdateSeasonsAndEpisodesTransaction with the item
 * kind, items and source, then closes the instance; scheduling errors are only logged.
 */
package com.dordabex.seriesmate;

import android.os.Process;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.utils.Logger;

import io.realm.Realm;

import java.util.List;

class UpdateSeasonsAndEpisodesTask implements Runnable {
    final Values.ITEM item;
    final List<TraktItem> items;
    final Values.DATASOURCE datasource;

    UpdateSeasonsAndEpisodesTask(DatabaseManager databaseManager, Values.ITEM item, List<TraktItem> items, Values.DATASOURCE datasource) {
        this.item = item;
        this.items = items;
        this.datasource = datasource;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Realm transaction = Realm.getDefaultInstance();
        try {
            transaction.executeTransactionAsync(new UpdateSeasonsAndEpisodesTransaction(this));
            // Closed right after scheduling; the finally block closes it only when an exception
            // skipped this call.
            transaction.close();
        } catch (Exception e) {
            Logger.error("DatabaseManager", "updateSeasonsAndEpisodesProgress failed: " + e.getMessage());
        } finally {
            if(transaction != null && !transaction.isClosed()) {
                transaction.close();
            }
        }
    }
}
