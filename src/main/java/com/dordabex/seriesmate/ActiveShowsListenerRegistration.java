/*
 * Runnable that, when run, attaches a new ActiveShowsChangeListener to the pending results, so the
 * query task's callback receives them on the next change notification.
 */
package com.dordabex.seriesmate;

import io.realm.RealmResults;

class ActiveShowsListenerRegistration implements Runnable {
    final ActiveShowsQueryTask task;
    final RealmResults results;

    ActiveShowsListenerRegistration(ActiveShowsQueryTask task, RealmResults results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        results.addChangeListener(new ActiveShowsChangeListener(this));
    }
}
