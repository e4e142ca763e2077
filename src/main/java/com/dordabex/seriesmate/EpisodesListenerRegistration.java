/*
 * Runnable that attaches an EpisodesChangeListener to pending episode results, so the
 * ItemQueryTask callback receives them on the next change.
 */
package com.dordabex.seriesmate;

import io.realm.RealmResults;

class EpisodesListenerRegistration implements Runnable {
    final ItemQueryTask task;
    final RealmResults results;

    EpisodesListenerRegistration(ItemQueryTask task, RealmResults results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        results.addChangeListener(new EpisodesChangeListener(this));
    }
}
