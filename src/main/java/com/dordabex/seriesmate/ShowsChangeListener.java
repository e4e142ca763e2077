package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.trakt.entities.Show;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Delivers the registration's results to the ItemQueryTask callback, then hands itself to removeChangeListener on
 * those same results.
 */
class ShowsChangeListener implements RealmChangeListener<RealmResults<Show>> {
    final ShowsListenerRegistration registration;

    ShowsChangeListener(ShowsListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onChange(RealmResults<Show> element) {
        registration.task.callback.onResults(registration.results);
        registration.results.removeChangeListener(this);
    }
}
