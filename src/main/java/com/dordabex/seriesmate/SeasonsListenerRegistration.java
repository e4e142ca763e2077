/*
 * Runnable that attaches a SeasonsChangeListener to pending season results, so the ItemQueryTask
 * callback receives them on the next change.
 */
package com.dordabex.seriesmate;

import io.realm.RealmResults;

class SeasonsListenerRegistration implements Runnable {
    final ItemQueryTask task;
    final RealmResults results;

    SeasonsListenerRegistration(ItemQueryTask task, RealmResults results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        results.addChangeListener(new SeasonsChangeListener(this));
    }
}
