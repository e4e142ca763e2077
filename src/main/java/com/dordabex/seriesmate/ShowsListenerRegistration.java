/*
 * Runnable that attaches a ShowsChangeListener to pending show results, so the ItemQueryTask
 * callback receives them on the next change.
 */
package com.dordabex.seriesmate;

import io.realm.RealmResults;

class ShowsListenerRegistration implements Runnable {
    final ItemQueryTask task;
    final RealmResults results;

    ShowsListenerRegistration(ItemQueryTask task, RealmResults results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        results.addChangeListener(new ShowsChangeListener(this));
    }
}
