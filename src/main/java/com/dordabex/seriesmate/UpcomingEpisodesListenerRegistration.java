/*
 * Runnable that attaches an UpcomingEpisodesChangeListener to an UpcomingEpisodesTask's pending
 * episode results, so they reach the caller's callback when they change.
 */
package com.dordabex.seriesmate;

import io.realm.RealmResults;

class UpcomingEpisodesListenerRegistration implements Runnable {
    final UpcomingEpisodesTask task;
    final RealmResults results;

    UpcomingEpisodesListenerRegistration(UpcomingEpisodesTask task, RealmResults results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        results.addChangeListener(new UpcomingEpisodesChangeListener(this));
    }
}
