package com.dordabex.seriesmate;

import io.realm.RealmResults;

/**
 * Runs 150 ms after the query; only unloaded results are passed to load().
 */
class UpcomingEpisodesTimeoutTask implements Runnable {
    final RealmResults results;

    UpcomingEpisodesTimeoutTask(RealmResults results) {
        this.results = results;
    }

    @Override
    public void run() {
        if (!results.isLoaded()) {
            results.load();
        }
    }
}
